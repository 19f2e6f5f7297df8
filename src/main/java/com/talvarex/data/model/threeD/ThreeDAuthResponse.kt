package com.talvarex.data.model.threeD

/**
 * The response received from 3D-Secure flow.
 */
data class ThreeDAuthResponse(val ares: Ares)
