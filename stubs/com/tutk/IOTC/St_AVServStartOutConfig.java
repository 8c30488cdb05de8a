// Stand-in for the TUTK P2P SDK AV server start result (com.tutk.IOTC, native, not served).
package com.tutk.IOTC;

public class St_AVServStartOutConfig {
}
