/*
 * Mutable holder of audio codec parameters. It defaults to a bit rate of 128000, a sample rate of
 * 48000 and a channel format of 1, and both boolean flags stay false until set.
 */
package com.briririo.p2p.tutk.audio.bean;

/**
 * 音频编解码所需数据
 */
public final class AudioCodecSpec {

    /**
     * No constructor sets this, so it stays false until set16BitSampleFormat or a direct field
     * write changes it.
     */
    public boolean is16BitSampleFormat;//是否为16bit采样
    public boolean isStereo;//是否为立体声
    public int audioBitRate = 128000;//128kps的码率
    public int audioSampleRate = 48000;//采样率
    /**
     * Kept independently of isStereo: setStereo does not touch this value, so a caller changing
     * one must set the other itself if both are read.
     */
    public int audioChannelFormat = 1;//默认单通道

    public AudioCodecSpec() {

    }

    public final int getAudioBitRate() {
        return audioBitRate;
    }

    public final void setAudioBitRate(int audioBitRate) {
        this.audioBitRate = audioBitRate;
    }

    public final int getAudioSampleRate() {
        return audioSampleRate;
    }

    public final void setAudioSampleRate(int audioSampleRate) {
        this.audioSampleRate = audioSampleRate;
    }

    public final boolean isStereo() {
        return isStereo;
    }

    public final void setStereo(boolean isStereo) {
        this.isStereo = isStereo;
    }

    public final int getAudioChannelFormat() {
        return audioChannelFormat;
    }

    public final void setAudioChannelFormat(int audioChannelFormat) {
        this.audioChannelFormat = audioChannelFormat;
    }

    public final boolean is16BitSampleFormat() {
        return is16BitSampleFormat;
    }

    public final void set16BitSampleFormat(boolean is16BitSampleFormat) {
        this.is16BitSampleFormat = is16BitSampleFormat;
    }
}
