/*
 * Records user-group tracking state in MMKV and notifies one designated listener. Ad displays
 * reported under the event "dnwx_ad" increase per-ad_type counters. Other events store a trigger
 * flag and time only if they appear in the list given to registerMonitorEvent, so that list must
 * be registered before events are reported. A single event name and listener are kept, each valid
 * call replaces them, and either report method calls back when the reported event matches that
 * name.
 */
package com.brilavan.track;

import android.text.TextUtils;

import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.MMKVUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>
 * 注释：用户分组相关的工具类
 */

public class UserGroupUtils {
    public static final String UPU = " UPU";
    private static  UserGroupUtils instance;
    //预先注册的
    private ArrayList<String> registeredEvents;
    //当前指定的点位事件
    private String appointEventName = "";
    //指定的监听事件
    private AppoinEventManager.AppointEventListener listener;

    /**
     * The lazily created instance that AppoinEventManager's calls are forwarded to.
     */
    public static UserGroupUtils getInstance() {
        if (instance == null) {
            instance = new UserGroupUtils();
        }
        return instance;
    }

    /**
     * 特定广告类型展示统计（累计）
     */
    public void adTypeDisPlayCount(String event, HashMap<String, String> map) {
        LogUtil.i("track-manager", UPU +
                "-adTypeDisPlayCount event: " + event + ",map: " + map);
        // Any other event name, or a null map, is ignored without counting. The callback below
        // fires only when the designated name is "dnwx_ad" itself.
        if ("dnwx_ad".equals(event) && null != map) {
            //累计展示次数
            incrementAdTotalCount(map);
            //out 标记非空且不为 1 时的展示次数累计统计
            incrementAdOutsideCount(map);
            //是否为指定监听事件上报的展示事件完成
            if (!TextUtils.isEmpty(appointEventName) && appointEventName.equals(event)) {
                if (null != listener) {
                    listener.appointEventResult(event, map);
                }
            }
        }
    }

    private void incrementAdOutsideCount(HashMap<String, String> map) {
        LogUtil.i("track-manager", UPU + "-adTypeDisPlayIgnoreAdOutsideCount map: " + map);
        String ad_type = map.get("ad_type");
        //仅 out 非空且不为 1 时计数
        String out = map.get("out");
        // For example, out "0" or "2" adds one, while out "1", an empty value or a missing value
        // leaves the counter unchanged.
        if (!TextUtils.isEmpty(out) && !"1".equals(out)) {
            // Read, add one, write back: a stored 3 becomes 4, and a missing key counts from 0, so
            // the first display stores 1.
            int count = MMKVUtils.getInt("user_group_adwithin_" + ad_type, 0) + 1;
            MMKVUtils.putInt("user_group_adwithin_" + ad_type, count);
        }
    }

    private void incrementAdTotalCount(HashMap<String, String> map) {
        LogUtil.i("track-manager", UPU + "-adTypeDisPlayTotalCount map: " + map);
        String ad_type = map.get("ad_type");
        // A missing ad_type is concatenated as the text "null", so all such displays share one
        // key.
        int count = MMKVUtils.getInt("user_group_" + ad_type, 0) + 1;
        MMKVUtils.putInt("user_group_" + ad_type, count);
    }

    /**
     * 事件触发的事件节点和触发时间的存储
     */
    public void eventTriggerStorage(String event, HashMap<String, String> map) {
        LogUtil.i("track-manager", UPU + "-eventTriggerStorage event: " + event);
        if (!TextUtils.isEmpty(event)) {
            // Unregistered events are not stored, but they can still reach the listener below.
            if (null != registeredEvents && registeredEvents.contains(event)) {
                //当前时间
                long nowTimeMillis = System.currentTimeMillis();
                //记录触发状态
                MMKVUtils.putBoolean("user_group_" + event, true);
                //记录触发的时间
                MMKVUtils.putLong("user_group_" + event, nowTimeMillis);
            } else {
                LogUtil.i("track-manager", UPU + "-eventTriggerStorage register list is null.");
            }
            //是否为指定监听事件上报完成
            if (!TextUtils.isEmpty(appointEventName) && appointEventName.equals(event)) {
                if (null != listener) {
                    listener.appointEventResult(event, map);
                }
            }
        }
    }

    /**
     * 注册需记录触发状态和时间的事件
     */
    public void registerMonitorEvent(ArrayList<String> events) {
        LogUtil.i("track-manager", UPU + "-registerMonitorEvent arrayList: " + events);
        if (null != events && events.size() > 0) {
            // Keeps a reference to the caller's list rather than a copy. A null or empty list
            // leaves the previous registration in place.
            registeredEvents = events;
        }
    }

    /**
     * 设置对某一个指定事件的监听
     */
    public void setAppointEventListener(String event, AppoinEventManager.AppointEventListener listener) {
        LogUtil.i("track-manager", UPU + "-setAppointEventListener eventName: " + event);
        // An empty name or a null listener is ignored, and any earlier name and listener are kept.
        if (!TextUtils.isEmpty(event) && null != listener) {
            appointEventName = event;
            this.listener = listener;
        }
    }
}
