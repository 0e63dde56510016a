// Stand-in for the AdColony SDK (com.adcolony.sdk), not the real SDK:
// the answer of a.p (bid signal collection).
package com.adcolony.sdk;

public interface n {
    void onFailure();

    void onSuccess(String signals);
}
