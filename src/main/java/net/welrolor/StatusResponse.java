/*
 * Payload of a status code plus one ConfigItem, whose isValid check reads server time.
 */
package net.welrolor;

import annotations.Alias;
import api.BaseResponse;

public class StatusResponse extends BaseResponse<StatusResponse.StatusData> {

    public static class StatusData {
        @Alias("")
        public int status;
        @Alias("")
        public ConfigResponse.ConfigItem info;
    }
}
