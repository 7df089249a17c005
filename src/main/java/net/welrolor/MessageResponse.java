/*
 * Response type whose payload, MessageData, carries a single message string.
 */
package net.welrolor;

import annotations.Alias;
import api.BaseResponse;

public class MessageResponse extends BaseResponse<MessageResponse.MessageData> {

    public static class MessageData {
        @Alias("")
        public String message;
    }
}
