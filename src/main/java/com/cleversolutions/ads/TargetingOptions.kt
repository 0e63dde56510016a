package com.cleversolutions.ads

/**
 * User targeting passed to the networks that support it.
 */
class TargetingOptions {
    /** Age in years, 0 when unknown. */
    var age: Int = 0

    /** 0 unknown, 1 male, 2 female. */
    var gender: Int = 0
}
