/*
 * Implementers must supply priority and sortOrder. dataId falls back to networkName, bidPrice to
 * getPriceAccuracy(), and sourceName to identifier.
 */
package com.cleversolutions.ads

/**
 * Read-only description of an ad unit.
 */
interface AdUnitInfo {
    val identifier: String
        get() = ""

    val networkName: String
        get() = ""

    fun getMediationObject(): String? = null

    fun getPriceAccuracy(): Double = 0.0

    val priority: Int

    val sortOrder: Int

    val creativeId: String?
        get() = null

    val dataId: String
        get() = networkName

    val bidPrice: Double
        get() = getPriceAccuracy()

    val sourceName: String
        get() = identifier
}
