/*
 * Forwards event and ad-display reports to the UserGroupUtils singleton and reads the stored
 * results back from MMKV under keys prefixed "user_group_". Registration and the listener in
 * UserGroupUtils decide what gets stored and who is called back. Reads go straight to storage and
 * return false, -1 or 0 for keys never written.
 */
package com.brilavan.track;

import com.brilavan.core.common.utils.MMKVUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>
 * 注释：对某个自定义事件监听管理器（输入事件名称，有回调）
 */

public class AppoinEventManager {
    private static AppoinEventManager instance;

    /**
     * Creates the single instance lazily on the first call; later calls return the same object.
     */
    public static AppoinEventManager getInstance() {
        if (instance == null) {
            instance = new AppoinEventManager();
        }
        return instance;
    }

    /**
     * 特定广告类型展示统计
     */
    public void adTypeDisPlayCount(String event, HashMap<String, String> map) {
        UserGroupUtils.getInstance().adTypeDisPlayCount(event, map);
    }

    /**
     * 事件触发并存储时间和缓存记录
     */
    public void eventTriggerStorage(String event, HashMap<String, String> map) {
        UserGroupUtils.getInstance().eventTriggerStorage(event, map);
    }

    /**
     * 查询指定事件是否触发
     */
    public boolean isQueryEventTrigger(String event) {
        return MMKVUtils.getBoolean("user_group_" + event, false);
    }

    /**
     * 查询指定事件最新触发时间
     */
    public long queryEventTriggerNewTime(String event) {
        // Returns -1 when nothing has been stored for the event, so callers can tell "never" from
        // a real timestamp.
        return MMKVUtils.getLong("user_group_" + event, -1L);
    }

    /**
     * 查询指定广告类型累计展示次数
     */
    public int queryAdTypeDisPlayCount(String ad_type) {
        return MMKVUtils.getInt("user_group_" + ad_type, 0);
    }

    /**
     * 查询指定广告类型 out 标记非空且不为 1 时的累计展示次数
     */
    public int queryAdTypeDisPlayIgnoreAdOutsideCount(String ad_type) {
        // Reads the separate "user_group_adwithin_" counter, which grows only for displays whose
        // out value is non-empty and not "1".
        return MMKVUtils.getInt("user_group_adwithin_" + ad_type, 0);
    }

    /**
     * 注册需记录触发状态和时间的事件名称集合
     */
    public void registerMonitorEvent(ArrayList<String> events) {
        UserGroupUtils.getInstance().registerMonitorEvent(events);
    }

    /**
     * 设置对某一个指定事件的监听（单个事件名称，有回调）
     */
    public void setAppointEventListener(String appointEventName, AppointEventListener listener) {
        UserGroupUtils.getInstance().setAppointEventListener(appointEventName, listener);
    }

    /**
     * 指定事件的触发监听
     */
    public interface AppointEventListener {
        /**
         * Receives the same event name and parameter map that were passed to the report call.
         */
        void appointEventResult(String eventName, HashMap<String, String> map);
    }
}
