/*
 * Holds one encoded command and sends it when executed. execute passes the command type and buffer
 * to the P2P wrapper, and handleResponse turns the wrapper's reply into a decoded object or a
 * failure code for the callback. cancel does nothing, and isExecuted and isCanceled always return
 * false.
 */
package com.briririo.p2p.communication;

import com.briririo.common.LibApplication;
import com.briririo.p2p.communication.bean.RawCmdDataByteArray;
import com.briririo.p2p.tutk.BaseP2pWrapper;
import com.briririo.p2p.tutk.command.CommandResponseBean;
import com.vise.log.ViseLog;

import java.lang.reflect.Type;
import java.util.Arrays;

public class RealBriririoCall<T> implements BriririoCall<T> {
    /**
     * The response type taken from the interface method, which is cast to Class when a reply
     * arrives.
     */
    public final Type adapterType;
    public final BaseP2pWrapper baseP2pWrapper;
    public final int mCommandType;
    public final byte[] mRequestBuffer;


    public RealBriririoCall(byte[] argObjs, int cmd, BaseP2pWrapper wrapper, Type adapterType) {
        mRequestBuffer = argObjs;
        mCommandType = cmd;
        baseP2pWrapper = wrapper;
        this.adapterType = adapterType;


    }

    @Override
    public void execute(BriririoCmdCallback<T> cb) {

        baseP2pWrapper.sendCommand(mCommandType, mRequestBuffer, mRequestBuffer.length, commandResponseBean -> handleResponse(cb, commandResponseBean));
    }

    /**
     * Returns null on every path to satisfy the wrapper's callback type, and the real outcome goes
     * to cb.
     */
    private Object handleResponse(BriririoCmdCallback<T> cb, CommandResponseBean commandResponseBean) {
        if (null != commandResponseBean && null != commandResponseBean.getBufferData()) {
            // A status of 0 or more counts as success, and a negative status is passed straight to
            // onFailure.
            if (commandResponseBean.getStatus() >= 0) {
                Class adapterClass = ((Class) adapterType);
                // When the response type is RawCmdDataByteArray, decoding is skipped and the raw
                // reply bytes are handed over.
                if (adapterClass == RawCmdDataByteArray.class) {
                    if (null != LibApplication.getInstance()) {
                        LibApplication.getInstance().logToPannel(commandResponseBean.getCommandType() + ":" + Arrays.toString(commandResponseBean.getBufferData()));

                    }
                    RawCmdDataByteArray byteArray = new RawCmdDataByteArray(commandResponseBean.getBufferData());

                    cb.onResponse((T) byteArray);
                    return null;
                } else {
                    try {
                        // Any exception from decoding or logging, including a null result reaching
                        // toString, is caught and reported as -99.
                        Object obj = BufferConverter.getObject(commandResponseBean.getBufferData(), adapterClass);
                        ViseLog.d(obj);
                        if (null != LibApplication.getInstance()) {
                            LibApplication.getInstance().logToPannel(commandResponseBean.getCommandType() + ":" + obj.toString());

                        }
                        cb.onResponse((T) obj);
                        return null;
                    } catch (Exception e) {
                        ViseLog.e(e.getMessage());
                        cb.onFailure(-99);
                        return null;

                    }
                }
            } else {
                cb.onFailure(commandResponseBean.getStatus());
                return null;
            }
        }
        // A missing reply or missing buffer also fails: the reply's status is reported if there is
        // a reply, otherwise -99.
        cb.onFailure(null != commandResponseBean ? commandResponseBean.getStatus() : -99);
        return null;
    }


    @Override
    public void cancel() {

    }

    @Override
    public boolean isExecuted() {
        return false;
    }

    @Override
    public boolean isCanceled() {
        return false;
    }
}
