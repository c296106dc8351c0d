package com.dc.angry.base.arch.tuple;

/**
 * Mutable pair with public fields holding two values of independent types.
 */
public class Tuple2<T0, T1> {
    public T0 item1;
    public T1 item2;

    public Tuple2(T0 item1, T1 item2) {
        this.item1 = item1;
        this.item2 = item2;
    }
}
