package com.briririo.logger;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the AIDL interface of the vendor's log-panel app (a separate program, not available):
 * LibApplication binds to it and sends it log lines. The binder it wraps is called in-process only.
 */
public interface ILoggerService extends IInterface {
    void log(String text) throws RemoteException;

    abstract class Stub {
        public static ILoggerService asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface("com.briririo.logger.ILoggerService");
            return local instanceof ILoggerService ? (ILoggerService) local : null;
        }
    }
}
