package com.briririo.smarthome.data;

import com.briririo.smarthome.data.workmode.EventTagBean;

import java.util.List;

import app.annotations2.h_2;
import app.annotations2.i_2;

/**
 * 事件消息信息
 */
public final class EventInfoBean {

    /**
     * 消息类型
     */
    @i_2
    public String alarmType;

    /**
     * 消息二级类型
     */
    @i_2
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
    @i_2
    public String filePath;

    /**
     * 文件预览路径
     */
    @i_2
    public String smallPath;

    /**
     * 局域网媒体流方式
     */
    public int streamUriFlag;

    /**
     * 事件tag
     */
    @i_2
    public List<EventTagBean> tags;

    /**
     * 直播流地址
     */
    @i_2
    public String fullStreamName;

    /**
     * 推荐播放方式
     */
    @i_2
    public String playWay;

    /**
     * 本地播放状态
     */
    @i_2
    public String playLocalStatus;

    /**
     * 云视频播放状态
     */
    @i_2
    public String playCloudStatus;

    /**
     * 消息时间
     */
    @i_2
    public String occurTime;

    /**
     * 文件是否读过
     */
    @i_2
    public String readType;

    /**
     * 网关pid
     */
    @i_2
    public String gatewayPid;

    /**
     * 设备名称
     */
    @i_2
    public String deviceName;

    @i_2
    public String dt;

    @i_2
    public String tm;

    /**
     * From here on, numeric fields are boxed and start null. expectTime, cloudFavorite,
     * streamUriFlag and localFavorite are primitives that start at 0 instead.
     */
    @i_2
    public Integer cloudChannelType;

    @i_2
    public Integer cloudDays;

    @i_2
    public Integer cloudHours;

    @i_2
    public Integer cloudStatus;

    @i_2
    public Integer localStatus;

    /**
     * A null duration means none was set. Unboxing it without a check throws NullPointerException.
     */
    @i_2
    public Integer durtTime;

    @i_2
    public String faceName;

    @i_2
    public String resultType;

    @i_2
    public String eventSnapUrl;

    /**
     * Local and cloud favorite flags are stored separately, and neither setter touches the other.
     */
    public int localFavorite;

    /**
     * A null offset means not set, which is distinct from an offset of 0.
     */
    @i_2
    public Integer offset;

    @i_2
    public String originalType;

    @i_2
    public String devicePid;

    @i_2
    public String endpointPid;

    @i_2
    public String pid;

    /**
     * occurDate is a primitive long that reads 0 when unset. occurTime holds the time as a string,
     * and nothing here keeps the two in step.
     */
    public long occurDate;

    /**
     * All accessors below are plain field access with no validation or conversion.
     */
    @i_2
    public final String getAlarmType() {
        return this.alarmType;
    }

    public final void setAlarmType(@i_2 String alarmType) {
        this.alarmType = alarmType;
    }

    @i_2
    public final String getAlarmTypeCode() {
        return this.alarmTypeCode;
    }

    public final void setAlarmTypeCode(@i_2 String alarmTypeCode) {
        this.alarmTypeCode = alarmTypeCode;
    }

    /**
     * A primitive int, so an expected time of 0 cannot be told apart from one that was never set.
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

    @i_2
    public final String getFilePath() {
        return this.filePath;
    }

    public final void setFilePath(@i_2 String filePath) {
        this.filePath = filePath;
    }

    @i_2
    public final String getSmallPath() {
        return this.smallPath;
    }

    public final void setSmallPath(@i_2 String smallPath) {
        this.smallPath = smallPath;
    }

    public final int getStreamUriFlag() {
        return this.streamUriFlag;
    }

    public final void setStreamUriFlag(int streamUriFlag) {
        this.streamUriFlag = streamUriFlag;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in this bean.
     */
    @i_2
    public final List<EventTagBean> getTags() {
        return this.tags;
    }

    /**
     * Keeps the caller's list without copying, so later changes by the caller show up here.
     */
    public final void setTags(@i_2 List<EventTagBean> tags) {
        this.tags = tags;
    }

    @i_2
    public final String getFullStreamName() {
        return this.fullStreamName;
    }

    public final void setFullStreamName(@i_2 String fullStreamName) {
        this.fullStreamName = fullStreamName;
    }

    @i_2
    public final String getPlayWay() {
        return this.playWay;
    }

    public final void setPlayWay(@i_2 String playWay) {
        this.playWay = playWay;
    }

    @i_2
    public final String getPlayLocalStatus() {
        return this.playLocalStatus;
    }

    public final void setPlayLocalStatus(@i_2 String playLocalStatus) {
        this.playLocalStatus = playLocalStatus;
    }

    @i_2
    public final String getPlayCloudStatus() {
        return this.playCloudStatus;
    }

    public final void setPlayCloudStatus(@i_2 String playCloudStatus) {
        this.playCloudStatus = playCloudStatus;
    }

    @i_2
    public final String getOccurTime() {
        return this.occurTime;
    }

    public final void setOccurTime(@i_2 String occurTime) {
        this.occurTime = occurTime;
    }

    @i_2
    public final String getReadType() {
        return this.readType;
    }

    public final void setReadType(@i_2 String readType) {
        this.readType = readType;
    }

    @i_2
    public final String getGatewayPid() {
        return this.gatewayPid;
    }

