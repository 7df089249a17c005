/*
 * Configuration response types. The wrapper holds one ConfigDetail, and its ConfigItem entries
 * carry an expiry checked against the heartbeat scheduler's server time. ConfigDetail starts with
 * sentinel values so merge can fold a newer detail into this one, copying only the fields the
 * newer detail set.
 */
package net.welrolor;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import annotations.Alias;
import api.BaseResponse;
import app.billing2.HeartbeatScheduler;
import util.StringCipher;

public class ConfigResponse extends BaseResponse<ConfigResponse.ConfigWrapper> {

    public class ConfigWrapper {
        @Alias("")
        public ConfigDetail detail;
    }

    public static class ConfigDetail {
        public ConfigDetail() {
            // Sentinel values mark fields that were not sent
            limit = Integer.MIN_VALUE;
            scale = 0.0f;
            threshold = -1.0f;
        }

        @Alias("")
        public boolean enabled;
        @Alias("")
        public String label;
        @Alias("")
        public List<ConfigItem> items;
        @Alias("")
        public int limit;
        @Alias("")
        public float scale;
        @Alias("")
        public float threshold;

        /**
         * A non-null extra always decides enabled, overriding newDetail, and if its key is missing
         * or not a boolean, enabled is left unchanged. Without extra, enabled can only move from
         * false to true. label is never merged.
         */
        public void merge(ConfigDetail newDetail, JSONObject extra) {
            if (null != newDetail.items) {
                items = newDetail.items;
            }
            if (newDetail.limit != Integer.MIN_VALUE) {
                limit = newDetail.limit;
            }
            if (newDetail.scale != 0) {
                scale = newDetail.scale;
            }
            if (null != extra) {
                try {
                    boolean newEnabled = extra.getBoolean(StringCipher.decode(new byte[]{}, ""));
                    if (newEnabled != enabled) {
                        enabled = newEnabled;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (!enabled && newDetail.enabled != enabled) {
                enabled = newDetail.enabled;
            }
            // Any threshold of 0 or more replaces the old one, so -1 from the constructor means
            // unset.
            if (newDetail.threshold >= 0) {
                threshold = newDetail.threshold;
            }
        }
    }

    public class ConfigItem {
        @Alias("")
        public String id;
        @Alias("")
        public String name;
        @Alias("")
        public int count;
        @Alias("")
        public String label;
        @Alias("")
        public int ttl;

        /**
         * A ttl of 0 means the item never expires. Otherwise ttl is widened to long before
         * multiplying by 1000, so ttl 1700 becomes 1,700,000, which must exceed getServerTime().
         */
        public boolean isValid() {
            if (ttl == 0) return true;
            return (ttl * 1000L) > HeartbeatScheduler.getInstance().getServerTime();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            // Equality and hashCode use only id, so items sharing an id count as duplicates in
            // sets, and two null ids are equal.
            return TextUtils.equals(((ConfigItem) o).id, id);
        }

        @Override
        public int hashCode() {
            return id != null ? id.hashCode() : 0;
        }
    }
}
