/*
 * Holds shared numeric limits, flag bytes, model and brand names, mode and state codes, and
 * contact lists as compile-time constants.
 */
package com.renrilin.advantage.libraryairconlightjson;

public class Constants {

	public static final int MAX_SERIAL_LENGTH_A = 8;
	public static final int MAX_SERIAL_LENGTH_B = 8;
	public static final int PAYLOAD_LENGTH = 12;
	public static final int HEADER_LENGTH = 22;
	public static final int CHECKSUM_LENGTH = 10;
	public static final int MAX_FRAME_SIZE = 720;
	/**
	 * The three flag values and BYTE_MAX all fit in one unsigned byte.
	 */
	public static final int FLAG_ON = 0x80;
	public static final int FLAG_ALT = 0x81;
	public static final int FLAG_CRYPT = 0x82;
	public static final int BYTE_MAX = 0xFF;


	public static final int ZONE_LIMIT = 51;

	// Common Model Names
	public static final String CB_NAME = "CB";
	public static final String CBZ_NAME = "CBZ";
	public static final String CB9ZMYP_NAME = "CB9ZMYP";
	public static final String CB10ZMYP_NAME = "CB10ZMYP";
	public static final String CB_OEM_NAME = "CB_FUJITSU";
	public static final String CBZ_OEM_NAME = "CBZ_FUJITSU";

	public static final int TYPE_ONE = 1;
	public static final int TYPE_TWO = 2;
	public static final int TYPE_THREE = 3;
	public static final int TYPE_FOUR = 4;
	public static final int TYPE_FIVE = 5;
	public static final String PLACE_NAME = "MyPlace";
	/**
	 * Kept as a String so the leading zero survives; passed to getLogoResourceId it looks up a
	 * drawable named dealer_0971.
	 */
	public static final String DEALER_PIN = "0971";


	public static final int TEMP_MIN = 33;
	public static final int TEMP_MAX = 90;

	public static final String APP_NAME = "Aircon";
	/**
	 * BRAND_NAME and PLACE_NAME hold the same text but are separate constants, so changing one
	 * leaves the other as is.
	 */
	public static final String BRAND_NAME = "MyPlace";
	public static final String ZONE_BRAND_NAME = "e-zone";
	public static final String MYAIR4_NAME = "MyAir4";
	public static final String ZONE10E_NAME = "zone10e";

	public static final String AC_TYPE = "AC";

	/**
	 * These run 0 to 5 while AirconMode.getValue runs 1 to 6, so a MODE constant and an AirconMode
	 * code with the same number need not be the same mode.
	 */
	public static final int MODE_ZERO = 0;
	public static final int MODE_ONE = 1;
	public static final int MODE_TWO = 2;
	public static final int MODE_THREE = 3;
	public static final int MODE_FOUR = 4;
	public static final int MODE_FIVE = 5;

	public static final int RETRY_LIMIT = 50;

	public static final int STATE_ONE = 1;
	public static final int STATE_TWO = 2;
	public static final int STATE_THREE = 3;
	public static final String [] CONTACT_EMAILS = {"contact@maker.example"};
	public final static String [] SUPPORT_EMAILS = {"support@dealer-one.example"};
	public static final String [] OEM_ASSIST_EMAILS = {"assist@dealer-two.example"};
	public static final String [] OEM_ASSIST_EMAILS_ALT = {"assist@dealer-two.example"};

}
