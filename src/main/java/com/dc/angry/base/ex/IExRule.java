package com.dc.angry.base.ex;

/**
 * Strategy that DcEx delegates to for rendering a throwable's stack and its dump string.
 */
public interface IExRule {
    String getStack(Throwable e);
    String dump(Throwable e);
}
