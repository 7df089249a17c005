/*
 * Response type whose payload carries a single integer time value.
 */
package net.welrolor;

import annotations.Alias;
import api.BaseResponse;

public class TimeResponse extends BaseResponse<TimeResponse.TimeData> {

    public static class TimeData {
        @Alias("")
        public int time;
    }
}
