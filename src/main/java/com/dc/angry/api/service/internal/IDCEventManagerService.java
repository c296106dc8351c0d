package com.dc.angry.api.service.internal;

/**
 * Interface dedicate for DCEventManager
 */
public interface IDCEventManagerService {
}
