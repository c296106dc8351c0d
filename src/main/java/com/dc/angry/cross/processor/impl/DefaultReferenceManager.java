/*
 * Keeps a table from numeric ids to the native objects handed to the engine, so later engine calls
 * can find them by id. Ids come from a counter starting at -1, and a PresetObject is registered at
 * -1 on construction and on each release. All methods synchronize on the manager.
 */
package com.dc.angry.cross.processor.impl;

import com.dc.angry.cross.preset.INativePreset;
import com.dc.angry.cross.preset.PresetObject;
import com.dc.angry.cross.processor.api.IDataConverter;
import com.dc.angry.cross.processor.api.IReferenceManager;
import com.dc.angry.cross.processor.api.IType;
import com.dc.angry.utils.log.Agl;

import java.util.HashMap;
import java.util.Map;

class DefaultReferenceManager implements IReferenceManager{

    private Map<Long, IDataConverter.ToEngineData> references;
    private long nextRefId;

    DefaultReferenceManager() {
        this.references = new HashMap<>();
        this.nextRefId = -1;

        // 注册默认预设对象，其引用编号为 -1
        ref(IType.from(INativePreset.class), new PresetObject());
    }

    @Override
    public synchronized long ref(IType type, Object obj) {
        IDataConverter.ToEngineData data = new IDataConverter.ToEngineData(type, obj);
        data.passType = IDataConverter.PassType.REFERENCE;
        this.references.put(nextRefId, data);
        // The post-increment returns the id just stored, so the first object after the preset gets
        // 0 and the next gets 1.
        return this.nextRefId++;
    }

    @Override
    public synchronized void unRef(long ref) {
        Agl.d("[CROSS_MANAGER] 解除对原生对象引用: " + ref);
        // The preset at -1 is never removed; removing any other id that is absent leaves the map
        // unchanged.
        if (ref == -1) {
            return;
        }
        this.references.remove(ref);
    }

    @Override
    public synchronized IDataConverter.ToEngineData get(long ref) {
        return this.references.get(ref);
    }

    @Override
    public synchronized void release() {
        this.nextRefId = -1;
        this.references.clear();
        // 注册默认预设对象，其引用编号为 -1
        ref(IType.from(INativePreset.class), new PresetObject());
    }
}
