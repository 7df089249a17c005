/*
 * Message shape with the fixed type "verify"; unlike CheckRequest, its data carries order, package
 * and product ids plus purchase data, but no signature.
 */
package requests;

/**
 * Asks the game's server to verify a subscription purchase.
 */
public class VerifyRequest {
    public String type = "verify";
    public Data data = new Data();

    public static class Data {
        public String orderId;
        public String packageName;
        public String productId;
        public String purchaseData;
    }
}
