package com.cleversolutions.ads

/**
 * The settings handed to bidders with every bid request.
 */
interface AdSettings : Settings
