// Stand-in for the AdColony ads SDK, which is not served by any public registry: told of the reward
// for a watched rewarded (V4VC) video.
package com.jirbo.adcolony;

public interface AdColonyV4VCListener {
    void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
