/*
 * Holds an ad request's parameters as a mutable string map that the view classes both read and
 * write. The typed getters parse on each call and fall back to defaults. openFail logs a show
 * failure and stores its code and message in the same map, so callers can read the outcome back.
 */
package com.brilavan.ad.common;

import com.brilavan.core.common.utils.LogUtil;

import java.util.HashMap;

/**
 * 一次广告请求的参数（位置、尺寸、样式等），以字符串键值保存
 */
public class ADParam {
    private static final String TAG = "ADParam";

    public enum EVENTStatus {
        LOADFAIL
    }

    private final HashMap<String, String> values = new HashMap<>();

    public String getValue(String key) {
        return values.get(key);
    }

    public void setValue(String key, String value) {
        values.put(key, value);
    }

    /**
     * This returns the live map, not a copy, so a change made through it is seen by every getter.
     */
    public HashMap<String, String> getValues() {
        return values;
    }

    /**
     * "subStyle" 的值，缺失或非数字时为 0
     */
    public int getSubstyle() {
        return getInt("subStyle", 0);
    }

    /**
     * "id" 的值，-1 表示没有
     */
    public int getId() {
        return getInt("id", -1);
    }

    public String getCode() {
        return getValue("code");
    }

    public String getPlatformName() {
        return getValue("platformName");
    }

    /**
     * 整数值，缺失或非数字时为 defaultValue
     */
    public int getInt(String key, int defaultValue) {
        try {
            // Integer.parseInt throws NumberFormatException for null, for text such as "12px" and
            // for values past int range, so all three yield defaultValue.
            return Integer.parseInt(getValue(key));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * 展示失败上报：失败码与原因记入 "openFailCode"、"openFailMsg"
     */
    public void openFail(String code, String msg) {
        // The four-argument form only logs the platform code and message; neither is stored.
        openFail(code, msg, "", "");
    }

    public void openFail(String code, String msg, String platformCode, String platformMsg) {
        LogUtil.e(TAG, "openFail id=" + getId() + " code=" + code + " msg=" + msg
                + " platformCode=" + platformCode + " platformMsg=" + platformMsg);
        // A later failure overwrites the earlier code and message. The tests poll "openFailCode"
        // to learn that showing has ended.
        setValue("openFailCode", code);
        setValue("openFailMsg", msg);
    }

    /**
     * 开屏事件上报（没有 id 的开屏广告）
     */
    public static void splashTrack(String agentName, EVENTStatus status, String code) {
        // Only logs; nothing is stored.
        LogUtil.i(TAG, "splashTrack agentName=" + agentName + " status=" + status + " code=" + code);
    }
}
