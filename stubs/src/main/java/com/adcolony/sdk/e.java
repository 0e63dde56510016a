// Stand-in for the AdColony SDK (com.adcolony.sdk), not the real SDK:
// the banner load listener.
package com.adcolony.sdk;

public abstract class e {
    public e() {
    }

    public abstract void onRequestFilled(d ad);

    public void onRequestNotFilled(o zone) {
    }

    public void onClicked(d ad) {
    }
}
