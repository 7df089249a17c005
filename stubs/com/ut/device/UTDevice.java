package com.ut.device;

import android.content.Context;

import java.util.UUID;

/* Stand-in for the device-id SDK: an id made once and kept. */
public class UTDevice {

    private static String utdid;

    public static synchronized String getUtdid(Context context) {
        if (utdid == null) {
            // A new id is made in every process. A real utdid persists on the device.
            utdid = UUID.randomUUID().toString();
        }
        return utdid;
    }
}
