/*
 * Notification kinds; CapabilityManager reports their names as strings for analytics.
 */
package com.jalbetor.io.capability;

import java.io.Serializable;

public enum NotificationType implements Serializable {
    call, event, sms
}
