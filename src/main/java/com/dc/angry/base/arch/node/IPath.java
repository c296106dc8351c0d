/*
 * A segmented path with an internal cursor for stepwise traversal, plus copy, extend and
 * prefix-test operations.
 */
package com.dc.angry.base.arch.node;

public interface IPath {
    String next();
    boolean hasNext();
    void reset();
    String[] toArray();

    IPath leftOfCursor();

    IPath concat(String s);
    IPath myClone();

    boolean lte(IPath key);
}
