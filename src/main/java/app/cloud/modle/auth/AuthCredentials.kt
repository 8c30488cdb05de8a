package app.cloud.modle.auth

import com.amazonaws.auth.AWSSessionCredentials

/** Temporary AWS credentials from the vendor cloud: access key, secret key, session token. */
class AuthCredentials(private val ak: String?, private val sk: String?, private val st: String?) : AWSSessionCredentials {
    override fun getAWSAccessKeyId(): String? = ak

    override fun getAWSSecretKey(): String? = sk

    override fun getSessionToken(): String? = st
}
