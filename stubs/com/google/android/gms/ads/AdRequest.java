// Stand-in for the ads library's AdRequest: it carries nothing, since the AdView stand-in loads no ad.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
