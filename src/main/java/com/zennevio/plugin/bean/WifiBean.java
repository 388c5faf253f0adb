/*
 * Plain holder of an SSID, a password and a frame type; sendWifiInfo reads the type to choose
 * which of the two values goes into its frame, 11 for the SSID, 12 for the password.
 */
package com.zennevio.plugin.bean;

/**
 * WIFI信息的bean
 */
public class WifiBean {
    private String SSID;
    private String password;
    /**
     * sendWifiInfo 的帧类型: 11 为SSID帧，12 为密码帧
     */
    private int type;

    public String getSSID() {
        return SSID;
    }

    public void setSSID(String SSID) {
        this.SSID = SSID;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
