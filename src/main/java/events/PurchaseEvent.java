/*
 * A plain holder for a purchase's user id and product sku.
 */
package events;

public class PurchaseEvent {
    public String uid;
    public String sku;
}
