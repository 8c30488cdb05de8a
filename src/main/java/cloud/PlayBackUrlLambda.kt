/*
 * Adapts a (code, url) callback to the three-argument form by putting the playback parameters'
 * eventPid in front of each result.
 */
package cloud

import com.briririo.smarthome.data.PlayBackParamBean

class PlayBackUrlLambda(function: (String, String, String) -> Unit, val playBackParam: PlayBackParamBean) : (String, String) -> Unit {
    val function: (String, String, String) -> Unit
    init {
        this.function = function
    }
    override fun invoke(code: String, url: String) {
        function.invoke(playBackParam.eventPid, code, url)
    }

}
