package com.talvarex.checkout

import android.app.Activity
import android.app.ProgressDialog
import com.talvarex.data.model.subscription.Subscription
import com.talvarex.data.model.subscription.SubscriptionPlan
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class CheckoutTest {

    @Test
    fun readableFormatsCentsInThePlanCurrency() {
        val saved = Locale.getDefault()
        Locale.setDefault(Locale.US)
        try {
            assertEquals("$19.99", Subscription(SubscriptionPlan("p1", 1999, "USD")).readable())
            assertThrows(IllegalArgumentException::class.java) {
                Subscription(SubscriptionPlan("p3", 100, "XYZ")).readable()
            }
        } finally {
            Locale.setDefault(saved)
        }
    }

    @Test
    fun initializerGivesANewManagerOnEachCall() {
        assertNotSame(ThreeDManagerInitializer(), ThreeDManagerInitializer())
        assertNotSame(CheckoutManager().threeDManager, CheckoutManager().threeDManager)
    }

    @Test
    fun hideProgressDialogBlockHidesTheManagersDialog() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val checkoutManager = CheckoutManager()
        val dialog = ProgressDialog(activity)
        dialog.show()
        checkoutManager.threeDManager.progressDialog = dialog
        assertTrue(dialog.isShowing)

        runBlocking { HideProgressDialogBlock(checkoutManager).invoke(this) }

        assertFalse(dialog.isShowing)
        assertNull(checkoutManager.threeDManager.progressDialog)
    }
}
