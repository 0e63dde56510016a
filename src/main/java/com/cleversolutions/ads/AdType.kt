package com.cleversolutions.ads

/**
 * Public ad formats. The Int format codes used by bidding are 1 banner, 2 interstitial and
 * 4 rewarded.
 */
enum class AdType {
    Banner,
    Interstitial,
    Rewarded,
    None
}
