/*
 * Gson request body that lists the TSP ids passed to generateCustomToken as "tspIds".
 */
package cloud.ellazo

import com.google.gson.annotations.SerializedName

data class TspList(

    @SerializedName("tspIds")
    val tspIds: List<String>

)
