/*
 * Exposes an ad source's identifier and display name, and can serialize it to a JSON object.
 */
package com.cleversolutions.ads.mediation

import org.json.JSONException
import org.json.JSONObject

public interface AdInfo {

    public val identifier: String

    public fun getName(): String

    @Throws(JSONException::class)
    public fun toJson(): JSONObject
}
