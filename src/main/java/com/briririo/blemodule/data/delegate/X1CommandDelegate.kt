/*
 * Uses Kotlin `by` delegation to forward every X1CommandInterface call unchanged to the given
 * instance.
 */
package com.briririo.blemodule.data.delegate

import com.briririo.blemodule.data.interf.X1CommandInterface

class X1CommandDelegate(x1CommandInterface: X1CommandInterface) : X1CommandInterface by x1CommandInterface
