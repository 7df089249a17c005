/*
 * Holds the State value posted with HEARTBEAT events when a time answer arrives.
 */
package com.appsflyer.socket;

/**
 * The link to the game's server.
 */
public class SocketLink {

    public enum State {
        /** The server answered a heartbeat. */
        Tk
    }
}
