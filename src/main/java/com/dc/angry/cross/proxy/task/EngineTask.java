/*
 * Task proxy whose await hands the Java awaiter to the engine object, typed by merging IAwait with
 * the task's first generic type from currentType.
 */
package com.dc.angry.cross.proxy.task;

import com.dc.angry.base.task.IAwait;
import com.dc.angry.base.task.ITask;
import com.dc.angry.cross.processor.api.IDataConverter;
import com.dc.angry.cross.processor.api.IType;
import com.dc.angry.cross.proxy.BaseEngineProxy;

public class EngineTask extends BaseEngineProxy implements ITask {

    @Override
    public void await(IAwait awaiter) {
        invoke("await", new IDataConverter.ToEngineData(IType.merge(IAwait.class, currentType.getGenericTypes()[0]), awaiter));
    }

}
