package com.talvarex.checkout

import com.talvarex.utils.ThreeDManager

/**
 * Runs a checkout; its 3-D Secure manager comes from [ThreeDManagerInitializer].
 */
internal class CheckoutManager {

    val threeDManager: ThreeDManager = ThreeDManagerInitializer()
}
