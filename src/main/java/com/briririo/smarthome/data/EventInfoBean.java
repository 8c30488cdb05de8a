/*
 * Mutable record of one event message. Most fields are nullable, and each has a getter, a setter
 * and a place in toString. Boxed Integer fields keep an absent value as null, while the int and
 * long fields default to 0. No method validates or links fields, and each setter stores its
 * argument as given.
 */
package com.briririo.smarthome.data;

import com.briririo.smarthome.data.workmode.EventTagBean;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 事件消息信息
 */
public final class EventInfoBean {

    /**
     * 消息类型
     */
    @Nullable
    public String alarmType;

    /**
     * 消息二级类型
     */
    @Nullable
    public String alarmTypeCode;

    /**
     * 预计消息时间
     */
    public int expectTime;

    /**
     * 云端收藏状态
     */
    public int cloudFavorite;

    /**
     * 文件路径
     */
    @Nullable
    public String filePath;

    /**
     * 文件预览路径
     */
    @Nullable
    public String smallPath;

    /**
     * 局域网媒体流方式
     */
    public int streamUriFlag;

    /**
     * 事件tag
     */
    @Nullable
    public List<EventTagBean> tags;

    /**
     * 直播流地址
     */
    @Nullable
    public String fullStreamName;

    /**
     * 推荐播放方式
     */
    @Nullable
    public String playWay;

    /**
     * 本地播放状态
     */
    @Nullable
    public String playLocalStatus;

    /**
     * 云视频播放状态
     */
    @Nullable
    public String playCloudStatus;

    /**
     * 消息时间
     */
    @Nullable
    public String occurTime;

    /**
     * 文件是否读过
     */
    @Nullable
    public String readType;

    /**
     * 网关pid
     */
    @Nullable
    public String gatewayPid;

    /**
     * 设备名称
     */
    @Nullable
    public String deviceName;

    /**
     * A nullable string kept exactly as set; nothing in this class parses or checks it, and
     * toString prints it right after deviceName.
     */
    @Nullable
    public String dt;

    /**
     * Handled the same way as dt: a nullable string with no parsing, printed after dt in toString.
     */
    @Nullable
    public String tm;

    /**
     * Boxed so that an absent value stays null rather than 0; a caller that unboxes it, for
     * example into an int parameter, throws NullPointerException when it was never set.
     */
    @Nullable
    public Integer cloudChannelType;

    /**
     * Held apart from cloudHours; no method here reads both or keeps them consistent.
     */
    @Nullable
    public Integer cloudDays;

    @Nullable
    public Integer cloudHours;

    /**
     * cloudStatus and localStatus are nullable Integers, while playCloudStatus and playLocalStatus
     * are Strings; no code here maps one form to the other.
     */
    @Nullable
    public Integer cloudStatus;

    @Nullable
    public Integer localStatus;

    /**
     * Nullable, unlike expectTime, which is a primitive int and reads 0 when never set.
     */
    @Nullable
    public Integer durtTime;

    @Nullable
    public String faceName;

    @Nullable
    public String resultType;

    /**
     * Stored as given; no format check is made on it.
     */
    @Nullable
    public String eventSnapUrl;

    /**
     * A primitive int like cloudFavorite, so both read 0 until set, and no getter here treats 0
     * differently from any other value.
     */
    public int localFavorite;

    /**
     * A boxed Integer, so null means never set; toString prints it as null in that case.
     */
    @Nullable
    public Integer offset;

    /**
     * Kept beside alarmType and alarmTypeCode; setting one never changes the others.
     */
    @Nullable
    public String originalType;

    /**
     * devicePid, endpointPid, gatewayPid and pid are four independent strings; no method derives
     * one from another or checks that they match.
     */
    @Nullable
    public String devicePid;

    @Nullable
    public String endpointPid;

    @Nullable
    public String pid;

    /**
     * A primitive long with default 0, held apart from the string occurTime; nothing here converts
     * between them, so the two can disagree.
     */
    public long occurDate;

    @Nullable
    public final String getAlarmType() {
        return this.alarmType;
    }

    public final void setAlarmType(@Nullable String alarmType) {
        this.alarmType = alarmType;
    }

    @Nullable
    public final String getAlarmTypeCode() {
        return this.alarmTypeCode;
    }

