/*
 * Shared constants: two strings decoded once when the class initializes, and an int report type of
 * 1.
 */
package com.appsflyer.events;

import codec.StringDecoder;

public class ReportEndpoints {
    public static final String REPORT_EVENTS_PATH = StringDecoder.decode(new byte[]{}, "");

    public static final String REPORT_MSGID_PATH = StringDecoder.decode(new byte[]{}, "");

    public static final int EVENT_REPORT_TYPE = 1;
}
