package com.dc.angry.inner.service.external;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.external.IEventService;
import com.dc.angry.api.service.internal.IEventInnerService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.apt.ano.ServiceProviders;
import com.dc.angry.base.arch.action.Action2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands every event the engine sends to each listener registered through the inner interface.
 */
@ServiceProviders({
        @ServiceProvider(IEventService.class),
        @ServiceProvider(IEventInnerService.class)
})
public class EventService implements IEventService, IEventInnerService {

    /**
     * A copy-on-write list, so a listener may add or remove listeners while an event is handed
     * out.
     */
    private final List<Action2<String, JSONObject>> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void sendEvent(String eventType, JSONObject dataObj) {
        // The copy-on-write iterator walks the list as it was when the loop began, so a listener
        // added meanwhile first gets the next event.
        for (Action2<String, JSONObject> listener : listeners) {
            // One failing listener does not keep the event from the others.
            try {
                listener.call(eventType, dataObj);
            } catch (Throwable e) {
                // The failure is only printed; the caller never sees it.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void addEventListener(Action2<String, JSONObject> listener) {
        // Duplicates are kept: a listener added twice is called twice, and each remove takes away
        // one entry.
        listeners.add(listener);
    }

    @Override
    public void removeEventListener(Action2<String, JSONObject> listener) {
        listeners.remove(listener);
    }

    @Override
    public void clearListener() {
        listeners.clear();
    }
}
