/*
 * Tests here pin down the byte-order helpers and a day counter. An int goes to bytes and back in
 * both orders, and a short keeps its two's-complement bytes. A little-endian read of a longer
 * array uses only its first bytes and leaves the array unchanged. Day differences are signed whole
 * calendar days, and they are zero for empty or unparseable input.
 */
package com.briririo.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConversionRulesTest {

    @Test
    public void intsConvertToAndFromBytesInBothOrders() {
        assertArrayEquals(new byte[]{1, 2, 3, 4}, ByteConverterKtxKt.getBytesBigEndian(0x01020304));
        assertArrayEquals(new byte[]{4, 3, 2, 1}, ByteConverterKtxKt.getBytesLittleEndian(0x01020304));
        assertEquals(0x01020304, ByteConverterKtxKt.toInt(new byte[]{1, 2, 3, 4}, ByteOrder.BIG_ENDIAN));
        assertEquals(0x01020304, ByteConverterKtxKt.toInt(new byte[]{4, 3, 2, 1}, ByteOrder.LITTLE_ENDIAN));
        // -2 as a short is 0xFFFE in two's complement, so big-endian order gives FF and then FE.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xFE}, ByteConverterKtxKt.getBytesBigEndian((short) -2));
    }

    @Test
    public void littleEndianReadsTakeTheFirstBytesAndLeaveTheArray() {
        byte[] bytes = {4, 3, 2, 1, 9};
        assertEquals(0x01020304, ByteConverterKtxKt.toInt(bytes, ByteOrder.LITTLE_ENDIAN));
        // A second read gives the same value, which shows the read does not advance through the
        // array.
        assertEquals(0x01020304, ByteConverterKtxKt.toInt(bytes, ByteOrder.LITTLE_ENDIAN));
        // The short read takes the first two bytes, 04 and 03, giving 0x0304 in little-endian
        // order.
        assertEquals((short) 0x0304, ByteConverterKtxKt.toShort(bytes, ByteOrder.LITTLE_ENDIAN));
        assertArrayEquals(new byte[]{4, 3, 2, 1, 9}, bytes);
    }

    @Test
    public void daysBetweenCountsWholeCalendarDaysAndZeroForBadInput() {
        assertEquals(3, DateUtil.getDaysBetween("2024-02-27", "2024-03-01"));
        // With the arguments swapped, the same three-day gap comes back as negative.
        assertEquals(-3, DateUtil.getDaysBetween("2024-03-01", "2024-02-27"));
        assertEquals(0, DateUtil.getDaysBetween("", "2024-03-01"));
        assertEquals(0, DateUtil.getDaysBetween("not a date", "2024-03-01"));
    }
}
