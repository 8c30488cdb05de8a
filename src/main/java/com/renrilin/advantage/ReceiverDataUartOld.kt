/*
 * Filters incoming data broadcasts and hands the rest to one background thread. There, the request
 * name and the message bytes from the intent extras decide how each message is handled. System
 * data may be fed to a shared parser, and XML replies to system, clock, zone and schedule requests
 * go to the alarm scheduler along with the master data.
 */
package com.renrilin.advantage

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.renrilin.advantage.uart.AlarmScheduler
import com.renrilin.advantage.uart.DataPersister
import com.renrilin.advantage.uart.DataRepository
import org.koin.java.KoinJavaComponent
import timber.log.Timber
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class ReceiverDataUartOld : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Demo builds ignore every broadcast; a null result from the detector counts as not
        // detected, so processing goes on.
        if (KoinJavaComponent.get<HardwareDetector>(HardwareDetector::class.java).isDemoBuildDetected() == true) {
            return
        }

        // While acceptingData is false, the broadcast is dropped and the app's launch activity is brought
        // forward instead. The data is not queued for later.
        synchronized(ActivityMain.acceptingData) {
            if (!ActivityMain.acceptingData.get()) {
                val i = context.packageManager.getLaunchIntentForPackage(context.packageName)
                if (i != null) {
                    i.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    i.setPackage(null)
                    context.startActivity(i)
                }
                return
            }
        }

        // onReceive returns once the task is queued; the parsing and scheduling below run later on
        // the executor's thread.
        executor.execute {

            // Both the request name and the message are required; if either extra is missing, a
            // warning is logged and the task ends with no other effect.
            val action = intent.getStringExtra(IntentActions.instance.getDataRequestAction)
                ?: run {
                    Timber.w(simpleName, "Warning empty get_data_request from aaService received")
                    return@execute
                }

            val message = intent.getByteArrayExtra(IntentActions.instance.messageFromCbAction)
                ?: run {
                    Timber.w(simpleName, "Warning empty message from aaService received - $action")
                    return@execute
                }

            // Requests not listed below are ignored.
            when (action) {
                "getSystemData" -> {
                    // isSystemACjson records whether the first byte is 123, and only then is the
                    // shared parser given this context and message and run on this thread.
                    if (message[0] == 123.toByte()) {
                        DataPersister.isSystemACjson.set(true)
                        parser.setContextAndMessage(context, message)
                        parser.run()
                    } else {
                        DataPersister.isSystemACjson.set(false)
                    }
                    // This check is separate from the one above, so a system message starting with
                    // 60 goes to the scheduler and leaves isSystemACjson false.
                    if (message[0] == 60.toByte()) { //<
                        Timber.d("XML message received $action")
                        // Holding the DataRepository class lock makes reading the master data and
                        // handling the message one step against other code locking the same class.
                        synchronized(DataRepository::class.java) {
                            val master = DataRepository.getMasterData(context)
                            AlarmScheduler.getInstance().handleXmlMessage(context, master, action, message)
                        }
                    }
                }
                "getClock",
                "getZoneData?zone=1",
                "getZoneData?zone=2",
                "getZoneData?zone=3",
                "getZoneData?zone=4",
                "getZoneData?zone=5",
                "getZoneData?zone=6",
                "getZoneData?zone=7",
                "getZoneData?zone=8",
                "getZoneData?zone=9",
                "getZoneData?zone=10",
                "getScheduleData?schedule=1",
                "getScheduleData?schedule=2",
                "getScheduleData?schedule=3",
                "getScheduleData?schedule=4",
                "getScheduleData?schedule=5" -> {
                    if (message[0] == 60.toByte()) { //<
                        Timber.d("XML message received $action")
                        synchronized(DataRepository::class.java) {
                            val master = DataRepository.getMasterData(context)
                            AlarmScheduler.getInstance().handleXmlMessage(context, master, action, message)
                        }
                    }
                }
            }
        }
    }

    companion object {
        private val simpleName = ReceiverDataUartOld::class.java.simpleName

        /**
         * One parser is reused for every message, so setContextAndMessage must come before each
         * run; the single-thread executor keeps those pairs from overlapping within this receiver.
         */
        private val parser = RunnableParseData(true)
        private val executor: Executor = Executors.newSingleThreadExecutor()
    }
}
