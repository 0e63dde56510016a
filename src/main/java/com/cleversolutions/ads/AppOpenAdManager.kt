package com.cleversolutions.ads

/**
 * Manager of the app open format, which this SDK version does not serve.
 */
interface AppOpenAdManager
