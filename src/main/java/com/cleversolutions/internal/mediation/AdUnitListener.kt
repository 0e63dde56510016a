package com.cleversolutions.internal.mediation

import com.cleversolutions.ads.mediation.BaseMediationAd

/**
 * Each callback receives the unit, so one listener can serve many units.
 */
interface AdUnitListener {

    /**
     * Ad Unit when load success
     */
    fun onUnitLoaded(unit: BaseMediationAd)

    /**
     * Ad Unit when load failed.
     */
    fun onUnitFailed(unit: BaseMediationAd)
}
