/*
 * Fields start at Java's 0, so -1 appears only where whoever fills the bean writes it.
 */
package com.briririo.business.liveview.bean;

/** The device's health report; -1 where the device does not report a value. */
public class DeviceHealthAssessmentBean {
    public short signal;
    public byte power;
    public byte autoTracking;
    public byte faceRecognition;
    public byte humanoidRecognition;
}
