package com.android.billingclient.api;

/* Stand-in for the store's billing library (outside code that cannot be had here). */
public class ConsumeParams {

    private String purchaseToken;

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final ConsumeParams params = new ConsumeParams();

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * Unlike the library, this does not throw when the token is unset.
         */
        public ConsumeParams build() {
            return params;
        }
    }
}
