/*
 * Message shape with the fixed type "consume" and the order id in its data object.
 */
package requests;

/**
 * Tells the game's server that the game consumed an order.
 */
public class ConsumeRequest {
    public String type = "consume";
    public Data data = new Data();

    public static class Data {
        public String orderId;
    }
}
