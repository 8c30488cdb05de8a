package com.briririo.blemodule.listener;

import com.polidea.rxandroidble2.scan.ScanResult;

public interface OnScanListener {
    void onScanResult(ScanResult scanResult);

    void onScanFailure(Throwable throwable);

    void onScanTimeOut();
}
