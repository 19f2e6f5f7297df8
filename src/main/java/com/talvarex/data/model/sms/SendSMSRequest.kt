package com.talvarex.data.model.sms

/**
 * The object used to send a request to issue two-factor SMS verification.
 *
 * @property key The unique technical identifier of the SMS.
 * @property email The email address of the user.
 */
data class SendSMSRequest(private val key: String, private val email: String)
