package com.cleversolutions.ads.mediation

/**
 * Base of app open ad units. No network of this SDK version serves the format.
 */
abstract class AppOpenMediationAd : BaseMediationAd()
