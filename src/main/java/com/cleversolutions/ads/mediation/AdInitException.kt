package com.cleversolutions.ads.mediation

/**
 * Thrown by a network when a unit can't be created from its settings.
 */
class AdInitException(message: String) : Exception(message)
