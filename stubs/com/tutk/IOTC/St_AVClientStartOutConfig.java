// Stand-in for the TUTK P2P SDK AV client start result (com.tutk.IOTC, native, not served).
package com.tutk.IOTC;

public class St_AVClientStartOutConfig {
}
