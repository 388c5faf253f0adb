/*
 * Byte codes 0 and 1, named for debug and release builds.
 */
package com.zennevio.plugin.config;

/**
 * 版本配置
 */
public class VersionConfig {
    public static final byte DEBUG = 0;
    public static final byte RELEASE = 1;
}
