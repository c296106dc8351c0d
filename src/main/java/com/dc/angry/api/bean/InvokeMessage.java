/*
 * Carries one engine call request; messageType is fixed at 1, against 2 for UnRefMessage.
 */
package com.dc.angry.api.bean;

public class InvokeMessage {
    public int messageType = 1;

    public long ref;
    public String funcName;
    public String[] params;
}
