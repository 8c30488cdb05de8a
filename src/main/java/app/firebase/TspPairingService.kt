/*
 * Wraps two Firebase callable functions in RxJava Singles, and the call is made only when a Single
 * is subscribed. Neither method emits onError for a failed call. pairTsp, which sends the tspId
 * and code as Gson JSON, turns failures into the value "Error". validateHueSerial turns them into
 * a status.
 */
package app.firebase

import app.di2.TaggedLogger
import com.renrilin.advantage.membership.model.HueBridgeSerialNumberStatus
import com.renrilin.advantage.membership.model.TspCode
import com.google.gson.Gson
import com.google.firebase.functions.ktx.functions
import com.google.firebase.ktx.Firebase
import io.reactivex.Single

class TspPairingService(private val gson: Gson) {

    private fun logError(error: Any) {
        TaggedLogger("FirebaseFunctions").logMessage(error.toString())
    }

    fun pairTsp(tspId: String, code: String): Single<String> {
        return Single.create { emitter ->

            try {
                Firebase.functions
                    .getHttpsCallable("pairTspWithCode")
                    .call(gson.toJson(TspCode(tspId, code)))
                    .addOnFailureListener {
                        logError(it)
                        // A failed call is logged and emitted as a success, so subscribers must
                        // compare the value with "Error".
                        emitter.onSuccess("Error")
                    }
                    .addOnSuccessListener {
                        try {
                            // A null result data becomes the string "null" through Kotlin's
                            // nullable toString.
                            emitter.onSuccess(it.data.toString())
                        } catch (e: IllegalArgumentException) {
                            emitter.onError(e)
                        }
                    }
            } catch (e: Exception) {
                // Covers exceptions thrown while starting the call, before any listener runs.
                logError(e)
                emitter.onSuccess("Error")
            }
        }
    }

    fun validateHueSerial(serialNumber: String): Single<HueBridgeSerialNumberStatus> {
        return Single.create { emitter ->

            try {
                Firebase.functions
                    .getHttpsCallable("validateHueBridgeSerialNumber")
                    .call(serialNumber)
                    .addOnFailureListener {
                        logError(it)
                        emitter.onSuccess(HueBridgeSerialNumberStatus.SerialNumberNotValid)
                    }
                    .addOnSuccessListener {
                        val res = it.data
                        // A null, false or non-Boolean result all count as not valid.
                        val status =
                            if (res as? Boolean == true) HueBridgeSerialNumberStatus.SerialNumberValid else HueBridgeSerialNumberStatus.SerialNumberNotValid
                        emitter.onSuccess(status)
                    }

            } catch (e: Exception) {
                // Only an exception while starting the call gives Offline; a failed call gives
                // SerialNumberNotValid.
                emitter.onSuccess(HueBridgeSerialNumberStatus.Offline)
            }

        }
    }
}
