package com.dc.angry.base.arch.tuple;

/**
 * Mutable four-value tuple with public fields item1 to item4, each holding a value of its own
 * type.
 */
public class Tuple4<T0, T1, T2, T3> {
    public T0 item1;
    public T1 item2;
    public T2 item3;
    public T3 item4;

    public Tuple4(T0 item1, T1 item2, T2 item3, T3 item4) {
        this.item1 = item1;
        this.item2 = item2;
        this.item3 = item3;
        this.item4 = item4;
    }
}
