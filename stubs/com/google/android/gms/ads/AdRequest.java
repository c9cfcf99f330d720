// Stand-in for Google Mobile Ads' AdRequest and its Builder: a request with no targeting.
package com.google.android.gms.ads;

public class AdRequest {
    // The SDK's code for a request that found no ad: the only outcome of a load here.
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
