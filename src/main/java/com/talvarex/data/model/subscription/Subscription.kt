package com.talvarex.data.model.subscription

import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

/**
 * Represents a subscription.
 *
 * @property plan The plan used by the subscription.
 */
data class Subscription(val plan: SubscriptionPlan) {

    /**
     * Converts a [Subscription] to an easy-to-read format.
     *
     * @return The human-readable subscription amount in [String] format.
     */
    fun readable(): String {
        val format = NumberFormat.getCurrencyInstance(Locale.getDefault())
        // Throws if the plan's currency is not a valid ISO 4217 code.
        format.currency = Currency.getInstance(plan.currency)
        // Amount is in cents, so 1999 becomes 19.99; non-breaking spaces become plain spaces.
        return format.format(plan.amount.toDouble() / 100).replace("\u00A0", " ")
    }
}
