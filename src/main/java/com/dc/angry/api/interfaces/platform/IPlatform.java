/*
 * Base of both platform interfaces; it declares only unRef, which releases a reference by its long
 * id.
 */
package com.dc.angry.api.interfaces.platform;

public interface IPlatform {

    void unRef(final long ref);
}
