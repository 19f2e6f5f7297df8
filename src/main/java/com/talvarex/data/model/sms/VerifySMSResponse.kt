package com.talvarex.data.model.sms

import com.talvarex.data.model.lookup.Card

/**
 * Response returned by a two-factor SMS verification operation.
 * */
data class VerifySMSResponse(val card: Card)
