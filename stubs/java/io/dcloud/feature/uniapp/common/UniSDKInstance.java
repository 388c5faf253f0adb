package io.dcloud.feature.uniapp.common;

import java.util.Map;
import java.util.function.BiConsumer;

/**
 * Stand-in for uni-app's host API (not served by any registry): the page instance a module fires
 * global events on. Each event goes to the receiver that the host set up.
 */
public class UniSDKInstance {
    private final BiConsumer<String, Map<String, Object>> receiver;

    public UniSDKInstance(BiConsumer<String, Map<String, Object>> receiver) {
        this.receiver = receiver;
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        receiver.accept(eventName, params);
    }
}
