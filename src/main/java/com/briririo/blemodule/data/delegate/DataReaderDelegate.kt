/*
 * Uses Kotlin `by` delegation to forward every DataReaderInterface call unchanged to the
 * constructor's reader.
 */
package com.briririo.blemodule.data.delegate

import com.briririo.blemodule.data.interf.DataReaderInterface

class DataReaderDelegate(readerInterface: DataReaderInterface) : DataReaderInterface by readerInterface
