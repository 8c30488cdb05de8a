/*
 * Builds and caches S3 TransferUtility instances keyed by credentials, copies content-URI data
 * into private files, and turns a TransferObserver's counters into a map of display fields.
 * getTransferUtility calls createS3Client on a cache miss and stores the result, so repeat calls
 * with the same credentials reuse one utility. formatBytes produces the size strings that
 * fillTransferInfo writes. The cache is one map shared by all callers of this object.
 */
package com.briririo.logsystem.aws

import android.content.Context
import android.net.Uri
import com.amazonaws.ClientConfiguration
import com.amazonaws.mobile.config.AWSConfiguration
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.regions.Region
import com.amazonaws.services.s3.AmazonS3Client
import org.json.JSONException
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale
import java.util.UUID

/**
 * access S3 objects with the given credentials
 */
object AwsS3Util {

    private val TAG = AwsS3Util::class.java.simpleName
    private var utilityCache: MutableMap<String, TransferUtility> = LinkedHashMap()

    /**
     * With fromConfig true the region comes from the "Region" entry of the "S3TransferUtility"
     * block in the AWSConfiguration; otherwise rgn is used. A JSONException from that lookup
     * yields null instead of a client.
     */
    private fun createS3Client( context: Context, fromConfig: Boolean = false, ak: String = "", sk: String = "", st: String = "", rgn: String = "" ) : AmazonS3Client? {
        try {
            val region = when (fromConfig) {
                true -> {
                    val config = AWSConfiguration(context)
                    val s3JsonObject = config.optJsonObject("S3TransferUtility")
                    val regionStr: String = s3JsonObject.getString("Region")
                    Region.getRegion(regionStr)
                }
                else -> Region.getRegion(rgn)
            }
            val credProvider = CredentialsProviders.createProvider(ak, sk, st)
            val conf = ClientConfiguration()
            // Both timeouts are in milliseconds, and a failed request is retried up to 3 times.
            conf.connectionTimeout = 30000
            conf.socketTimeout = 30000
            conf.maxErrorRetry = 3
            // Setting s3.endpoint: the S3 host (runs and tests point it at a local stand-in).
            return AmazonS3Client(credProvider, region, conf).apply { System.getProperty("s3.endpoint")?.let { setEndpoint(it) } }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * returns a cached TransferUtility for the given credentials, building it on first use
     */
    fun getTransferUtility(
        context: Context, ak: String = "", sk: String = "", st: String = "", rgn: String = "" ) : TransferUtility? {
        // rgn is not part of the key, so a cached utility is returned as built whatever rgn is
        // later passed. Every build here uses fromConfig false.
        val key = "$ak$sk$st"
        return utilityCache[key] ?: TransferUtility.builder()
            .context(context)
            .s3Client(createS3Client(context, ak = ak, sk = sk, st = st, rgn = rgn))
            .build().also {
                utilityCache[key] = it
            }
    }

    @Throws(IOException::class)
    fun copyUriToFile(context: Context, uri: Uri) : File? {
        // Returns null when the resolver gives no stream; otherwise data goes to a new UUID-named
        // file in the private "SampleImagesDir" directory, and both streams close when their use
        // blocks end.
        val inputStream = context.contentResolver.openInputStream(uri) ?: return null
        val file = File(context.getDir("SampleImagesDir", Context.MODE_PRIVATE), UUID.randomUUID().toString())
        inputStream.use { _ ->
        file.createNewFile()
        FileOutputStream(file).use {
            val buffer = ByteArray(2046)
            var length = inputStream.read(buffer)
            while (length != -1) {
                it.write(buffer, 0, length);
                length = inputStream.read(buffer)
            }
            it.flush()
            it.close()
        }
        }
        return file
    }

    fun fillTransferInfo(transferInfo: MutableMap<String, Any>, transferObserver: TransferObserver, checked: Boolean) {
        // Example: 512 of 2048 bytes gives 25, shown as "25%". With bytesTotal 0 the double
        // division gives NaN or infinity, which toInt turns into 0 or Int.MAX_VALUE.
        val currentProgress = (transferObserver.bytesTransferred.toDouble() * 100 / transferObserver.bytesTotal).toInt()
        transferInfo["id"] = transferObserver.id
        transferInfo["checked"] = checked
        transferInfo["fileName"] = transferObserver.absoluteFilePath
        transferInfo["progress"] = currentProgress
        transferInfo["bytes"] = "${formatBytes(transferObserver.bytesTransferred)}/${formatBytes(transferObserver.bytesTotal)}"
        transferInfo["state"] = transferObserver.state
        transferInfo["percentage"] = "$currentProgress%"
    }

    fun formatBytes(input: Long): String {
        val units = arrayOf("KB", "MB", "GB", "TB")
        var bytes = input.toDouble()
        // The first division runs before any check, so the smallest unit is KB: 300 bytes gives
        // "0.29 KB", while 1048576 bytes is 1024 KB, not under 512, so it becomes "1.00 MB".
        units.forEach {  unit ->
            bytes /= 1024
            if (bytes < 512) return String.format(Locale.US, "%.2f", bytes) + " $unit"
        }
        // Reached only when the value is still 512 or more after dividing down to TB.
        return ""
    }
}
