/*
 * Timeouts passed to connect or discover are ignored, reads and getCharacteristic always fail, and
 * descriptor writes and priority requests succeed without effect. The connection never passes
 * through CONNECTING, unlike RxAndroidBle, which performs each GATT operation on the radio.
 */
package com.briririo.blemodule.standin;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.briririo.blemodule.common.BleConst;
import com.polidea.rxandroidble2.ConnectionParameters;
import com.polidea.rxandroidble2.NotificationSetupMode;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleCustomOperation;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.RxBleDeviceServices;
import com.polidea.rxandroidble2.Timeout;
import com.polidea.rxandroidble2.internal.Priority;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

/**
 * Stand-in BLE peripheral (replaces a real lock, hub, camera, mini box or keypad reached through
 * RxAndroidBle). It offers the Nordic UART service (write 6e400002, notify 6e400003) and the
 * keypad's firmware-update service if its name says keypad (f000ffc1/ffc2, writes kept in {@link #otaWritten}), joins the
 * 20-byte pieces written to it into frames ("5b" len ... "5d"), keeps every frame in
 * {@link #written}, and answers a frame whose command byte has a reply set with {@link #answer},
 * sent back as 20-byte notifications of the UART notify characteristic (each characteristic notifies
 * its own subscribers). Its connection state, as a radio reports it, is observed as changes only.
 */
public class StandInBleDevice implements RxBleDevice, RxBleConnection {

    private final String mac;
    private final String name;
    private final Map<String, java.util.Deque<String>> answers = new HashMap<>();
    public final List<String> written = Collections.synchronizedList(new ArrayList<>());
    /** What a firmware update wrote to the keypad DFU service: "ffc1:<hex>" (header), "ffc2:<hex>" (blocks). */
    public final List<String> otaWritten = Collections.synchronizedList(new ArrayList<>());
    private final StringBuilder incoming = new StringBuilder();
    private final Map<UUID, PublishSubject<byte[]>> notifications = new java.util.concurrent.ConcurrentHashMap<>();
    private final BehaviorSubject<RxBleConnectionState> state =
            BehaviorSubject.createDefault(RxBleConnectionState.DISCONNECTED);

    public StandInBleDevice(String mac, String name) {
        this.mac = mac;
        this.name = name;
    }

