/*
 * Single-method contract receiving a BluetoothGatt and four int values.
 */
package com.polidea.rxandroidble2;

import android.bluetooth.BluetoothGatt;

public interface b0_2 {
    void a(BluetoothGatt gatt, int firstValue, int secondValue, int thirdValue, int fourthValue);
}
