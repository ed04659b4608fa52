/*
 * Part of the in-app billing stand-in (see IABHelper): Google Play's billing service can't be had
 * here. The outcome of a billing operation: a response code (0 is success) and a message.
 */
package com.veltevik.correspondencechess.utils.billing;

public class IABResult {

    /** The billing service's response code for success. */
    static final int RESPONSE_OK = 0;

    /** The billing service's response code for "billing is not available". */
    static final int RESPONSE_BILLING_UNAVAILABLE = 3;

    private final int response;
    private final String message;

    IABResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == RESPONSE_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IABResult: " + message + " (response " + response + ")";
    }
}
