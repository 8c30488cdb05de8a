/*
 * Uses Kotlin `by` delegation to forward every ParseInterface call unchanged to the supplied
 * parser.
 */
package com.briririo.blemodule.data.delegate

import com.briririo.blemodule.data.interf.ParseInterface

class SLParserDelegate(slParseInterface: ParseInterface) : ParseInterface by slParseInterface
