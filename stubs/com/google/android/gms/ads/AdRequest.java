/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members that
 * the app calls. No ad is ever requested from a network and none ever fills. */
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    public static class Builder {
        /**
         * In this stub the extras are dropped, unlike the SDK, which sends them.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