    public final void setGatewayPid(@i_2 String gatewayPid) {
        this.gatewayPid = gatewayPid;
    }

    @i_2
    public final String getDeviceName() {
        return this.deviceName;
    }

    public final void setDeviceName(@i_2 String deviceName) {
        this.deviceName = deviceName;
    }

    @i_2
    public final String getDt() {
        return this.dt;
    }

    public final void setDt(@i_2 String dt) {
        this.dt = dt;
    }

    @i_2
    public final String getTm() {
        return this.tm;
    }

    public final void setTm(@i_2 String tm) {
        this.tm = tm;
    }

    @i_2
    public final Integer getCloudChannelType() {
        return this.cloudChannelType;
    }

    public final void setCloudChannelType(@i_2 Integer cloudChannelType) {
        this.cloudChannelType = cloudChannelType;
    }

    @i_2
    public final Integer getCloudDays() {
        return this.cloudDays;
    }

    public final void setCloudDays(@i_2 Integer cloudDays) {
        this.cloudDays = cloudDays;
    }

    @i_2
    public final Integer getCloudHours() {
        return this.cloudHours;
    }

    public final void setCloudHours(@i_2 Integer cloudHours) {
        this.cloudHours = cloudHours;
    }

    @i_2
    public final Integer getCloudStatus() {
        return this.cloudStatus;
    }

    public final void setCloudStatus(@i_2 Integer cloudStatus) {
        this.cloudStatus = cloudStatus;
    }

    @i_2
    public final Integer getLocalStatus() {
        return this.localStatus;
    }

    public final void setLocalStatus(@i_2 Integer localStatus) {
        this.localStatus = localStatus;
    }

    @i_2
    public final Integer getDurtTime() {
        return this.durtTime;
    }

    public final void setDurtTime(@i_2 Integer durtTime) {
        this.durtTime = durtTime;
    }

    @i_2
    public final String getFaceName() {
        return this.faceName;
    }

    public final void setFaceName(@i_2 String faceName) {
        this.faceName = faceName;
    }

    @i_2
    public final String getResultType() {
        return this.resultType;
    }

    public final void setResultType(@i_2 String resultType) {
        this.resultType = resultType;
    }

    @i_2
    public final String getEventSnapUrl() {
        return this.eventSnapUrl;
    }

    public final void setEventSnapUrl(@i_2 String eventSnapUrl) {
        this.eventSnapUrl = eventSnapUrl;
    }

    public final int getLocalFavorite() {
        return this.localFavorite;
    }

    public final void setLocalFavorite(int localFavorite) {
        this.localFavorite = localFavorite;
    }

    @i_2
    public final Integer getOffset() {
        return this.offset;
    }

    public final void setOffset(@i_2 Integer offset) {
        this.offset = offset;
    }

    @i_2
    public final String getOriginalType() {
        return this.originalType;
    }

    public final void setOriginalType(@i_2 String originalType) {
        this.originalType = originalType;
    }

    @i_2
    public final String getDevicePid() {
        return this.devicePid;
    }

    public final void setDevicePid(@i_2 String devicePid) {
        this.devicePid = devicePid;
    }

    @i_2
    public final String getEndpointPid() {
        return this.endpointPid;
    }

    public final void setEndpointPid(@i_2 String endpointPid) {
        this.endpointPid = endpointPid;
    }

    @i_2
    public final String getPid() {
        return this.pid;
    }

    public final void setPid(@i_2 String pid) {
        this.pid = pid;
    }

    /**
     * Returns 0 for an event whose date was never set.
     */
    public final long getOccurDate() {
        return this.occurDate;
    }

    public final void setOccurDate(long occurDate) {
        this.occurDate = occurDate;
    }

    @h_2
    @Override
    public String toString() {
        // Fields are listed in a different order from their declarations. Each null prints as
        // "null", and tags prints through the list's own toString. A new field is not shown until
        // it is added here.
        return "EventInfoBean(deviceName=" + this.deviceName + ", dt=" + this.dt + ", tm=" + this.tm + ", alarmType=" + this.alarmType + ", alarmTypeCode=" + this.alarmTypeCode + ", originalType=" + this.originalType + ", filePath=" + this.filePath + ", smallPath=" + this.smallPath + ", occurTime=" + this.occurTime + ", expectTime=" + this.expectTime + ", offset=" + this.offset + ", devicePid=" + this.devicePid + ", endpointPid=" + this.endpointPid + ", gatewayPid=" + this.gatewayPid + ", pid=" + this.pid + ", occurDate=" + this.occurDate + ", readType=" + this.readType + ", durtTime=" + this.durtTime + ", resultType=" + this.resultType + ", faceName=" + this.faceName + ", eventSnapUrl=" + this.eventSnapUrl + ", cloudFavorite=" + this.cloudFavorite + ", localFavorite=" + this.localFavorite + ", localStatus=" + this.localStatus + ", cloudStatus=" + this.cloudStatus + ", cloudDays=" + this.cloudDays + ", cloudHours=" + this.cloudHours + ", streamUriFlag=" + this.streamUriFlag + ", tags=" + this.tags + ", fullStreamName=" + this.fullStreamName + ", playWay=" + this.playWay + ", playLocalStatus=" + this.playLocalStatus + ", playCloudStatus=" + this.playCloudStatus + ", cloudChannelType=" + this.cloudChannelType + ')';
    }
}
