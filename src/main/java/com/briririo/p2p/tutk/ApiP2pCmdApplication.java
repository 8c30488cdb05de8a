/*
 * Keeps the Application passed to init in a static field for code that has no Context of its own;
 * getApplication returns null until init runs.
 */
package com.briririo.p2p.tutk;

import android.app.Application;
import android.media.MediaCodecList;

import com.vise.log.ViseLog;

public class ApiP2pCmdApplication {
    public static Application application;

    public static void init(Application application) {
        ApiP2pCmdApplication.application = application;
    }

    public static Application getApplication() {
        return application;
    }

    /**
     * True only when the MediaCodecList class loads and reports at least one codec; a missing
     * class is logged and yields false.
     */
    public static boolean hardCodeSupport() {
        try {
            Class.forName("android.media.MediaCodecList");
            int numCodecs = MediaCodecList.getCodecCount();
            if (numCodecs > 0) {
                return true;
            }
        } catch (ClassNotFoundException e) {
            ViseLog.i(e.getMessage());
        }
        return false;
    }
}
