package com.dc.angry.base.global;

/**
 * When a service is created. JUST: at load time, as a singleton registered before injection.
 */
public enum InitialType {
    /**
     * The only value, so every provider shown creates its service at load time.
     */
    JUST
}
