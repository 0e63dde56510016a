// Stand-in for the Mintegral SDK (com.mbridge.msdk), not the real SDK:
// the answer of BidManager.bid (spelled like the SDK).
package com.mbridge.msdk.mbbid.out;

public interface BidListennning {
    void onSuccessed(BidResponsed responsed);

    void onFailed(String errorMsg);
}
