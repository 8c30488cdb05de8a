/*
 * Gathers device model codes as String constants, grouped by device family or accessory type into
 * nested holder classes. Most codes are six digits, while the SERIES values are four digits
 * followed by two letters, and nothing is computed at run time. Each holder has a private
 * constructor and one INSTANCE field, so that field is its only object. Several names share a
 * value, so code matching a received string cannot tell a deprecated name from its replacement.
 */
package com.briririo.common;

public final class ModelCode {

    /**
     * The deprecated AI_BOX and MINI_BOX hold the same strings as HOME_STATION_PRO and
     * HOME_STATION, so moving a caller to the new name changes no behaviour.
     */
    public static final class HUB {
        /**
         * @deprecated See HOME_STATION_PRO
         */
        @Deprecated
        public static final String AI_BOX = "011001";
        /**
         * @deprecated See HOME_STATION
         */
        @Deprecated
        public static final String MINI_BOX = "011002";

        public static final String GATEWAY = "010701";

        public static final String HOME_STATION_PRO = "011001";

        public static final String HOME_STATION = "011002";

        /**
         * Built once when HUB is initialised; the private constructor below keeps it the only HUB
         * object.
         */
        public static final HUB INSTANCE = new HUB();

        private HUB() {}
    }

    /**
     * These series codes end in letters rather than digits; EX (0108EX) and
     * MODEL_SERIES_BATTERY_EX (0109EX) differ only in their fourth character.
     */
    public static final class SERIES {
        public static final String MODEL_CAMERA_SERIES_XC = "0103XC";
        public static final String MODEL_CAMERA_SERIES_X1 = "0103X1";
        public static final String MODEL_CAMERA_SERIES_CC = "0103CC";
        public static final String MODEL_SERIES_BATTERY_EX = "0109EX";
        public static final String EX = "0108EX";

        public static final SERIES INSTANCE = new SERIES();

        private SERIES() {}
    }


    public static final class RING {
        /**
         * Not the same value as ACCESSORY.DOOR_BELL (010402), so the two names are not
         * interchangeable.
         */
        public static final String DOOR_BELL = "010501";
        public static final String DOOR_BELL_BATTERY = "010901";

        public static final RING INSTANCE = new RING();

        private RING() {}
    }

    public static final class CC {
        public static final String CC = "010310";
        public static final String CC_CD = "010325";

        public static final CC INSTANCE = new CC();

        private CC() {}
    }

    public static final class X1 {
        public static final String X1 = "010320";
        public static final String X1_S = "010327";
        public static final String X1_G = "010326";
        public static final String X1_GD = "010392";
        public static final String X1_C = "010328";
        public static final String X1_GS = "010334";
        public static final String X1_B = "010329";
        public static final String X1_IZone = "010395";

        public static final X1 INSTANCE = new X1();

        private X1() {}
    }

    public static final class CCS {
        public static final String CCS_B = "010324";

        public static final CCS INSTANCE = new CCS();

        private CCS() {}
    }

    public static final class XC {
        public static final String XC_G = "010330";
        public static final String XC_S = "010331";
        public static final String XC_C = "010332";
        public static final String XC_B = "010333";

        public static final XC INSTANCE = new XC();

        private XC() {}
    }

    public static final class LOWP {
        public static final String EVER_VIEW = "011101";

        public static final LOWP INSTANCE = new LOWP();

        private LOWP() {}
    }

    /**
     * EVER_VIEW, EX_BATTERY and LOWP.EVER_VIEW all hold 011101, so a check against any one of them
     * also matches the others.
     */
    public static final class EX {
        public static final String EX = "010801";
        public static final String EX_PRO = "010802";
        /**
         * @deprecated See ModelCode.LOWP.EVER_VIEW
         */
        @Deprecated
        public static final String EVER_VIEW = "011101";
        public static final String EX_LR = "010891";
        /**
         * Differs from EX_BATTERY only in its last digit, 011102 against 011101.
         */
        public static final String EX_BATTERY_PRO = "011102";
        /**
         * @deprecated See EVER_VIEW
         */
        @Deprecated
        public static final String EX_BATTERY = "011101";

        public static final EX INSTANCE = new EX();

        private EX() {}
    }


    public static final class SMARTLOCK {
        public static final String AEGIS = "010601";
        public static final String AEGIS_II = "010602";

        public static final SMARTLOCK INSTANCE = new SMARTLOCK();

        private SMARTLOCK() {}
    }

    // 配件
    public static final class KEY {
        public static final String KEYPAD = "010409";

        public static final KEY INSTANCE = new KEY();

        private KEY() {}
    }

    // 车头配件
    public static final class ACCESSORY {
        /**
         * DOOR_BELL here is 010402, not RING.DOOR_BELL's 010501; DETECT_NEW and BELL_NEW are kept
         * apart from the older DOOR_DETECT and DOOR_BELL values.
         */
        public static final String DOOR_DETECT = "010401";
        public static final String DOOR_BELL = "010402";

        public static final String DETECT_NEW = "0160401";
        public static final String BELL_NEW = "0160402";
        /**
         * 有网设备pir
         */
        public static final String PIR = "010408";

        public static final ACCESSORY INSTANCE = new ACCESSORY();

        private ACCESSORY() {}
    }
}
