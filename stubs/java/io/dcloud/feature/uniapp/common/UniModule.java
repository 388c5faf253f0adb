package io.dcloud.feature.uniapp.common;

/**
 * Stand-in for uni-app's host API (not served by any registry): the base of a native module. The
 * host gives it the instance that its global events go to.
 */
public class UniModule {
    public UniSDKInstance mWXSDKInstance;
}
