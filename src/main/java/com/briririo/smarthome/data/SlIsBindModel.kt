/*
 * Wraps a single non-null isBind flag with data-class equality and copy.
 */
package com.briririo.smarthome.data

data class SlIsBindModel(
        var isBind:Boolean
)
