/*
 * Turns engine calls and reference releases into message objects and puts them in one static
 * bounded queue, which a consumer drains through provide. invoke and unRef only enqueue.
 */
package com.dc.angry.api.abs;

import com.dc.angry.api.bean.InvokeMessage;
import com.dc.angry.api.bean.UnRefMessage;
import com.dc.angry.api.interfaces.platform.IEnginePlatform;

import java.util.concurrent.ArrayBlockingQueue;

public abstract class AbsEnginePlatform implements IEnginePlatform{

    @Override
    public void invoke(long ref, String funcName, String[] params) {
        InvokeMessage invokeMessage = new InvokeMessage();
        invokeMessage.ref = ref;
        invokeMessage.funcName = funcName;
        invokeMessage.params = params;

        produce(invokeMessage);
    }

    @Override
    public void unRef(long ref) {
        UnRefMessage unRefMessage = new UnRefMessage();
        unRefMessage.ref = ref;

        produce(unRefMessage);
    }

    @Override
    public void release() {
        Broker.MessageQueue.clear();
    }

    public Object provide(){
        return Broker.consume();
    }

    private void produce(InvokeMessage invokeMessage){
        Broker.produce(invokeMessage);
    }

    private void  produce(UnRefMessage unRefMessage){
        Broker.produce(unRefMessage);
    }

    private static class Broker{
        static final private int MAX_SIZE = 1024;

        /**
         * The queue is static, so every AbsEnginePlatform instance shares it, and release on any
         * one of them empties it for all.
         */
        private static ArrayBlockingQueue<Object> MessageQueue = new ArrayBlockingQueue<>(MAX_SIZE);

        static void produce(Object  message){
            // offer discards the message without an error when 1024 messages are already queued.
            MessageQueue.offer(message);
        }

        static Object consume(){
            // poll returns null when the queue is empty, so provide does too.
            return MessageQueue.poll();
        }
    }
}
