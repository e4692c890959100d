/*
 * Stand-in for the MMKV key-value store (com.tencent:mmkv), whose AAR holds native code that
 * cannot load on the JVM. Only the members MMKVUtils calls. Like MMKV it keeps one untyped number
 * per key (true = 1, false = 0), so a key last written with a non-zero long reads true. Values live
 * in memory for the life of the process.
 */
package com.tencent.mmkv;

import java.util.concurrent.ConcurrentHashMap;

public class MMKV {
    private static final MMKV DEFAULT = new MMKV();
    private final ConcurrentHashMap<String, Long> values = new ConcurrentHashMap<>();

    public static MMKV defaultMMKV() {
        return DEFAULT;
    }

    public boolean encode(String key, boolean value) {
        return encode(key, value ? 1L : 0L);
    }

    public boolean encode(String key, int value) {
        return encode(key, (long) value);
    }

    public boolean encode(String key, long value) {
        values.put(key, value);
        // Always true here. Real MMKV returns false when a write fails.
        return true;
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        Long value = values.get(key);
        return value == null ? defaultValue : value != 0;
    }

    public int decodeInt(String key, int defaultValue) {
        Long value = values.get(key);
        return value == null ? defaultValue : value.intValue();
    }

    public long decodeLong(String key, long defaultValue) {
        return values.getOrDefault(key, defaultValue);
    }
}
