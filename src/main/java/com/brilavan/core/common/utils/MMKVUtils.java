/*
 * Static helpers that read and write booleans, ints and longs in MMKV's default instance, fetching
 * that instance on every call. Reads return the given default when the key is absent. MMKV must be
 * initialized before defaultMMKV is used.
 */
package com.brilavan.core.common.utils;

import com.tencent.mmkv.MMKV;

/**
 * MMKV 默认实例的读写
 */
public class MMKVUtils {

    public static boolean getBoolean(String key, boolean defaultValue) {
        return MMKV.defaultMMKV().decodeBool(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return MMKV.defaultMMKV().decodeInt(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return MMKV.defaultMMKV().decodeLong(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        MMKV.defaultMMKV().encode(key, value);
    }

    public static void putInt(String key, int value) {
        MMKV.defaultMMKV().encode(key, value);
    }

    public static void putLong(String key, long value) {
        MMKV.defaultMMKV().encode(key, value);
    }
}
