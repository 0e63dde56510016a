// Stand-in for the Mintegral SDK (com.mbridge.msdk), not the real SDK:
// a won bid. It records the
// win and loss notices sent for it in public fields a test can read.
package com.mbridge.msdk.mbbid.out;

import android.content.Context;

public class BidResponsed {
    private final String price;
    private final String bidToken;
    private final String bidId;
    private final String cur;

    /** Number of sendWinNotice calls. */
    public int winNoticeCount;
    /** Number of sendLossNotice calls. */
    public int lossNoticeCount;
    /** Code of the last sendLossNotice call, null when none was sent. */
    public BidLossCode lastLossCode;

    public BidResponsed(String price, String bidToken, String bidId, String cur) {
        this.price = price;
        this.bidToken = bidToken;
        this.bidId = bidId;
        this.cur = cur;
    }

    public String getPrice() {
        return price;
    }

    public String getBidToken() {
        return bidToken;
    }

    public String getBidId() {
        return bidId;
    }

    public String getCur() {
        return cur;
    }

    public void sendWinNotice(Context context) {
        winNoticeCount++;
    }

    public void sendLossNotice(Context context, BidLossCode code) {
        lossNoticeCount++;
        lastLossCode = code;
    }
}
