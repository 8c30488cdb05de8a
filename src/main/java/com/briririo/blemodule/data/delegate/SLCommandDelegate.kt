/*
 * Uses Kotlin `by` delegation to forward every SLCommandInterface call unchanged to the given
 * instance.
 */
package com.briririo.blemodule.data.delegate

import com.briririo.blemodule.data.interf.SLCommandInterface

class SLCommandDelegate(slCommandInterface: SLCommandInterface) : SLCommandInterface by slCommandInterface
