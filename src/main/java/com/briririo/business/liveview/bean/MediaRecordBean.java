/*
 * recordStatus starts at 0, while the boxed mediaMuxer and recordTime start as null until set.
 */
package com.briririo.business.liveview.bean;

/** One recording of the stream to a file: its state, cache file, muxer handle and times. */
public class MediaRecordBean {
    public Long recordStatus = 0L;
    public String cachePath;
    public Long mediaMuxer;
    public Long recordTime;
    public long frameTimeInMills;
}
