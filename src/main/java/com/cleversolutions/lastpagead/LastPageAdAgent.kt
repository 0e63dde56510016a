package com.cleversolutions.lastpagead

import com.cleversolutions.ads.mediation.BaseMediationAd

/**
 * The fullscreen counterpart of [LastPageAd]; its show failure ends without a retry.
 */
abstract class LastPageAdAgent : BaseMediationAd()
