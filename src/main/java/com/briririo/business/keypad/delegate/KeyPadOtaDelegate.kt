/*
 * Forwards every KeyPadOtaRequestInterface call to the instance passed to the constructor.
 */
package com.briririo.business.keypad.delegate

import com.briririo.business.keypad.interf.KeyPadOtaRequestInterface

class KeyPadOtaDelegate(parseInterface: KeyPadOtaRequestInterface) :
    KeyPadOtaRequestInterface by parseInterface
