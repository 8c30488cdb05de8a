package com.briririo.fw.basictype

/** Unsigned 8-bit field of the camera protocol. */
class FWUnsignedChar(val value: Short)

/** Unsigned 16-bit field of the camera protocol. */
class FWUnsignedShort(val value: Int)

/** Unsigned 32-bit field of the camera protocol. */
class FWUnsignedInt(val value: Long)
