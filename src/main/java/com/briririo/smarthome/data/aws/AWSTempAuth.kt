package com.briririo.smarthome.data.aws

/**
 * Temporary S3 upload credentials from api/awsAuth/s3PutAuth: keys, session token, region, bucket
 * and key prefix.
 */
data class AWSTempAuth(
    var ak: String = "",
    var sk: String = "",
    var st: String = "",
    var rgn: String = "",
    var bkt: String = "",
    var path: String = ""
)
