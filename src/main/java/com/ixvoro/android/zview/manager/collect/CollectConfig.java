/*
 * Per-event collection rates, each clamped to 0..1, held in a map by event name, with a fallback
 * entry returned for names not in the map. When the list given to the constructor contains an
 * entry named ALL_EVENT, that entry becomes the fallback. Otherwise an all-zero default is
 * created. convertToJson and parseFromJson move the map to and from a JSON array of objects with
 * event, tel_raw, bar_raw and bg_raw keys.
 */
package com.ixvoro.android.zview.manager.collect;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.ixvoro.android.zview.core.ZLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class describe the collection strategy of each scenario.
 */
public final class CollectConfig {

    /**
     * Reserved event name whose entry, if supplied, serves as the default for every other event.
     */
    public static final String ALL_EVENT = "_all";

    /**
     * Keyed by EventConfig.name; when names repeat, the later entry replaces the earlier one.
     */
    public Map<String, EventConfig> eventConfigs = new HashMap<>();

    public final EventConfig defaultConfig;

    public EventConfig getDefaultConfig() {
        return defaultConfig;
    }

    /**
     * A null or unknown name falls back to defaultConfig. For example, asking for "scan" when only
     * "_all" and "pay" are mapped returns the "_all" entry.
     */
    public EventConfig getEventConfig(String eventName) {
        if (eventName == null || !eventConfigs.containsKey(eventName)) {
            return getDefaultConfig();
        } else {
            return eventConfigs.get(eventName);
        }
    }

    public static final String JSON_PARAM_EVENT = "event";
    public static final String JSON_PARAM_BAR_RAW_RATE = "bar_raw";
    public static final String JSON_PARAM_TEL_RAW_RATE = "tel_raw";
    public static final String JSON_PARAM_BG_RAW_RATE = "bg_raw";

    /**
     * Only map entries are written, in HashMap iteration order. A default created because no
     * "_all" entry existed is therefore not written. If a put throws, the loop stops and the array
     * built so far is returned.
     */
    public static String convertToJson(CollectConfig config) {
        JSONArray array = new JSONArray();
        JSONObject object;
        try {
            for (EventConfig event : config.eventConfigs.values()) {
                object = new JSONObject();
                object.put(JSON_PARAM_EVENT, event.name);
                object.put(JSON_PARAM_TEL_RAW_RATE, event.telRawRate);
                object.put(JSON_PARAM_BAR_RAW_RATE, event.barRawRate);
                object.put(JSON_PARAM_BG_RAW_RATE, event.bgRawRate);
                array.put(object);
            }
        } catch (JSONException e) {
            ZLog.w("CollectConfig", "toJsonText error", e);
        }

        return array.toString();
    }

    /**
     * Each array element must be an object with an event key; a missing key or a non-object
     * element throws JSONException. Missing or non-numeric rates become 0. For example,
     * [{"event":"_all","bar_raw":1.5}] yields a config whose default has barRawRate 1 after
     * clamping and the other rates 0.
     */
    public static CollectConfig parseFromJson(String json) throws JSONException {
        List<EventConfig> eventConfigs = new ArrayList<>();

        JSONArray array = new JSONArray(json);
        int len = array.length();
        for (int i = 0; i < len; i++) {
            JSONObject obj = array.getJSONObject(i);
            String eventName = obj.getString(JSON_PARAM_EVENT);
            float telRawRate = (float) obj.optDouble(JSON_PARAM_TEL_RAW_RATE, 0.0f);
            float barRawRate = (float) obj.optDouble(JSON_PARAM_BAR_RAW_RATE, 0.0f);
            float bgRawRate = (float) obj.optDouble(JSON_PARAM_BG_RAW_RATE, 0.0f);

            eventConfigs.add(new EventConfig(eventName, telRawRate, barRawRate, bgRawRate));
        }

        return new CollectConfig(eventConfigs);
    }

    public CollectConfig() {
        defaultConfig = EventConfig.createDefault();
    }

    /**
     * defaultConfig is assigned on both branches below, as its final modifier requires. The "_all"
     * lookup is exact, so a differently cased name is treated as an ordinary event.
     */
    public CollectConfig(Collection<EventConfig> list) {
        for (EventConfig config : list) {
            this.eventConfigs.put(config.name, config);
        }

        if (this.eventConfigs.containsKey(ALL_EVENT)) {
            defaultConfig = this.eventConfigs.get(ALL_EVENT);
        } else {
            defaultConfig = EventConfig.createDefault();
        }
    }

    public static CollectConfig createDefault() {
        return new CollectConfig();
    }

    /**
     * One event's three rates, fixed at construction and always passed through clampRate.
     */
    public static class EventConfig {
        public final String name;
        public final float barRawRate;
        public final float telRawRate;
        public final float bgRawRate;

        /**
         * Maps -0.2 to 0, 1.5 to 1 and leaves 0.3 as is. NaN fails both comparisons and passes
         * through unchanged.
         */
        public static float clampRate(final float rate) {
            if (rate < 0) {
                return 0;
            } else if (rate > 1) {
                return 1;
            } else {
                return rate;
            }
        }

        public EventConfig(final String name, final float telRawRate,
                           final float barRawRate, final float bgRawRate) {
            this.name = name;
            this.telRawRate = clampRate(telRawRate);
            this.barRawRate = clampRate(barRawRate);
            this.bgRawRate = clampRate(bgRawRate);
        }

        public static EventConfig createDefault() {
            return new EventConfig(ALL_EVENT, 0f, 0f, 0f);
        }

        /**
         * Equality compares names only, using TextUtils.equals, which treats two null names as
         * equal. Two configs with the same name but different rates are therefore equal.
         */
        @Override
        public boolean equals(@Nullable final Object obj) {
            if (obj == this) {
                return true;
            } else if (obj instanceof EventConfig) {
                return TextUtils.equals(((EventConfig) obj).name, this.name);
            } else {
                return false;
            }
        }
    }
}
