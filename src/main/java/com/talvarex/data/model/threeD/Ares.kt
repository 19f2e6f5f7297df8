/*
 * Holds the plain-string fields that ThreeDAuthResponse wraps as its ares property.
 */
package com.talvarex.data.model.threeD

data class Ares(val messageVersion: String, val clientAuthResponse: String, val transStatus: String)
