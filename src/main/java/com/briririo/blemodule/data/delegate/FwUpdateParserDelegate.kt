/*
 * Forwards every FwUpdateCommandInterface call to the implementation passed to its constructor.
 */
package com.briririo.blemodule.data.delegate

import com.briririo.blemodule.data.interf.FwUpdateCommandInterface

class FwUpdateParserDelegate(fwParseInterface: FwUpdateCommandInterface)
    : FwUpdateCommandInterface by fwParseInterface
