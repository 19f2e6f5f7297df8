/*
 * Pairs a client authentication request string with a token, both plain strings.
 */
package com.talvarex.data.model.threeD

data class ThreeDAuthRequest(val clientAuthRequest: String, val token: String)
