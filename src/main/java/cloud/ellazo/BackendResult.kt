/*
 * Gson model for a backend reply whose JSON "result" field may be absent.
 */
package cloud.ellazo

import com.google.gson.annotations.SerializedName

data class BackendResult(

    @SerializedName("result")
    var result: String? = null

)
