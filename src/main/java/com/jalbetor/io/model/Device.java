/*
 * A server device record whose equals and hashCode depend only on deviceId, so two records with
 * the same id match even if their other fields differ.
 */
package com.jalbetor.io.model;

/**
 * Server registered device information
 */
public class Device {
    public long deviceId;
    public String deviceType;
    public String clientId;
    public String name;
    public String model;

    /**
     * messaging
     */
    public String pushToken;
    public boolean pushEnabled;

    public String itemType;

    @Override
    public boolean equals(Object o) {
        boolean result;
        if (this == o) {
            result = true;
        } else if (!(o instanceof Device)) {
            result = false;
        } else {
            Device device = (Device) o;
            result = deviceId == device.deviceId;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // XORs the high 32 bits into the low ones, the same as Long.hashCode. For example,
        // (1L<<32)|1 hashes to 0.
        return (int) (deviceId ^ (deviceId >>> 32));
    }
}
