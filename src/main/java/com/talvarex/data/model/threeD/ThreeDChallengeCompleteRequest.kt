package com.talvarex.data.model.threeD

/**
 * Properties to complete a challenge or fingerprinting
 *
 * @property token The unique identifier of a charge for which action is taken.
 */
data class ThreeDChallengeCompleteRequest(val token: String)
