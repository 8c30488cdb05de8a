// Stand-in for the TUTK P2P SDK (com.tutk.IOTC, native, not served). Plain stand-in: no camera is
// reached. The licence-key call always refuses, so SDK start fails as with a bad key.
package com.tutk.IOTC;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TUTKGlobalAPIs {
    public static final int TUTK_ER_INVALID_LICENSE_KEY = -1;
    /** Every SDK call made, by name, in order: what the code asked of the cameras. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    static int refuse(String call, int code) {
        calls.add(call);
        return code;
    }

    public static int TUTK_SDK_Set_License_Key(String key) {
        return refuse("TUTK_SDK_Set_License_Key", TUTK_ER_INVALID_LICENSE_KEY);
    }

    public static int TUTK_Set_Log_Attr(St_LogAttr attr) {
        return refuse("TUTK_Set_Log_Attr", 0);
    }
}
