package com.talvarex.data.model.threeD

/**
 * The object which represents an external access control server certificate.
 * @property certificate The external access control server certificate.
 * @property caCertificates The external access control server chain CA certificates.
 */
data class DirectoryServerCertificate(
    val certificate: String,
    val caCertificates: List<String>
)
