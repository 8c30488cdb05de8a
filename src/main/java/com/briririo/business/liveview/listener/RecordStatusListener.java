/*
 * The two initMuxParam methods report the muxer setup. onStop pairs a success flag with a boxed
 * Long code.
 */
package com.briririo.business.liveview.listener;

/** Steps of recording the stream to a file. */
public interface RecordStatusListener {
    void onPreparing();

    void initMuxParamSuccess();

    void initMuxParamFail();

    void onRecord(long recordTime);

    void onStop(boolean success, Long code);

    void onQuit();
}
