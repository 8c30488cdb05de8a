/*
 * Keeps one BLE link through RxAndroidBle. connect() builds a replay-shared connection stream,
 * discovers services, records the write, notify and OTA characteristics of the known services,
 * then schedules notification setup and a data-ready callback. Command writes take hex text, cut
 * long messages into packs of MAX_PAGE_CHAR characters and send them on a timer. OTA writes cut
 * byte arrays into packets sized from the MTU that requestMtu stored. Operations reuse
 * mConnectionObservable and add their subscriptions to shared composites, so connect() must run
 * first and disconnect() cancels them. Results and state changes go to the one registered
 * OnConnectListener.
 */
package com.briririo.blemodule.connect

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import com.briririo.blemodule.BleHelper
import com.briririo.blemodule.common.BleConst
import com.briririo.blemodule.dfu.Utils
import com.briririo.blemodule.listener.OnConnectListener
import com.briririo.blemodule.utils.BlueUtils
import com.briririo.utils.HandlerUtil
import com.jakewharton.rx.ReplayingShare
import com.polidea.rxandroidble2.NotificationSetupMode
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice
import com.vise.log.ViseLog
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.SingleSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.subjects.PublishSubject
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Bluetooth connection class, using RxAndroidBle.
 */
class BleConnectHelper {

    /**
     * Subscription to connection state changes; it is replaced on each connect and disposed by
     * cancelStates().
     */
    private var stateDisposable: Disposable? = null
    /**
     * Set by connect() and cleared only by disconnect(), so a second connect() before disconnect()
     * returns at once.
     */
    private var isConnecting: Boolean = false
    /**
     * True after OTA notify setup or an OTA write, false after a normal write; it gates the gap
     * check in onNotificationReceived and is passed to onWriteSuccess.
     */
    private var isOtaWriteMode: Boolean = false
    private var bleDevice: RxBleDevice? = null
    /**
     * Replay-shared stream from prepareConnectionObservable(); reads, writes, notifications and
     * priority requests all subscribe to it instead of opening a new link.
     */
    private var mConnectionObservable: Observable<RxBleConnection>? = null
    private var callback: OnConnectListener? = null

