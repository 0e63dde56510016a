// Stand-in for the AdColony SDK (com.adcolony.sdk), not the real SDK:
// the fullscreen ad listener.
package com.adcolony.sdk;

public abstract class k {
    public k() {
    }

    public abstract void onRequestFilled(j ad);

    public void onRequestNotFilled(o zone) {
    }

    public void onOpened(j ad) {
    }

    public void onClosed(j ad) {
    }

    public void onClicked(j ad) {
    }

    public void onLeftApplication(j ad) {
    }

    public void onExpiring(j ad) {
    }
}
