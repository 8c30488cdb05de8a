/*
 * Holds private, inline-only and, or, xor and inverse helpers for byte and short. Java widens both
 * operands to int before each operator, and every result is cast back, keeping only the low 8 or
 * 16 bits.
 */
package valmero;

import kotlin.SinceKotlin;
import kotlin.internal.InlineOnly;

public final class BitwiseOpsKt {

    @SinceKotlin(version = "1.1")
    @InlineOnly
    private static final byte andByte(byte a, byte b) {
        return (byte) (a & b);
    }

    @SinceKotlin(version = "1.1")
    @InlineOnly
    private static final short andShort(short a, short b) {
        return (short) (a & b);
    }

    @SinceKotlin(version = "1.1")
    @InlineOnly
    private static final byte invByte(byte a) {
        // The cast keeps the low eight bits: invByte(15) computes ~15 = -16 as an int, and (byte)
        // -16 is still -16, bit pattern 0xF0.
        return (byte) ~a;
    }

    @SinceKotlin(version = "1.1")
    @InlineOnly
    private static final short invShort(short a) {
        return (short) ~a;
    }

    @SinceKotlin(version = "1.1")
    @InlineOnly
    private static final byte orByte(byte a, byte b) {
        return (byte) (a | b);
    }

    @SinceKotlin(version = "1.1")
    @InlineOnly
    private static final short orShort(short a, short b) {
        return (short) (a | b);
    }

    @SinceKotlin(version = "1.1")
    @InlineOnly
    private static final byte xorByte(byte a, byte b) {
        return (byte) (a ^ b);
    }

    @SinceKotlin(version = "1.1")
    @InlineOnly
    private static final short xorShort(short a, short b) {
        return (short) (a ^ b);
    }
}
