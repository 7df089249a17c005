package com.adjust.sdk;

import java.util.UUID;

/* Stand-in for the attribution SDK's device id: an id made once and kept. */
public class Adjust {

    private static String adid;

    /**
     * Never null here, unlike Adjust, which gives null until its id is known.
     */
    public static synchronized String getAdid() {
        if (adid == null) {
            adid = UUID.randomUUID().toString().replace("-", "");
        }
        return adid;
    }
}
