package com.cleversolutions.ads

/**
 * The owner's own promotion, shown in a banner when no network fills.
 */
class LastPageAdContent(val headline: String, val destinationURL: String)
