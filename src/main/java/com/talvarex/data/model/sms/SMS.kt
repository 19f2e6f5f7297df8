package com.talvarex.data.model.sms

/**
 * Represents an SMS and its unique technical identifier.
 */
data class SMS(val id: String)
