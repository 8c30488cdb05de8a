package com.briririo.blemodule.standin;

import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.RxBleScanResult;
import com.polidea.rxandroidble2.scan.BackgroundScanner;
import com.polidea.rxandroidble2.scan.IsConnectable;
import com.polidea.rxandroidble2.scan.ScanCallbackType;
import com.polidea.rxandroidble2.scan.ScanFilter;
import com.polidea.rxandroidble2.scan.ScanResult;
import com.polidea.rxandroidble2.scan.ScanSettings;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import io.reactivex.Observable;

/**
 * Stand-in RxBleClient (replaces the phone's Bluetooth radio): a scan finds the given
 * {@link StandInBleDevice}s that match the filter's address and name, at -60 dBm; getBleDevice
 * returns one by address.
 */
public class StandInBleClient extends RxBleClient {

    private final List<StandInBleDevice> devices;

    public StandInBleClient(StandInBleDevice... devices) {
        this.devices = Arrays.asList(devices);
    }

    @Override
    public RxBleDevice getBleDevice(String macAddress) {
        for (StandInBleDevice d : devices) if (d.getMacAddress().equalsIgnoreCase(macAddress)) return d;
        throw new IllegalArgumentException("no device " + macAddress);
    }

    @Override
    public Observable<ScanResult> scanBleDevices(ScanSettings settings, ScanFilter... filters) {
        return Observable.fromIterable(devices)
                .filter(d -> {
                    for (ScanFilter f : filters) {
                        if (f.getDeviceAddress() != null && !f.getDeviceAddress().equalsIgnoreCase(d.getMacAddress())) return false;
                        if (f.getDeviceName() != null && !f.getDeviceName().equals(d.getName())) return false;
                    }
                    return true;
                })
                .map(d -> new ScanResult(d, -60, System.nanoTime(), ScanCallbackType.CALLBACK_TYPE_ALL_MATCHES, null, IsConnectable.CONNECTABLE));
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
