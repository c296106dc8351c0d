/*
 * Table mapping numeric keys to held values with their types.
 */
package com.dc.angry.cross.processor.api;

public interface IReferenceManager {

    IDataConverter.ToEngineData get(long key);

    long ref(IType type, Object data);

    void unRef(long key);

    void release();
}
