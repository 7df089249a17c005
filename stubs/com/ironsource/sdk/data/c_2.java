package com.ironsource.sdk.data;

/* Stand-in for the ad SDK's data holder: who handles the back button. */
public class c_2 {

    public enum a_2 {
        None,
        Device,
        Controller
    }
}
