/*
 * Forwards each AegisBusinessInterface call to the implementation passed to the constructor.
 */
package com.briririo.business.aegis.delegate

import com.briririo.business.aegis.interf.AegisBusinessInterface

class AegisBusinessDelegate(aegisBusinessInterface: AegisBusinessInterface) : AegisBusinessInterface by aegisBusinessInterface