    /**
     * Replies (whole hex frames) to frames whose command byte is cmd, or command and first data byte ("8b01"):
     * one a frame, in turn; the last answers every later frame.
     */
    public StandInBleDevice answer(String cmd, String... replyFrames) {
        answers.put(cmd, new java.util.ArrayDeque<>(java.util.Arrays.asList(replyFrames)));
        return this;
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    private static byte[] bytes(String h) {
        byte[] b = new byte[h.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    private synchronized void receive(byte[] piece) {
        incoming.append(hex(piece));
        if (incoming.length() < 4) return;
        int frameChars = (Integer.parseInt(incoming.substring(2, 4), 16) + 5) * 2;
        if (incoming.length() < frameChars) return;
        String frame = incoming.substring(0, frameChars);
        incoming.setLength(0);
        written.add(frame);
        java.util.Deque<String> replies = answers.getOrDefault(frame.substring(4, 6) + frame.substring(8, 10), answers.get(frame.substring(4, 6)));
        String reply = replies == null ? null : replies.size() > 1 ? replies.poll() : replies.peek();
        if (reply != null) {
            for (int i = 0; i < reply.length(); i += 40) {
                // Replies go out synchronously inside the write, so subscribers get them on the
                // writing thread before the write's Single succeeds, where RxAndroidBle delivers
                // notifications from its Bluetooth callback.
                notifier(BleConst.UUID.UUID_NOTIFY).onNext(bytes(reply.substring(i, Math.min(i + 40, reply.length()))));
            }
        }
    }

    // RxBleDevice

    private PublishSubject<byte[]> notifier(UUID characteristic) {
        return notifications.computeIfAbsent(characteristic, c -> PublishSubject.create());
    }

    @Override
    public Observable<RxBleConnectionState> observeConnectionStateChanges() {
        return state.distinctUntilChanged().skip(1); // as RxAndroidBle: changes only, not the state on subscribing
    }

    @Override
    public RxBleConnectionState getConnectionState() {
        return state.getValue();
    }

    @Override
    public Observable<RxBleConnection> establishConnection(boolean autoConnect) {
        // Any number of subscribers may connect at once, and the state turns DISCONNECTED when any
        // one of them ends; RxAndroidBle fails a second connection with
        // BleAlreadyConnectedException.
        return Observable.<RxBleConnection>never().startWith(this)
                .doOnSubscribe(d -> state.onNext(RxBleConnectionState.CONNECTED))
                .doFinally(() -> state.onNext(RxBleConnectionState.DISCONNECTED));
    }

    @Override
    public Observable<RxBleConnection> establishConnection(boolean autoConnect, Timeout timeout) {
        return establishConnection(autoConnect);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getMacAddress() {
        return mac;
    }

    @Override
    public BluetoothDevice getBluetoothDevice() {
        throw new UnsupportedOperationException();
    }

    // RxBleConnection

    @Override
    public Single<RxBleDeviceServices> discoverServices() {
        BluetoothGattService service = new BluetoothGattService(BleConst.UUID.UUID_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(BleConst.UUID.UUID_WIRTE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        service.addCharacteristic(new BluetoothGattCharacteristic(BleConst.UUID.UUID_NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ));
        if (!name.matches(".*[Kk]eypad.*")) return Single.just(new RxBleDeviceServices(Collections.singletonList(service)));
        BluetoothGattService dfu = new BluetoothGattService(BleConst.UUID.UUID_KEYPAD_DFU_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID uuid : new UUID[]{BleConst.UUID.UUID_KEYPAD_NOTIFY, BleConst.UUID.UUID_KEYPAD_WRITE}) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_WRITE
                    | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
            c.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
            dfu.addCharacteristic(c);
        }
        return Single.just(new RxBleDeviceServices(java.util.Arrays.asList(service, dfu)));
    }

    @Override
    public Single<RxBleDeviceServices> discoverServices(long timeout, TimeUnit timeUnit) {
        return discoverServices();
    }

    @Override
    public Observable<Observable<byte[]>> setupNotification(UUID uuid) {
        return Observable.just(notifier(uuid));
    }

    @Override
    public Observable<Observable<byte[]>> setupNotification(BluetoothGattCharacteristic c) {
        return setupNotification(c.getUuid());
    }

    @Override
    public Observable<Observable<byte[]>> setupNotification(UUID uuid, NotificationSetupMode mode) {
        return setupNotification(uuid);
    }

    @Override
    public Observable<Observable<byte[]>> setupNotification(BluetoothGattCharacteristic c, NotificationSetupMode mode) {
        return setupNotification(c.getUuid());
    }

    @Override
    public Observable<Observable<byte[]>> setupIndication(UUID uuid) {
        // Indication is treated as notification and shares its subject, where RxAndroidBle fails
        // setting up both on one characteristic.
        return setupNotification(uuid);
    }

    @Override
    public Observable<Observable<byte[]>> setupIndication(BluetoothGattCharacteristic c) {
        return setupNotification(c.getUuid());
    }

    @Override
    public Observable<Observable<byte[]>> setupIndication(UUID uuid, NotificationSetupMode mode) {
        return setupNotification(uuid);
    }

    @Override
    public Observable<Observable<byte[]>> setupIndication(BluetoothGattCharacteristic c, NotificationSetupMode mode) {
        return setupNotification(c.getUuid());
    }

    @Override
    public Single<BluetoothGattCharacteristic> getCharacteristic(UUID uuid) {
        return Single.error(new UnsupportedOperationException());
    }

    @Override
    public Single<byte[]> readCharacteristic(UUID uuid) {
        return Single.error(new UnsupportedOperationException());
    }

    @Override
    public Single<byte[]> readCharacteristic(BluetoothGattCharacteristic c) {
        return readCharacteristic(c.getUuid());
    }

    @Override
    public Single<byte[]> writeCharacteristic(UUID uuid, byte[] data) {
        // Accepts any UUID; RxAndroidBle fails a write to a characteristic the device does not
        // offer.
        return Single.fromCallable(() -> {
            if (uuid.equals(BleConst.UUID.UUID_KEYPAD_NOTIFY) || uuid.equals(BleConst.UUID.UUID_KEYPAD_WRITE)) {
                otaWritten.add(uuid.toString().substring(4, 8) + ":" + hex(data));
                return data;
            }
            receive(data);
            return data;
        });
    }

    @Override
    public Single<byte[]> writeCharacteristic(BluetoothGattCharacteristic c, byte[] data) {
        return writeCharacteristic(c.getUuid(), data);
    }

    @Override
    public LongWriteOperationBuilder createNewLongWriteBuilder() {
        // one write of all the bytes to the characteristic (the stand-in has no batch size)
        return new LongWriteOperationBuilder() {
            private UUID uuid;
            private byte[] bytes;
            @Override public LongWriteOperationBuilder setBytes(byte[] b) { bytes = b; return this; }
            @Override public LongWriteOperationBuilder setCharacteristicUuid(UUID u) { uuid = u; return this; }
            @Override public LongWriteOperationBuilder setCharacteristic(BluetoothGattCharacteristic c) { uuid = c.getUuid(); return this; }
            @Override public LongWriteOperationBuilder setMaxBatchSize(int size) { return this; }
            @Override public LongWriteOperationBuilder setWriteOperationRetryStrategy(WriteOperationRetryStrategy s) { return this; }
            @Override public LongWriteOperationBuilder setWriteOperationAckStrategy(WriteOperationAckStrategy s) { return this; }
            @Override public Observable<byte[]> build() { return writeCharacteristic(uuid, bytes).toObservable(); }
        };
    }

    @Override
    public Single<byte[]> readDescriptor(UUID s, UUID c, UUID d) {
        return Single.error(new UnsupportedOperationException());
    }

    @Override
    public Single<byte[]> readDescriptor(BluetoothGattDescriptor d) {
        return Single.error(new UnsupportedOperationException());
    }

    @Override
    public Completable writeDescriptor(UUID s, UUID c, UUID d, byte[] data) {
        return Completable.complete();
    }

    @Override
    public Completable writeDescriptor(BluetoothGattDescriptor d, byte[] data) {
        return Completable.complete();
    }

    @Override
    public Completable requestConnectionPriority(int priority, long delay, TimeUnit timeUnit) {
        return Completable.complete();
    }

    @Override
    public Observable<ConnectionParameters> observeConnectionParametersUpdates() {
        return Observable.never();
    }

    @Override
    public Single<Integer> readRssi() {
        // Always -60, whatever StandInBleClient.rssi set for this device's scans.
        return Single.just(-60);
    }

    @Override
    public Single<Integer> requestMtu(int mtu) {
        // Grants any requested MTU, yet getMtu stays 23; RxAndroidBle returns the negotiated MTU
        // and getMtu reports it.
        return Single.just(mtu);
    }

    @Override
    public int getMtu() {
        return 23;
    }

    @Override
    public <T> Observable<T> queue(RxBleCustomOperation<T> operation) {
        throw new UnsupportedOperationException();
    }

    @Override
    public <T> Observable<T> queue(RxBleCustomOperation<T> operation, Priority priority) {
        throw new UnsupportedOperationException();
    }
}
