/*
 * A greenDAO entity bean. WiFiDevDao reads each field through these getters into columns 0 to 7 of
 * WIFI_DEV, and writes them back through the setters. Adding, removing or reordering a field
 * therefore means changing the Property list, the CREATE TABLE text, bindValues and readEntity
 * there, all in the same position. The @Expose marks put the same fields into the form that
 * HttpModel describes.
 */
package com.velvinix.model.http;

import com.google.gson.annotations.Expose;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A WiFi gateway: a row of WIFI_DEV keyed by its MAC (upper-case hex, no separators) in LAN
 * login, and the form of /api/device/wifi/* in cloud login. The credentials of HttpModel are not
 * stored.
 */
@Entity(nameInDb = "WIFI_DEV")
public class WiFiDev extends HttpModel implements Cloneable {
    @Expose
    private String deviceName;
    /**
     * Primary key: getKey and hasKey in WiFiDevDao read it, and its column is NOT NULL, so it must
     * be set before the entity is inserted.
     */
    @Id
    @Expose
    private String macAddress;
    @Expose
    private String deviceType;
    @Expose
    private String imageName;
    /**
     * Stored in a NOT NULL INTEGER column, and read back without a null check. An unset value is
     * saved as 0.
     */
    @Expose
    private int orderNumber;
    @Expose
    private String authCode;
    @Expose
    private long lastOperation;
    @Expose
    private String fmversion;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public long getLastOperation() {
        return lastOperation;
    }

    public void setLastOperation(long lastOperation) {
        this.lastOperation = lastOperation;
    }

    public String getFmversion() {
        return fmversion;
    }

    public void setFmversion(String fmversion) {
        this.fmversion = fmversion;
    }

    /**
     * Object.clone gives a field-by-field copy, and Cloneable keeps it from throwing. All fields
     * are Strings or primitives, so a setter on the copy leaves the original unchanged.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
