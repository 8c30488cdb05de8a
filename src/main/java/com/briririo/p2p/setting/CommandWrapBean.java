/*
 * Plain mutable holder for the two sets of P2P connection strings plus a security code. Every
 * field starts null and only changes through its setter. No setter validates, trims or copies
 * anything, so null or empty strings are stored as given.
 */
package com.briririo.p2p.setting;

/** The P2P identity of a camera (endpoint) and of the gateway it sits behind (master). */
public class CommandWrapBean {
    /**
     * Identity of the endpoint device; each string is read back exactly as it was set.
     */
    private String endpointDeviceId, endpointDevicePw, endpointDeviceMac, endpointDeviceModelCode, endpointDeviceVersion;
    /**
     * The same kinds of identity strings for the master, plus a masterDevicePid that has no
     * endpoint counterpart.
     */
    private String masterDeviceId, masterDevicePw, masterDeviceMac, masterDevicePid, masterDeviceModelCode, masterDeviceVersion;
    /**
     * Shared by the whole bean rather than tied to either device.
     */
    private String securityCode;

    public String getEndpointDeviceId() { return endpointDeviceId; }
    public void setEndpointDeviceId(String v) { endpointDeviceId = v; }
    public String getEndpointDevicePw() { return endpointDevicePw; }
    public void setEndpointDevicePw(String v) { endpointDevicePw = v; }
    public String getEndpointDeviceMac() { return endpointDeviceMac; }
    public void setEndpointDeviceMac(String v) { endpointDeviceMac = v; }
    public String getEndpointDeviceModelCode() { return endpointDeviceModelCode; }
    public void setEndpointDeviceModelCode(String v) { endpointDeviceModelCode = v; }
    public String getEndpointDeviceVersion() { return endpointDeviceVersion; }
    public void setEndpointDeviceVersion(String v) { endpointDeviceVersion = v; }
    public String getMasterDeviceId() { return masterDeviceId; }
    public void setMasterDeviceId(String v) { masterDeviceId = v; }
    public String getMasterDevicePw() { return masterDevicePw; }
    public void setMasterDevicePw(String v) { masterDevicePw = v; }
    public String getMasterDeviceMac() { return masterDeviceMac; }
    public void setMasterDeviceMac(String v) { masterDeviceMac = v; }
    public String getMasterDevicePid() { return masterDevicePid; }
    public void setMasterDevicePid(String v) { masterDevicePid = v; }
    public String getMasterDeviceModelCode() { return masterDeviceModelCode; }
    public void setMasterDeviceModelCode(String v) { masterDeviceModelCode = v; }
    public String getMasterDeviceVersion() { return masterDeviceVersion; }
    public void setMasterDeviceVersion(String v) { masterDeviceVersion = v; }
    public String getSecurityCode() { return securityCode; }
    public void setSecurityCode(String v) { securityCode = v; }
}
