/*
 * Scan settings are ignored, and a filter is matched only on address and name, not on service
 * UUIDs or its other fields as in RxAndroidBle. The UUID-filter scan finds nothing and the bonded
 * and connected sets are always empty. Permissions always count as granted and the state is always
 * READY, where the library reports the radio and the app's grants.
 */
package com.briririo.blemodule.standin;

import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.RxBleScanResult;
import com.polidea.rxandroidble2.internal.util.ScanRecordParser;
import com.polidea.rxandroidble2.scan.BackgroundScanner;
import com.polidea.rxandroidble2.scan.IsConnectable;
import com.polidea.rxandroidble2.scan.ScanCallbackType;
import com.polidea.rxandroidble2.scan.ScanFilter;
import com.polidea.rxandroidble2.scan.ScanRecord;
import com.polidea.rxandroidble2.scan.ScanResult;
import com.polidea.rxandroidble2.scan.ScanSettings;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;

/**
 * Stand-in RxBleClient (replaces the phone's Bluetooth radio): a scan finds the given
 * {@link StandInBleDevice}s that match the filter's address and name, at -60 dBm or the strength
 * set with {@link #rssi}, with the device's advertisement (flags and name), and reports each again
 * every 200 ms while it runs, as a radio reports each advertisement; getBleDevice returns one by
 * address.
 */
public class StandInBleClient extends RxBleClient {

    private final List<StandInBleDevice> devices;
    private final Map<String, Integer> rssi = new HashMap<>();

    public StandInBleClient(StandInBleDevice... devices) {
        this.devices = Arrays.asList(devices);
    }

    /** The device with this address is heard at this strength (dBm). */
    public StandInBleClient rssi(String macAddress, int dBm) {
        rssi.put(macAddress.toUpperCase(), dBm);
        return this;
    }

    @Override
    public RxBleDevice getBleDevice(String macAddress) {
        for (StandInBleDevice d : devices) if (d.getMacAddress().equalsIgnoreCase(macAddress)) return d;
        throw new IllegalArgumentException("no device " + macAddress);
    }

    @Override
    public Observable<ScanResult> scanBleDevices(ScanSettings settings, ScanFilter... filters) {
        return Observable.interval(0, 200, TimeUnit.MILLISECONDS)
                .flatMapIterable(tick -> devices)
                .filter(d -> {
                    // A device must pass every filter here; Android reports a device that matches
                    // any one of them.
                    for (ScanFilter f : filters) {
                        if (f.getDeviceAddress() != null && !f.getDeviceAddress().equalsIgnoreCase(d.getMacAddress())) return false;
                        if (f.getDeviceName() != null && !f.getDeviceName().equals(d.getName())) return false;
                    }
                    return true;
                })
                .map(d -> new ScanResult(d, rssi.getOrDefault(d.getMacAddress().toUpperCase(), -60), System.nanoTime(), ScanCallbackType.CALLBACK_TYPE_ALL_MATCHES, advertisement(d), IsConnectable.CONNECTABLE));
    }

    /** The advertising data: flags (LE general discoverable, no BR/EDR), then the complete local name. */
    private static ScanRecord advertisement(StandInBleDevice d) {
        byte[] name = String.valueOf(d.getName()).getBytes(StandardCharsets.UTF_8);
        byte[] bytes = new byte[5 + name.length];
        bytes[0] = 2;
        bytes[1] = 0x01;
        bytes[2] = 0x06;
        bytes[3] = (byte) (name.length + 1);
        bytes[4] = 0x09;
        System.arraycopy(name, 0, bytes, 5, name.length);
        return new ScanRecordParser().parseFromBytes(bytes);
    }

    @Override
    public Observable<RxBleScanResult> scanBleDevices(UUID... filterServiceUUIDs) {
        return Observable.empty();
    }

    @Override
    public Set<RxBleDevice> getBondedDevices() {
        return new HashSet<>();
    }

    @Override
    public Set<RxBleDevice> getConnectedPeripherals() {
        return new HashSet<>();
    }

    @Override
    public BackgroundScanner getBackgroundScanner() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Observable<State> observeStateChanges() {
        return Observable.just(State.READY);
    }

    @Override
    public State getState() {
        return State.READY;
    }

    @Override
    public boolean isScanRuntimePermissionGranted() {
        return true;
    }

    @Override
    public boolean isConnectRuntimePermissionGranted() {
        return true;
    }

    @Override
    public String[] getRecommendedScanRuntimePermissions() {
        return new String[0];
    }

    @Override
    public String[] getRecommendedConnectRuntimePermissions() {
        return new String[0];
    }
}
