/*
 * Holds a static handle to the running Application and forwards timestamped log lines to an
 * ILoggerService reached by binding; any line sent before the binder arrives is dropped.
 */
package com.briririo.common;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.briririo.logger.ILoggerService;
import com.vise.log.ViseLog;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class LibApplication extends Application{
    private static LibApplication INSTANCE;
    private ILoggerService mLoggerServer;
    private static SimpleDateFormat mSimpleDateFormat=new SimpleDateFormat("HH:mm:ss", Locale.CHINA);

    public static LibApplication getInstance(){
        return INSTANCE;
    }

    public void logToPannel(String text){
        if(mLoggerServer!=null){
            try {
                // format accepts the long millis as a Number, so at 14:05:09 a line becomes
                // "14:05:09:text".
                mLoggerServer.log(mSimpleDateFormat.format(System.currentTimeMillis()) + ":"+text);
            } catch (RemoteException e) {
                ViseLog.e(e);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LibApplication.INSTANCE = this;

    }

    public boolean startLogger(Intent intent){

       // A true result only means the bind was accepted, and mLoggerServer stays null until
       // onServiceConnected runs.
       return bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // asInterface returns the local object within this process, or a proxy across
                // processes.
                mLoggerServer = ILoggerService.Stub.asInterface(iBinder);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {

            }
        }, BIND_AUTO_CREATE);

    }
}
