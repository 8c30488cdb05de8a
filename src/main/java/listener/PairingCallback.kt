package listener

/**
 * Receiver of a pairing's outcome; PairingBusinessDelegate hands it on to its delegate.
 */
interface PairingCallback
