package com.facebook;

/* Stand-in for the app-settings SDK's core: the app id that the host sets. */
public class n_2 {

    private static String applicationId;

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static String pY() {
        return applicationId;
    }
}
