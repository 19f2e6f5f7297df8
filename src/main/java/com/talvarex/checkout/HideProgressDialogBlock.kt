/*
 * Hides threeDManager's progress dialog as a suspend CoroutineScope block, ignoring the scope it
 * receives.
 */
package com.talvarex.checkout

import kotlinx.coroutines.CoroutineScope

internal class HideProgressDialogBlock(private val checkoutManager: CheckoutManager) :
    suspend CoroutineScope.() -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        checkoutManager.threeDManager.hideProgressDialog()
    }

}
