package com.dc.angry.base.arch.tuple;

/**
 * Mutable triple with public fields item1 to item3, each holding a value of its own type.
 */
public class Tuple3<T0, T1, T2> {
    public T0 item1;
    public T1 item2;
    public T2 item3;

    public Tuple3(T0 item1, T1 item2, T2 item3) {
        this.item1 = item1;
        this.item2 = item2;
        this.item3 = item3;
    }
}
