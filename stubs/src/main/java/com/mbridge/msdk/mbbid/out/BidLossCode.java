// Stand-in for the Mintegral SDK (com.mbridge.msdk), not the real SDK:
// the reason sent with a loss notice.
// The factories return shared instances, so a test can compare with ==.
package com.mbridge.msdk.mbbid.out;

public class BidLossCode {
    private static final BidLossCode PRICE_NOT_HIGHEST = new BidLossCode("bidPriceNotHighest");
    private static final BidLossCode TIME_OUT = new BidLossCode("bidTimeOut");

    private final String name;

    private BidLossCode(String name) {
        this.name = name;
    }

    public static BidLossCode bidPriceNotHighest() {
        return PRICE_NOT_HIGHEST;
    }

    public static BidLossCode bidTimeOut() {
        return TIME_OUT;
    }

    @Override
    public String toString() {
        return name;
    }
}
