package io.dcloud.feature.uniapp.bridge;

/**
 * Stand-in for uni-app's host API (not served by any registry): a JavaScript callback handed to a
 * module method. invoke answers once; invokeAndKeepAlive leaves the callback usable again.
 */
public interface UniJSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
