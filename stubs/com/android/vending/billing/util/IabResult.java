// Stand-in for the in-app billing helper of Google Play billing, which is not served by any
// registry: the outcome of a billing call.
package com.android.vending.billing.util;

public class IabResult {

    private int response;
    private String message;

    IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public String getMessage() {
        return message;
    }
}
