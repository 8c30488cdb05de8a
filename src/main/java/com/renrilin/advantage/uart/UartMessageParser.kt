package com.renrilin.advantage.uart

import com.renrilin.advantage.AppUtils
import timber.log.Timber
import java.util.Locale

open class UartMessageParser {

    /** Handles one CAN message; true when it was dealt with. */
    open fun handleCanMessage(message: String): Boolean = false

    /**
     * Checks whether the 2-char hex pair at [atIndex] in [message] equals [compareValue].
     */
    fun hexPairMatches(message: String, atIndex: Int, compareValue: String): Boolean {
        // Returns false rather than throwing when the pair would run past the end.
        if (atIndex + 2 > message.length) return false
        // Case-sensitive, so "1D" does not match "1d". The code constants below are lowercase.
        return message.substring(atIndex, atIndex + 2) == compareValue
    }

    /**
     * Formats an Int as a lowercase hex string of at least two digits.
     */
    fun formatHexByte(value: Int?): String = "%02x".format(Locale.ENGLISH, value)

    /**
     * Parses the 2-char hex pair at [atIndex] in [message] as an Int, or null on error.
     */
    fun parseHexByte(message: String, atIndex: Int): Int? {
        val hex = hexPairAt(message, atIndex)
        return try {
            // An out-of-range pair makes hex null, so !! throws and the catch returns null, the
            // same as for non-hex text. A sign is accepted, so "-1" gives -1.
            hex!!.toInt(16)
        } catch (e: Exception) {
            AppUtils.logError(e)
            null
        }
    }

    /**
     * Returns the 2-char hex string at [atIndex] in [message], or null if out of bounds.
     */
    fun hexPairAt(message: String, atIndex: Int): String? =
        if (message.length >= atIndex + 2) message.substring(atIndex, atIndex + 2) else null

    /**
     * Extracts a 5-char UID starting at [startIndex] in [message], or null if too short.
     */
    fun extractUid(message: String, startIndex: Int): String? {
        // Requires at least one character after the UID, so a 10-char message with startIndex 5
        // yields null.
        return if (message.length > startIndex + 5) {
            message.substring(startIndex, startIndex + 5)
        } else {
            Timber.d("Error making UID")
            null
        }
    }

    companion object {
        private val TAG = UartMessageParser::class.java.simpleName

        const val commandCode1d = "1d"
        const val commandCode17 = "17"
        const val commandCode27 = "27"
        const val commandCode16 = "16"
        const val commandCode1e = "1e"
        const val commandCode26 = "26"

        const val offsetZero = 0
        const val offsetTwo = 2
        const val offsetFour = 4
        const val offsetNine = 9
        const val offsetEleven = 11
        const val offsetThirteen = 13
        const val offsetFifteen = 15
        const val offsetSeventeen = 17
        const val offsetNineteen = 19
        const val offsetTwentyOne = 21
        const val offsetTwentyThree = 23

        const val offsetSix = 6

        const val paddingFiveZeros = "00000"
        const val paddingSixZeros = "000000"

        const val code07 = "07"
        const val code08 = "08"
        const val groupCode02 = "02"
        const val code01 = "01"
        const val altCode02 = "02"
        const val code03 = "03"
        const val code04 = "04"
        const val code00 = "00"
        const val altCode00 = "00"
        const val code01b = "01"
        const val altCode01 = "01"
        const val code02b = "02"
        const val code03b = "03"
        const val code04b = "04"
        const val code05 = "05"
        const val code06 = "06"
        const val code07b = "07"
        const val code08b = "08"
        const val code09 = "09"
        const val code0a = "0a"
        const val code12 = "12"
        const val code13 = "13"
        const val code14 = "14"
        const val code15 = "15"

    }
}
