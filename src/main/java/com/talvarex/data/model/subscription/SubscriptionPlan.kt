package com.talvarex.data.model.subscription

/**
 * The object that represents a subscription plan.
 *
 * @property id The subscription plan's unique technical identifier.
 * @property amount The subscription plan's amount. The value is in cents.
 * @property currency The currency of the subscription plan.
 *
 */
data class SubscriptionPlan(
    val id: String,
    val amount: Int,
    val currency: String
)
