// Stand-in for Google Mobile Ads' AdRequest (not served by the registries here; an ad service is
// not rebuilt): only what Conf calls, new AdRequest.Builder().build().
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            // Returns a request that holds nothing; the setters of the real Builder are absent in
            // this stub.
            return new AdRequest();
        }
    }
}