    /**
     * Largest number of hex characters in one pack; doWriteExecute sends longer messages through
     * executeMultipleWriting.
     */
    private val MAX_PAGE_CHAR = 40
    private val MTU_DEFAULT = 20
    /**
     * Subtracted from the stored MTU to get the OTA payload per packet; 247 gives 244.
     */
    private val MTU_NUM_BYTES_TO_SUBTRACT = 3
    /**
     * An emission here ends the connection stream through takeUntil; disconnect() is the only
     * caller of onNext.
     */
    private val mDisconnectTriggerSubject: PublishSubject<Boolean> = PublishSubject.create()
    private val mCompositeDisposable = CompositeDisposable()
    /**
     * Holds only the timed pack sender, so a new chunked message can cancel the previous one
     * without touching the other subscriptions.
     */
    private val mMultipleWriteDisposable = CompositeDisposable()
    private var mUidWrite: UUID? = null
    private var mUidRead: UUID? = null
    private var mOtaUidWrite: UUID? = null
    private var mKeypadNotifyCharacteristic: BluetoothGattCharacteristic? = null
    private var mOtaCharacteristic: BluetoothGattCharacteristic? = null
    /**
     * Gap between packs; write() overwrites it on each call unless it gets null, and
     * executeMultipleWriting raises it to 1500 for keypad-named devices.
     */
    var mDelayMsInPackages = 300L
    /**
     * Holds a timestamp after a write or notification, and briefly the elapsed milliseconds
     * between the two inside onNotificationReceived.
     */
    var dataRevTms = 200L
    /**
     * Matches a device name that contains Keypad or keypad anywhere.
     */
    private val mRegex by lazy { Regex(".*[Kk]eypad.*") }
    /**
     * One worker thread with an unbounded queue, so write requests are split and dispatched one at
     * a time in call order.
     */
    private val mSingleExecutor by lazy {
        ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, LinkedBlockingQueue<Runnable>())
    }

    companion object {

        private var instance: BleConnectHelper? = null
        /**
         * One-shot flag: when true, the next onRegisterNotify skips its connection priority
         * request and resets the flag to false.
         */
        var isCloseConnectionInterval = false

        /**
         * Creates the shared instance on first use, checking again inside the class lock after the
         * unlocked check.
         */
        @JvmStatic
        fun getInstance(): BleConnectHelper {
            if (instance == null) {
                synchronized(BleConnectHelper::class.java) {
                    if (instance == null) {
                        instance = BleConnectHelper()
                    }
                }
            }
            return instance!!
        }
    }

    private fun cancelStates() {
        stateDisposable?.dispose()
        stateDisposable = null
    }

    /**
     * Starts the state observer and the connection stream, then discovers services and hands each
     * service to swapCharacteristicResults on the main thread; errors go to onConnectionFailure.
     */
    fun connect(macAddress: String, retry: Boolean = false) {
        if (isConnecting) {
            ViseLog.i("Device is connecting")
            return
        }
        isConnecting = true
        bleDevice = BleHelper.rxBleClient.getBleDevice(macAddress)
        prepareStateObservable()
        mConnectionObservable = prepareConnectionObservable()

        val disposable: Disposable? = mConnectionObservable
                ?.flatMapSingle { it.discoverServices() }
                ?.flatMapIterable { it.bluetoothGattServices }
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.doOnSubscribe(Consumer<Disposable> {
                    // Reported as soon as the pipeline is subscribed, before the link is up.
                    onConnectionStateChange(RxBleConnection.RxBleConnectionState.CONNECTING);
                })?.subscribe(
                        Consumer<BluetoothGattService> { swapCharacteristicResults(it) },
                        Consumer<Throwable> { onConnectionFailure(it) },
                        { connectFinished() })
        // Kept in mCompositeDisposable so disconnect() can cancel discovery together with the link
        // subscription.
        disposable?.let { mCompositeDisposable.add(it) }
    }

    private fun connectFinished() {
        ViseLog.i("========> connectFinished：connected <=========")
        callback?.onConnectComplete();
    }

    /**
     * Determine that the message length is within the prescribed length, and send the message in pieces.
     */
    private fun doWriteExecute(msgSend: String?) {
        // Null or empty input is only logged; messages longer than MAX_PAGE_CHAR characters go to
        // the timed splitter, shorter ones are written at once.
        if (msgSend != null && msgSend.isNotEmpty()) {
            if (msgSend.length > MAX_PAGE_CHAR) {
                executeMultipleWriting(msgSend)
            } else {
                if (BleHelper.isBleLogEnable) {
                    ViseLog.i("========> Writing : $msgSend<=========")
                }
                executeWriting(msgSend)
            }
        } else {
            ViseLog.e("Message send to device cannot be empty")
        }
    }

    /**
     *  MAX_PAGE_CHAR characters per pack. Send in a timed loop.
     */
    private fun executeMultipleWriting(msgSend: String) {
        // Cuts the text into MAX_PAGE_CHAR slices, so 100 characters give 40, 40 and 20; the tail
        // branch steps past the end, which ends the loop.
        val messageList = mutableListOf<String>()
        var start = 0
        while (start < msgSend.length) {
            var subMsg: String
            var step: Int
            if (msgSend.length - start > MAX_PAGE_CHAR) { // Longer than one pack, take the sub string and jump over this range.
                subMsg = msgSend.substring(start, start + MAX_PAGE_CHAR)
                step = MAX_PAGE_CHAR
            } else { // Not longer than one pack, take everything that is left.
                subMsg = msgSend.substring(start)
                step = msgSend.length
            }

            messageList.add(subMsg)
            start += step
        }

        // Devices whose name matches the regex get a longer delay between packs.
        if (mRegex.matches(bleDevice?.name.toString())) {
            // This value stays until the next write() call sets the delay again.
            mDelayMsInPackages = 1500
        }

        ViseLog.i("===Start send multiple command，delay for（$mDelayMsInPackages）ms===")
        // Cancels any chunked transfer still running, so packs of two messages do not interleave.
        mMultipleWriteDisposable.clear()
        // Emits indexes 0 to size-1, the first at once and each next after mDelayMsInPackages;
        // three packs at 300 ms go out at 0, 300 and 600 ms, each through executeWriting on the
        // main thread.
        val disposable = Flowable.intervalRange(0, messageList.size.toLong(), 0, mDelayMsInPackages, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    ViseLog.i("Sending the " + it.toInt() + " package： " + messageList[it.toInt()])
                    executeWriting(messageList[it.toInt()])
                }
                .doOnComplete {
                    ViseLog.i("===Multiple data send end===")
                }
                .subscribe()
        mMultipleWriteDisposable.add(disposable)

    }

    /**
     * Find Command, write data to BLE.
     *
     * @param msg The Hex String to send
     */
    private fun executeWriting(msg: String) {
        // Converts the hex text to bytes and sends them as one characteristic write.
        val sendByte = BlueUtils.hexStringToBytes(msg)
        writeToBle(sendByte)
    }


    private fun finishInterval() {
        ViseLog.i("Connection interval set Finished: ")
    }

    private fun finishMtu() {
        ViseLog.i("MTU set Finished: ")
    }

    /**
     * Check if the given Gatt Characteristic has the given property
     *
     * @param characteristic The Gatt Characteristic
     * @param property The properties to check
     * @return True when the characteristic has the said property
     */
    private fun hasProperty(characteristic: BluetoothGattCharacteristic?, property: Int): Boolean {
        // ANDs the characteristic's property flags with the mask; a null characteristic gives
        // false.
        return characteristic?.properties?.and(property)?.let { it > 0 } ?: false
    }

    private fun notificationHasBeenSetUp() {
        ViseLog.i("========> Notifications has been set up <=========")
    }

    private fun onConnectionFailure(throwable: Throwable) {
        ViseLog.i("Device connect failure : $throwable")
        callback?.onConnectError(throwable)
    }

    private fun onConnectionStateChange(state: RxBleConnection.RxBleConnectionState) {
        callback?.onConnectionStateChange(state)
    }

    private fun onMtuReceived(mtu: Int) {
        ViseLog.i("MTU received: $mtu")
        // Stored in shared preferences, where writeOTABootLoaderCommandNoResponse reads it to size
        // OTA packets.
        Utils.setIntSharedPreference(BleHelper.application, "PREF_MTU_NEGOTIATED", mtu)
    }

    private fun onNotificationReceived(bytes: ByteArray, isCallFromWithOutBox: Boolean) {
        if (BleHelper.isBleLogEnable) {
            ViseLog.i("onNotificationReceived: ${BlueUtils.bytesToHexString(bytes)}, $isCallFromWithOutBox")
        }
        // Turns the stored timestamp into the milliseconds since the last write or notification; a
        // write at t and a notification at t+600 give 600.
        dataRevTms = System.currentTimeMillis() - dataRevTms
        // In OTA mode, a gap between 450 and 2000 ms asks again for priority 1 with a 100 ms
        // delay.
        if (isOtaWriteMode && dataRevTms > 450 && dataRevTms < 2000) {
            requestConnectionInterval(1, 100)
        }
        // Stores a fresh timestamp for the next gap measurement.
        dataRevTms = System.currentTimeMillis()
        callback?.onDataChange(bytes, isCallFromWithOutBox)
    }

    private fun onNotificationSetupFailure(throwable: Throwable) {
        ViseLog.e("========> onNotificationSetupFailure ： $throwable <=========")
    }

    fun onOtaRegisterNotify(notification: Boolean? = true) {
        otaRegisterNotify(notification, true)
    }

    fun onOtaRegisterNotify2(notification: Boolean? = true, requestInterval: Boolean? = false) {
        // Unlike onOtaRegisterNotify, this skips the priority request unless requestInterval is
        // true.
        otaRegisterNotify(notification, requestInterval)
    }

    private fun onReadFailure(throwable: Throwable) {
        ViseLog.i("========> onReadFailure ： $throwable <=========")
    }

    private fun onReadSuccess(bytes: ByteArray) {
        ViseLog.i("========> onReadSuccess <=========")
        // Each successful read starts another read, so reading repeats for as long as reads
        // succeed and readFromBle's checks pass.
        readFromBle()
    }

    private fun onRegisterNotify(uuid: UUID) {
        // Needs a live link; without one nothing is registered.
        if (isConnected()) {
            if (!isCloseConnectionInterval)
                requestConnectionInterval(1)
            isCloseConnectionInterval = false
            ViseLog.i("========> Normal notify ： $uuid <=========")

            // setupNotification yields an inner stream of values; flattening it passes each value
            // to onNotificationReceived with false, and setup or stream errors go to
            // onNotificationSetupFailure.
            val disposable = mConnectionObservable
                    ?.flatMap { rxBleConnection -> rxBleConnection.setupNotification(uuid) }
                    ?.doOnNext { notificationHasBeenSetUp() }
                    ?.flatMap { notificationObservable -> notificationObservable }
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe(Consumer<ByteArray> { onNotificationReceived(it, false) },
                            Consumer<Throwable> { onNotificationSetupFailure(it) })

            disposable?.let { mCompositeDisposable.add(it) }
        } else {
            ViseLog.i("========> Device is not connect <=========")
        }
    }

    private fun onWriteFailure(throwable: Throwable) {
        ViseLog.i("========> onWriteFailure ： $throwable <=========")
        callback?.onConnectError(throwable)
    }

    private fun onWriteSuccess(bytes: ByteArray) {
        // Stamps the write time that onNotificationReceived uses to measure the reply gap.
        dataRevTms = System.currentTimeMillis()
        ViseLog.i("========> onWriteSuccess <=========")
        callback?.onWriteSuccess(bytes, isOtaWriteMode)
    }

    private fun otaLongWrite(characteristic: BluetoothGattCharacteristic, bytes: ByteArray, currentMtu: Int) {
        ViseLog.i("OTA Write： ${BlueUtils.bytesToHexString(bytes)} currentMTU: $currentMtu")
        if (isConnected()) {
            // Uses the library's long write, which sends the bytes in batches of at most
            // currentMtu; each completed write is reported through onWriteSuccess.
            val writeDisposable = mConnectionObservable
                    ?.flatMap(Function<RxBleConnection, ObservableSource<ByteArray>> {
                        it.createNewLongWriteBuilder()
                                .setCharacteristic(characteristic)
                                .setBytes(bytes)
                                .setMaxBatchSize(currentMtu)
                                .build()
                    })
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe(Consumer<ByteArray> { onWriteSuccess(it) }, Consumer<Throwable> { onWriteFailure(it) })
            writeDisposable?.let { mCompositeDisposable.add(it) }
        } else {
            ViseLog.i("========> Write failed:  device disconnect <=========")
            callback?.onWriteError()
        }
    }

    private fun otaNotificationHasBeenSetUp() {
        ViseLog.i("========> OTA Notifications has been set up <=========")
    }

    /**
     * Sets up notifications on the OTA characteristic.
     */
    private fun otaRegisterNotify(notification: Boolean? = true, requestInterval: Boolean? = true) {
        if (!isConnected()) {
            ViseLog.e("========> Device is not connect or is not in OtaMode <=========")
            return
        }

        if (mOtaCharacteristic == null) {
            ViseLog.e("========> OTA mOtaCharacteristic is null <=========")
            return
        }

        // Asks for priority 1 with the default 500 ms delay before the notification setup.
        if (requestInterval == true) {
            requestConnectionInterval()
        }

        isOtaWriteMode = true

        val otaCharacteristic = mOtaCharacteristic!!
        // notification false selects writes without response; true or null keep the default write
        // with response.
        otaCharacteristic.writeType = if (notification == false) BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE else BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
        // The standard Client Characteristic Configuration descriptor, which turns notifications
        // on or off.
        val clientCharacteristicConfig: BluetoothGattDescriptor = otaCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"))
        if (notification == true) {
            clientCharacteristicConfig.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        }
        ViseLog.i("========> Ota notify ： ${otaCharacteristic.uuid} <=========")

        if (isConnected()) {
            // In COMPAT mode the library leaves this descriptor alone, so the enable value is
            // written here alongside the notification stream, and disposing writes the disable
            // value with any error ignored; share() lets all subscribers use one setup.
            val notifyDisposable = mConnectionObservable
                    ?.flatMap { rxBleConnection ->
                        val setupNotification = rxBleConnection.writeDescriptor(clientCharacteristicConfig, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                        val cancelNotification = rxBleConnection.writeDescriptor(clientCharacteristicConfig, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE).onErrorComplete()
                        rxBleConnection.setupNotification(otaCharacteristic, NotificationSetupMode.COMPAT)
                                .doOnNext { otaNotificationHasBeenSetUp() }
                                .flatMap { notificationObservable -> notificationObservable }
                                .mergeWith(setupNotification)
                                .doOnDispose { cancelNotification.subscribe() }
                                .share()
                    }
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe({ onNotificationReceived(it, true) }, { onNotificationSetupFailure(it)})

            notifyDisposable?.let { mCompositeDisposable.add(it) }
        }
    }

    /**
     * establishConnection(false) connects directly without auto-connect, takeUntil ends the link
     * when the disconnect subject emits, and ReplayingShare keeps one link for all subscribers
     * while late subscribers get the current connection.
     */
    private fun prepareConnectionObservable(): Observable<RxBleConnection>? {
        return bleDevice
                ?.establishConnection(false)
                ?.takeUntil(mDisconnectTriggerSubject)
                ?.compose(ReplayingShare.instance())
    }

    private fun prepareStateObservable() {
        // Disposes the previous state subscription first, so only one observer reports to the
        // callback.
        cancelStates()
        stateDisposable = bleDevice?.observeConnectionStateChanges()
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe {
                    onConnectionStateChange(it)
                }
    }

    private fun readFromBle() {
        if (isConnected() && mUidRead != null) {
            // firstOrError takes the current connection once, so each call runs one read.
            val readDisposable = mConnectionObservable
                    ?.firstOrError()
                    ?.flatMap(Function<RxBleConnection, SingleSource<ByteArray>> { rxBleConnection ->
                        rxBleConnection.readCharacteristic(mUidRead!!)
                    })
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe(Consumer<ByteArray> { onReadSuccess(it) }, Consumer<Throwable> { onReadFailure(it) })
            readDisposable?.let { mCompositeDisposable.add(it) }
        } else {
            ViseLog.i("========> Write failed:  device disconnect <=========")
            callback?.onWriteError()
        }
    }

    /**
     * Priority 1 is BluetoothGatt.CONNECTION_PRIORITY_HIGH; the library completes after the delay,
     * and the Completable becomes a one-item Observable so it can be flat-mapped from the
     * connection stream.
     */
    fun requestConnectionInterval(priority: Int = 1, delay: Long = 500L) {
        if (!isConnected()) {
            return
        }
        ViseLog.i("requestConnectionInterval start, property:$priority  delay:$delay")
        val disposable = mConnectionObservable
                ?.flatMap(Function<RxBleConnection, ObservableSource<Unit>> {
                    return@Function it
                            .requestConnectionPriority(priority, delay, TimeUnit.MILLISECONDS)
                            .doOnComplete { ViseLog.i("requestConnectionInterval doOnComplete"); finishInterval() }
                            .andThen(Observable.just(Unit))
                })
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.doFinally {
                    finishInterval()
                }?.subscribe(Consumer<Unit> { ViseLog.i("requestConnectionInterval subscribe") },
                        Consumer<Throwable> { ViseLog.e("requestConnectionInterval Error ") })
        disposable?.let { mCompositeDisposable.add(it) }
    }

    private fun requestMtu(mtu: Int) {
        // Asks for the given MTU on the current link; the granted value goes to onMtuReceived, and
        // a failure is reported as a connection failure.
        val disposable = mConnectionObservable
                ?.flatMapSingle({ rxBleConnection -> rxBleConnection.requestMtu(mtu) })
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.doFinally { finishMtu() }
                ?.subscribe({ onMtuReceived(it) }, { onConnectionFailure(it) })
        disposable?.let { mCompositeDisposable.add(it) }
    }

    private fun swapCharacteristicResults(it: BluetoothGattService) {
        val uuidStr = it.getUuid().toString()
        ViseLog.i("========> Service ： $uuidStr <=========")
        // Only the four known services are scanned; each matching characteristic stores a UUID,
        // schedules notification setup, or becomes the OTA characteristic and triggers a 512 MTU
        // request.
        if (BleConst.UUID.UUID_SERVICE.toString() == uuidStr || BleConst.UUID.UUID_DFU_SERVICE.toString() == uuidStr
                || BleConst.UUID.UUID_KEYPAD_SERVICE.toString() == uuidStr || BleConst.UUID.UUID_KEYPAD_DFU_SERVICE.toString() == uuidStr) {
            it.getCharacteristics().forEach { characteristic ->
                ViseLog.e("======> ${characteristic.uuid}")
                if (BleConst.UUID.UUID_WIRTE.toString() == characteristic.uuid.toString()) {
                    mUidWrite = characteristic.uuid
                } else if (BleConst.UUID.UUID_NOTIFY.toString() == characteristic.uuid.toString()) {
                    if (!hasProperty(characteristic, BluetoothGattCharacteristic.PROPERTY_NOTIFY)) {
                        ViseLog.e("This uuid is not support notify")
                    }

                    // Register the notification after 600ms, then report data readiness 500ms later.
                    HandlerUtil.runOnUiThreadDelay(Runnable {
                        onRegisterNotify(characteristic.uuid)
                        // Replacing any pending readyRunAble means several notify characteristics
                        // still lead to one onDataReady, about 500 ms after the last setup.
                        HandlerUtil.removeRunnable(readyRunAble)
                        HandlerUtil.runOnUiThreadDelay(readyRunAble, 500)
                    }, 600)
                } else if (BleConst.UUID.UUID_DFU_RW.toString() == characteristic.uuid.toString()
                        || (BleConst.UUID.UUID_KEYPAD_NOTIFY.toString() != characteristic.uuid.toString()
                        && BleConst.UUID.UUID_KEYPAD_WRITE.toString() == characteristic.uuid.toString())) {
                    ViseLog.e("DFU UUID Characteristic")
                    mOtaUidWrite = characteristic.uuid
                    mOtaCharacteristic = characteristic
                    // The granted MTU is saved for later OTA packet sizing.
                    requestMtu(512)
                    HandlerUtil.removeRunnable(readyRunAble)
                    // Posts the data-ready callback 1000 ms later, replacing any pending post.
                    HandlerUtil.runOnUiThreadDelay(readyRunAble, 1000)
                } else if (BleConst.UUID.UUID_KEYPAD_NOTIFY.toString() == characteristic.uuid.toString()) { // Keypad process, notify is DFU message information return.
                    if (!hasProperty(characteristic, BluetoothGattCharacteristic.PROPERTY_NOTIFY)) {
                        ViseLog.e("This uuid is not support notify")
                    }

                    mKeypadNotifyCharacteristic = characteristic

                    // Register the notification after 600ms, then report data readiness 500ms later.
                    HandlerUtil.runOnUiThreadDelay(Runnable {
                        onRegisterNotify(characteristic.uuid)
                        HandlerUtil.removeRunnable(readyRunAble)
                        HandlerUtil.runOnUiThreadDelay(readyRunAble, 500)
                    }, 600)
                }
            }
        }
    }

    /**
     *  BLE send message enters here.
     *
     * @msgSend The HexString which is sent to BLE.
     * @writeDelayInPackage How long delay time between each packages
     */
    fun write(msgSend: String?, writeDelayInPackage: Long? = 300) {
        // Splitting and dispatch run on the single executor thread; the writes themselves report
        // back on the main thread.
        if (!isConnected()) {
            ViseLog.e("Device is not connected")
        } else {
            if (writeDelayInPackage != null) {
                mDelayMsInPackages = writeDelayInPackage
            }

            // A normal write leaves OTA mode, so later notification gaps no longer trigger
            // priority requests.
            isOtaWriteMode = false
            mSingleExecutor.execute {
                doWriteExecute(msgSend)
            }
        }

    }

    fun writeNoResponse(msgSend: String?, writeDelayInPackage: Long? = 300) {
        // Takes the same path as write(), ending in writeCharacteristic on the stored write UUID.
        if (!isConnected()) {
            ViseLog.e("Device is not connected")
        } else {
            if (writeDelayInPackage != null) {
                mDelayMsInPackages = writeDelayInPackage
            }

            isOtaWriteMode = false
            mSingleExecutor.execute {
                doWriteExecute(msgSend)
            }
        }

    }

    /**
     * Splits the OTA message into MTU-sized packets and writes each of them.
     */
    private fun writeOTABootLoaderCommandNoResponse(characteristic: BluetoothGattCharacteristic, message: ByteArray) {
        // Packet size is the stored MTU minus 3, at least MTU_DEFAULT: 247 gives 244, so 500 bytes
        // go as 244, 244 and 12.
        val negotiatedMtu: Int = Utils.getIntSharedPreference(BleHelper.application, "PREF_MTU_NEGOTIATED")
        val currentMtu = Math.max(MTU_DEFAULT, negotiatedMtu - MTU_NUM_BYTES_TO_SUBTRACT)
        var bytesToSend = message.size
        val temp = ByteArray(currentMtu)
        var offset = 0
        // The do-while sends at least one packet: an empty message sends one empty packet, and
        // exactly 244 bytes sends one full packet and stops.
        do {
            if (bytesToSend >= currentMtu) {
                if (currentMtu > 0) System.arraycopy(message, offset, temp, 0, currentMtu)
                // Copies temp so each packet keeps its own bytes while temp is refilled for the
                // next one.
                characteristic.value = temp.copyOf()
                bytesToSend -= currentMtu
                offset += currentMtu
            } else {
                val lastPacket = ByteArray(bytesToSend)
                if (bytesToSend > 0) System.arraycopy(message, offset, lastPacket, 0, bytesToSend)
                characteristic.value = lastPacket
                bytesToSend = 0
            }
            characteristic.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
            // Each packet becomes its own long-write subscription on the shared connection.
            this.otaLongWrite(characteristic, characteristic.value, currentMtu)
        } while (bytesToSend > 0)
    }

    /**
     * @writeType Not used; every message is written with writeCharacteristic.
     */
    private fun writeToBle(msgSend: ByteArray, writeType: Boolean = false) {
        // Needs a live link and a discovered write UUID; otherwise onWriteError is reported and
        // nothing is sent.
        if (isConnected() && mUidWrite != null) {
            val writeDisposable = mConnectionObservable
                    ?.firstOrError()
                    ?.flatMap(Function<RxBleConnection, SingleSource<ByteArray>> { rxBleConnection ->
                        rxBleConnection.writeCharacteristic(mUidWrite!!, msgSend)
                    })
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe(Consumer<ByteArray> { onWriteSuccess(it) },Consumer<Throwable> {onWriteFailure(it)})
            writeDisposable?.let { mCompositeDisposable.add(it) }
        } else {
            ViseLog.i("========> Write failed:  device disconnect <=========")
            callback?.onWriteError()
        }
    }

    /**
     * The subject ends the shared link, then all subscriptions, any running chunk sender and the
     * state observer are cancelled; clearing bleDevice makes isConnected() false, while the
     * callback stays registered.
     */
    fun disconnect() {
        ViseLog.i("disconnect")
        isConnecting = false
        mDisconnectTriggerSubject.onNext(true)
        mCompositeDisposable.clear()
        mMultipleWriteDisposable.clear()
        cancelStates()
        bleDevice = null
    }

    fun isConnected(): Boolean {
        // Reads the device's current state; false when no device is set.
        return bleDevice?.connectionState == RxBleConnection.RxBleConnectionState.CONNECTED
    }

    /**
     * The Mac address that is current connected
     *
     * @return Mac address
     */
    fun macAddress(): String? {
        return bleDevice?.macAddress
    }

    fun registerCB(callback: OnConnectListener) {
        this.callback = callback
    }

    fun unRegisterCB() {
        callback = null
    }

    /**
     * Write to keypad noti characteristic
     */
    fun writeNotifyOTA(message: ByteArray) {
        // Without a link or a keypad notify characteristic, otaFailed is reported and nothing is
        // written; otherwise the bytes go out in MTU-sized packets.
        if (!isConnected()) {
            ViseLog.e("========> OTA isConnected timeout <=========")
            callback?.otaFailed()
            ViseLog.e("========> Write ota failure ： Characteristic is null <=========")
            return
        }

        if (mKeypadNotifyCharacteristic == null) {
            ViseLog.e("========> OTA mOtaCharacteristic is null <=========")
            callback?.otaFailed()
            return
        }

        isOtaWriteMode = true

        writeOTABootLoaderCommandNoResponse(mKeypadNotifyCharacteristic!!, message)
    }

    /**
     * Write data to OTA Characteristic
     */
    fun writeOTA(message: ByteArray) {
        // Same checks and packet splitting as writeNotifyOTA, but sends through the characteristic
        // marked for OTA during discovery.
        if (!isConnected()) {
            ViseLog.e("========> OTA isConnected timeout <=========")
            callback?.otaFailed()
            ViseLog.e("========> Write ota failure ： Characteristic is null <=========")
            return
        }

        if (mOtaCharacteristic == null) {
            ViseLog.e("========> OTA mOtaCharacteristic is null <=========")
            callback?.otaFailed()
            return
        }

        isOtaWriteMode = true

        writeOTABootLoaderCommandNoResponse(mOtaCharacteristic!!, message)
    }

    /**
     * Built with the instance and posted by swapCharacteristicResults after notification setup or
     * OTA discovery, to tell the callback that data transfer can start.
     */
    private val readyRunAble = Runnable {
        ViseLog.i("Ready to data transfer")
        callback?.onDataReady()
    }
}
