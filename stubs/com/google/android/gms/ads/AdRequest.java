// Stand-in for the mobile ads SDK's ad request: carries nothing, since the stand-in shows no ads.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
