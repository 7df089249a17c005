/*
 * Describes an update payload. UpdateInfo gathers flags, version bounds, texts, URLs and nested
 * objects from ConfigResponse and ServerConfigResponse. UpdatePackage describes the downloadable
 * package and ResourceFile describes a resource archive. These types hold data only, and nothing
 * here compares versions or validates fields.
 */
package net.welrolor;

import annotations.Alias;
import api.BaseResponse;

public class UpdateResponse extends BaseResponse<UpdateResponse.UpdateInfo> {

    public static class UpdateInfo {
        public UpdateInfo() {
            this.configDetail = null;
            this.extraKey = null;
        }

        @Alias("")
        public boolean enabled;
        /**
         * payload, extra and meta are typed Object, so readers must check the runtime type before
         * casting.
         */
        @Alias("")
        public Object payload;
        @Alias("")
        public Object extra;
        @Alias("")
        public Object meta;
        @Alias("")
        public String iconUrl;
        @Alias("")
        public String description;
        @Alias("")
        public UpdatePackage pkg;
        @Alias("")
        public String bannerUrl;
        @Alias("")
        public int maxVersion;
        @Alias("")
        public int minVersion;
        @Alias("")
        public String region;
        @Alias("")
        public float ratio;
        @Alias("")
        public String tag;
        /**
         * A ConfigDetail built with its no-arg constructor reads unset limit, scale and threshold
         * as Integer.MIN_VALUE, 0 and -1.
         */
        @Alias("")
        public ConfigResponse.ConfigDetail configDetail;
        @Alias("")
        public String title;
        @Alias("")
        public String extraKey;
        @Alias("")
        public String uid;
        @Alias("")
        public int type;
        @Alias("")
        public ServerConfigResponse.ServerSettings detail;
        @Alias("")
        public int versionCode;
        @Alias("")
        public String versionName;
        @Alias("")
        public String notice;
        @Alias("")
        public ResourceFile resource;
        @Alias("")
        public String channel;
        @Alias("")
        public int retryCount;
        @Alias("")
        public int priority;
        @Alias("")
        public int level;
    }

    public static class UpdatePackage {
        @Alias("")
        public boolean forceUpdate;
        @Alias("")
        public boolean silent;
        @Alias("")
        public boolean required;
        @Alias("")
        public String md5;
        @Alias("")
        public String url;
        @Alias("")
        public String ver;
        @Alias("")
        public String fullUrl;
        @Alias("")
        public String backupUrl;
    }

    public static class ResourceFile {
        @Alias("")
        public String zip;
        @Alias("")
        public int fileSize;
        @Alias("")
        public int fileCount;
        @Alias("")
        public String fileName;
    }
}