    public final void setAlarmTypeCode(@Nullable String alarmTypeCode) {
        this.alarmTypeCode = alarmTypeCode;
    }

    /**
     * Returns 0 when never set, since the field is a primitive int.
     */
    public final int getExpectTime() {
        return this.expectTime;
    }

    public final void setExpectTime(int expectTime) {
        this.expectTime = expectTime;
    }

    public final int getCloudFavorite() {
        return this.cloudFavorite;
    }

    public final void setCloudFavorite(int cloudFavorite) {
        this.cloudFavorite = cloudFavorite;
    }

    @Nullable
    public final String getFilePath() {
        return this.filePath;
    }

    /**
     * filePath and smallPath are stored separately, and neither setter fills the other.
     */
    public final void setFilePath(@Nullable String filePath) {
        this.filePath = filePath;
    }

    @Nullable
    public final String getSmallPath() {
        return this.smallPath;
    }

    public final void setSmallPath(@Nullable String smallPath) {
        this.smallPath = smallPath;
    }

    /**
     * Returns 0 when never set; callers cannot tell that apart from a stored 0.
     */
    public final int getStreamUriFlag() {
        return this.streamUriFlag;
    }

    public final void setStreamUriFlag(int streamUriFlag) {
        this.streamUriFlag = streamUriFlag;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing entries through it changes
     * this bean's tags.
     */
    @Nullable
    public final List<EventTagBean> getTags() {
        return this.tags;
    }

    /**
     * Stores the caller's list reference, so later changes the caller makes to that list show up
     * here; null is kept as null.
     */
    public final void setTags(@Nullable List<EventTagBean> tags) {
        this.tags = tags;
    }

    @Nullable
    public final String getFullStreamName() {
        return this.fullStreamName;
    }

    public final void setFullStreamName(@Nullable String fullStreamName) {
        this.fullStreamName = fullStreamName;
    }

    @Nullable
    public final String getPlayWay() {
        return this.playWay;
    }

    public final void setPlayWay(@Nullable String playWay) {
        this.playWay = playWay;
    }

    @Nullable
    public final String getPlayLocalStatus() {
        return this.playLocalStatus;
    }

    public final void setPlayLocalStatus(@Nullable String playLocalStatus) {
        this.playLocalStatus = playLocalStatus;
    }

    @Nullable
    public final String getPlayCloudStatus() {
        return this.playCloudStatus;
    }

    public final void setPlayCloudStatus(@Nullable String playCloudStatus) {
        this.playCloudStatus = playCloudStatus;
    }

    /**
     * Returns the string exactly as set, with no parsing or relation to occurDate.
     */
    @Nullable
    public final String getOccurTime() {
        return this.occurTime;
    }

    public final void setOccurTime(@Nullable String occurTime) {
        this.occurTime = occurTime;
    }

    @Nullable
    public final String getReadType() {
        return this.readType;
    }

    public final void setReadType(@Nullable String readType) {
        this.readType = readType;
    }

    @Nullable
    public final String getGatewayPid() {
        return this.gatewayPid;
    }

    public final void setGatewayPid(@Nullable String gatewayPid) {
        this.gatewayPid = gatewayPid;
    }

    @Nullable
    public final String getDeviceName() {
        return this.deviceName;
    }

    public final void setDeviceName(@Nullable String deviceName) {
        this.deviceName = deviceName;
    }

    @Nullable
    public final String getDt() {
        return this.dt;
    }

    public final void setDt(@Nullable String dt) {
        this.dt = dt;
    }

    @Nullable
    public final String getTm() {
        return this.tm;
    }

    public final void setTm(@Nullable String tm) {
        this.tm = tm;
    }

    @Nullable
    public final Integer getCloudChannelType() {
        return this.cloudChannelType;
    }

    public final void setCloudChannelType(@Nullable Integer cloudChannelType) {
        this.cloudChannelType = cloudChannelType;
    }

    @Nullable
    public final Integer getCloudDays() {
        return this.cloudDays;
    }

    public final void setCloudDays(@Nullable Integer cloudDays) {
        this.cloudDays = cloudDays;
    }

    @Nullable
    public final Integer getCloudHours() {
        return this.cloudHours;
    }

    public final void setCloudHours(@Nullable Integer cloudHours) {
        this.cloudHours = cloudHours;
    }

    @Nullable
    public final Integer getCloudStatus() {
        return this.cloudStatus;
    }

    public final void setCloudStatus(@Nullable Integer cloudStatus) {
        this.cloudStatus = cloudStatus;
    }

    @Nullable
    public final Integer getLocalStatus() {
        return this.localStatus;
    }

    public final void setLocalStatus(@Nullable Integer localStatus) {
        this.localStatus = localStatus;
    }

    @Nullable
    public final Integer getDurtTime() {
        return this.durtTime;
    }

    public final void setDurtTime(@Nullable Integer durtTime) {
        this.durtTime = durtTime;
    }

    @Nullable
    public final String getFaceName() {
        return this.faceName;
    }

    public final void setFaceName(@Nullable String faceName) {
        this.faceName = faceName;
    }

    @Nullable
    public final String getResultType() {
        return this.resultType;
    }

    public final void setResultType(@Nullable String resultType) {
        this.resultType = resultType;
    }

    @Nullable
    public final String getEventSnapUrl() {
        return this.eventSnapUrl;
    }

    public final void setEventSnapUrl(@Nullable String eventSnapUrl) {
        this.eventSnapUrl = eventSnapUrl;
    }

    public final int getLocalFavorite() {
        return this.localFavorite;
    }

    public final void setLocalFavorite(int localFavorite) {
        this.localFavorite = localFavorite;
    }

    @Nullable
    public final Integer getOffset() {
        return this.offset;
    }

    public final void setOffset(@Nullable Integer offset) {
        this.offset = offset;
    }

    @Nullable
    public final String getOriginalType() {
        return this.originalType;
    }

    public final void setOriginalType(@Nullable String originalType) {
        this.originalType = originalType;
    }

    @Nullable
    public final String getDevicePid() {
        return this.devicePid;
    }

    public final void setDevicePid(@Nullable String devicePid) {
        this.devicePid = devicePid;
    }

    @Nullable
    public final String getEndpointPid() {
        return this.endpointPid;
    }

    public final void setEndpointPid(@Nullable String endpointPid) {
        this.endpointPid = endpointPid;
    }

    @Nullable
    public final String getPid() {
        return this.pid;
    }

    public final void setPid(@Nullable String pid) {
        this.pid = pid;
    }

    /**
     * Returns 0 when never set; callers cannot tell that apart from a stored 0.
     */
    public final long getOccurDate() {
        return this.occurDate;
    }

    /**
     * No range check is made; negative values are stored as given.
     */
    public final void setOccurDate(long occurDate) {
        this.occurDate = occurDate;
    }

    @NotNull
    @Override
    public String toString() {
        // Prints all 34 fields in an order unlike the declarations, without quoting strings. Null
        // references print as the word null, and tags goes through List.toString, so each
        // EventTagBean appears by its own toString.
        return "EventInfoBean(deviceName=" + this.deviceName + ", dt=" + this.dt + ", tm=" + this.tm + ", alarmType=" + this.alarmType + ", alarmTypeCode=" + this.alarmTypeCode + ", originalType=" + this.originalType + ", filePath=" + this.filePath + ", smallPath=" + this.smallPath + ", occurTime=" + this.occurTime + ", expectTime=" + this.expectTime + ", offset=" + this.offset + ", devicePid=" + this.devicePid + ", endpointPid=" + this.endpointPid + ", gatewayPid=" + this.gatewayPid + ", pid=" + this.pid + ", occurDate=" + this.occurDate + ", readType=" + this.readType + ", durtTime=" + this.durtTime + ", resultType=" + this.resultType + ", faceName=" + this.faceName + ", eventSnapUrl=" + this.eventSnapUrl + ", cloudFavorite=" + this.cloudFavorite + ", localFavorite=" + this.localFavorite + ", localStatus=" + this.localStatus + ", cloudStatus=" + this.cloudStatus + ", cloudDays=" + this.cloudDays + ", cloudHours=" + this.cloudHours + ", streamUriFlag=" + this.streamUriFlag + ", tags=" + this.tags + ", fullStreamName=" + this.fullStreamName + ", playWay=" + this.playWay + ", playLocalStatus=" + this.playLocalStatus + ", playCloudStatus=" + this.playCloudStatus + ", cloudChannelType=" + this.cloudChannelType + ')';
    }
}
