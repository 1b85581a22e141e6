/*
 * Describes the device inside an ad request, with Gson writing each field under its snake_case
 * key. The fields are filled only through setters, as AdRequestGenerator.generateDevice does, and
 * the class has no getters to read them back.
 */
package com.fentavio.ads.data;

import com.google.gson.annotations.SerializedName;

public class Device {

    /**
     * In generateDevice, id receives Helper.getAdvertisingID and unique_id receives
     * Helper.generateUniqueID.
     */
    @SerializedName("id")
    private String id;

    @SerializedName("unique_id")
    private String uniqueID;

    @SerializedName("make")
    private String make;

    @SerializedName("model")
    private String model;

    @SerializedName("hardware_version")
    private String hardwareVersion;

    @SerializedName("connection_type")
    private String connectionType;

    @SerializedName("battery_state")
    private String batteryState;

    /**
     * Numeric fields are primitives, so an unset one still serializes as 0, whereas a default Gson
     * leaves out String fields that stay null.
     */
    @SerializedName("battery_level")
    private float batteryLevel;

    @SerializedName("locale")
    private String locale;

    @SerializedName("language")
    private String language;

    /**
     * Kept as long so byte counts beyond the int range, about 2.1 GB, still fit.
     */
    @SerializedName("storage_bytes_available")
    private long storageBytesAvailable;

    @SerializedName("timezone")
    private String timezone;

    @SerializedName("width")
    private int width;

    @SerializedName("height")
    private int height;

    @SerializedName("orientation")
    private String orientation;

    /**
     * Nested object with the OS name and version, built by generateOS.
     */
    @SerializedName("os")
    private OS os;

    /**
     * Each setter overwrites its field with no checks, so null or negative values pass through as
     * given.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    public void setBatteryState(String batteryState) {
        this.batteryState = batteryState;
    }

    public void setBatteryLevel(float batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setStorageBytesAvailable(long storageBytesAvailable) {
        this.storageBytesAvailable = storageBytesAvailable;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public void setOs(OS os) {
        this.os = os;
    }

    public void setUniqueID(String uniqueID) {
        this.uniqueID = uniqueID;
    }
}
