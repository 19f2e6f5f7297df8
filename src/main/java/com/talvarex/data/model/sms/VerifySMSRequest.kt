package com.talvarex.data.model.sms

import com.talvarex.utils.empty

/**
 * Request used to check the verification code received via SMS.
 *
 * @property code The verification code to be compared.
 */
data class VerifySMSRequest(private val code: String = String.empty)
