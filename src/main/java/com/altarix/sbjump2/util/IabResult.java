package com.altarix.sbjump2.util;

/**
 * The outcome of a billing operation: the response code of the billing service (or one of
 * IabHelper's own error codes) and a message.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        // The code is appended to the message, so "Success" with 0 gives "Success (response: 0)".
        mMessage = message + " (response: " + response + ")";
    }

    public boolean isSuccess() {
        // Only 0 is success; the helper's own codes are all negative.
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String toString() {
        return "IabResult: " + mMessage;
    }
}
