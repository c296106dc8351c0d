/*
 * Carries one reference release request; messageType is fixed at 2, against 1 for InvokeMessage.
 */
package com.dc.angry.api.bean;

public class UnRefMessage {
    public int messageType = 2;

    public long ref;
}
