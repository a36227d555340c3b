// Stand-in for the AdColony ads SDK, which is not served by any public registry: a rewarded (V4VC)
// video, ready only after a test's AdColony.setVideoReady(true).
package com.jirbo.adcolony;

public class AdColonyV4VCAd {

    public boolean isReady() {
        return AdColony.isVideoReady();
    }

    public void show() {
        if (isReady()) {
            AdColony.showVideo();
        }
    }
}
