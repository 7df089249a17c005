/*
 * Server settings types. ServerSettings nests a two-level string map, named-item lists and a
 * progress ratio, and SettingsHolder pairs such settings with a file name. The response class
 * itself is typed on ConfigResponse's ConfigWrapper, not on these nested types.
 */
package net.welrolor;

import java.util.List;
import java.util.Map;

import annotations.Alias;
import api.BaseResponse;

public class ServerConfigResponse extends BaseResponse<ConfigResponse.ConfigWrapper> {

    /**
     * Being a non-static inner class, it needs an enclosing ServerConfigResponse instance to be
     * created.
     */
    public class ServerSettings {
        public ServerSettings() {
            this.settings = null;
        }

        @Alias("")
        public Map<String, Map<String, String>> settings;
        @Alias("")
        public ItemLists itemLists;
        @Alias("")
        public Progress ratio;
    }

    public static class NamedItem {
        @Alias("")
        public String key;
        @Alias("")
        public String name;
    }

    public static class ItemLists {
        @Alias("")
        public List<NamedItem> items;
        @Alias("")
        public List<NamedItem> extras;
    }

    public static class SettingsHolder {
        public SettingsHolder() {
            this.config = null;
            this.fileName = null;
        }

        @Alias("")
        public ServerSettings config;
        @Alias("")
        public String fileName;
    }

    public class Progress {
        @Alias("")
        public float progress;
    }
}
