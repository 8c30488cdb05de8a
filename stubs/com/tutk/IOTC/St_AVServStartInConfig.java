// Stand-in for the TUTK P2P SDK AV server start settings (com.tutk.IOTC, native, not served).
package com.tutk.IOTC;

public class St_AVServStartInConfig {
    public int iotc_session_id;
    public int iotc_channel_id;
    public int timeout_sec;
    public int server_type;
    public int resend;
    public int security_mode;
    public Object password_auth, token_auth, token_request, token_delete, identity_array_request,
            ability_request, change_password_request;

    public void setIotc_session_id(int v) { iotc_session_id = v; }
    public void setIotc_channel_id(int v) { iotc_channel_id = v; }
    public void setTimeout_sec(int v) { timeout_sec = v; }
    public void setServer_type(int v) { server_type = v; }
    public void setResend(int v) { resend = v; }
    public void setSecurity_mode(int v) { security_mode = v; }
    public void setPassword_auth(Object v) { password_auth = v; }
    public void setToken_auth(Object v) { token_auth = v; }
    public void setToken_request(Object v) { token_request = v; }
    public void setToken_delete(Object v) { token_delete = v; }
    public void setIdentity_array_request(Object v) { identity_array_request = v; }
    public void setAbility_request(Object v) { ability_request = v; }
    public void setChange_password_request(Object v) { change_password_request = v; }
}
