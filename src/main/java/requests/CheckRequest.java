/*
 * Message shape for a purchase check: a fixed type of "check" and a data object with payload,
 * signature and package name.
 */
package requests;

/**
 * Asks the game's server to check a store purchase by its data and signature.
 */
public class CheckRequest {
    public String type = "check";
    public Data data = new Data();

    public static class Data {
        public String payload;
        public String signature;
        public String packageName;
    }
}
