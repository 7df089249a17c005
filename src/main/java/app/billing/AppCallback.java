/*
 * Four callbacks that pass on a code, a purchase text, a purchase with its sign, and completion.
 */
package app.billing;

/**
 * What the store side hands on to the server-checked billing.
 */
public interface AppCallback {
    void onCode(int code);

    void onText(String purchase);

    void onPair(String purchase, String sign);

    void onDone();
}
