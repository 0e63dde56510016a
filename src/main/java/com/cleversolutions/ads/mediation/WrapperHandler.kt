package com.cleversolutions.ads.mediation

import androidx.annotation.WorkerThread

/**
 * BaseMediationAd implements this, and its default handleWrapper always throws
 * NotImplementedError.
 */
public interface WrapperHandler {

    /**
     * Handle mediation results with one wrapper network
     */
    @WorkerThread
    fun handleWrapper(mediator: MediationNetwork)
}
