/*
 * The payload of BILLING_RESPONSE events: the frame's type and its unparsed JSON, which listeners
 * decode themselves.
 */
package network;

/**
 * A frame from the game's server that the billing side answers: its type and its whole text.
 */
public class ResponseEvent {
    public String type;
    public String body;

    public ResponseEvent(String type, String body) {
        this.type = type;
        this.body = body;
    }
}
