/*
 * Factory function that returns a fresh ThreeDManager on every call.
 */
package com.talvarex.checkout

import com.talvarex.utils.ThreeDManager

internal object ThreeDManagerInitializer : () -> ThreeDManager {

    override fun invoke(): ThreeDManager = ThreeDManager()
}
