/*
 * Signals a lookup failure, putting the key that was not found into the exception message.
 */
package com.cleversolutions.ads.mediation

public class KeyNotFoundException(key: String) : Exception("ID not found with key $key")
