// Stand-in for the AdColony SDK (com.adcolony.sdk), not the real SDK:
// a granted reward; no members are used.
package com.adcolony.sdk;

public class l {
    public l() {
    }
}
