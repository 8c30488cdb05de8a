package ble.command;

import static org.junit.Assert.assertEquals;

import com.briririo.blemodule.data.BleCommandHelper;

import org.junit.Test;

/** Command encoding: 5b, total length, command, data length, data, little-endian byte sum, 5d. */
public class CommandFramingTest {

    @Test
    public void commandWithoutDataHasLengthZeroAndChecksum() {
        assertEquals("5b02870089005d", new X1Command().getX1GetDeviceWiFiListCommand());
    }

    @Test
    public void commandWithDataCountsItsBytes() {
        // 93 01 01: total 3, sum 03+93+01+01 = 0x98
        assertEquals("5b0393010198005d", new SLCommand().getAegisSetBindResultCommand("01"));
    }

    @Test
    public void deleteCommandsCarryTheirOwnCommandByte() {
        // a5 deletes fingerprint 01; 9a deletes the logs from 1 to 2
        assertEquals("5b03a50101aa005d", BleCommandHelper.getAegisDeleteFbIdCommand("01"));
        assertEquals("5b0a9a080000000100000002af005d", BleCommandHelper.getAegisDeleteLockLogsCommand("", 1, 2));
    }

    @Test
    public void hubCommandNestsAnAltTaggedFrame() {
        // inner 7b 02 86 00 8800 7d is the outer c1 frame's data
        assertEquals("5b09c1077b02860088007dd9025d", new SLCommand().getHubInformationCommand(null));
    }
}
