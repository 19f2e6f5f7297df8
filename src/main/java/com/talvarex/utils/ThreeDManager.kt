package com.talvarex.utils

import android.app.ProgressDialog

/**
 * Holds the 3-D Secure progress dialog that a checkout shows while it waits for the directory
 * server or the ACS.
 */
class ThreeDManager {

    var progressDialog: ProgressDialog? = null

    fun hideProgressDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }
}
