package com.appsflyer.socket;

/**
 * The link to the game's server.
 */
public class d_2 {

    public enum a_2 {
        /** The server answered a heartbeat. */
        Tk
    }
}
