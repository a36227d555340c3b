// Stand-in for the AdColony ads SDK, which is not served by any public registry: the reward of a
// rewarded (V4VC) video.
package com.jirbo.adcolony;

public class AdColonyV4VCReward {

    private boolean success;

    AdColonyV4VCReward(boolean success) {
        this.success = success;
    }

    public boolean success() {
        return success;
    }
}
