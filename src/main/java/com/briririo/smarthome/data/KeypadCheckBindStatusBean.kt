package com.briririo.smarthome.data

import java.io.Serializable

/**
 * The payload of KeyPadService.checkBindStatus; callers read only the envelope's code.
 */
class KeypadCheckBindStatusBean : Serializable
