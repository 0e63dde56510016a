// Stand-in for the Mintegral SDK (com.mbridge.msdk), not the real SDK:
// the parameters of a bid request.
package com.mbridge.msdk.mbbid.out;

public class CommonBidRequestParams {
    public String mPlacementId;
    public String mUnitId;
    String floorPrice;

    public CommonBidRequestParams(String placementId, String unitId) {
        this.mPlacementId = placementId;
        this.mUnitId = unitId;
    }

    /** Floor price of the bid as a decimal string; null = no floor. */
    public void setmFloorPrice(String floorPrice) {
        this.floorPrice = floorPrice;
    }
}
