/*
 * Uses Kotlin `by` delegation to forward every ParseInterface call unchanged to the supplied
 * parser.
 */
package com.briririo.blemodule.data.delegate

import com.briririo.blemodule.data.interf.ParseInterface

class X1ParserDelegate(x1ParseInterface: ParseInterface) : ParseInterface by x1ParseInterface
