/*
 * A server model for a linked service account. equals and hashCode use only serviceId, while
 * compareTo orders by serviceName, so two services with equal ids can sort apart, and a sorted set
 * treats two services with the same name as duplicates.
 */
package com.jalbetor.io.model;

import com.google.common.collect.ComparisonChain;

/**
 * Service server model
 */
public class Service implements Comparable<Service> {
    public long serviceId;
    public String serviceName;
    public String token;
    public String serviceUserId;

    public boolean active;
    public boolean valid;
    public long expired;

    public String vanityName;
    public String fullName;

    public Service() {
    }

    public Service(String serviceName, String token) {
        this.serviceName = serviceName;
        this.token = token;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * Any non-zero expired value counts as expired.
     */
    public boolean isExpired() {
        return expired != 0;
    }

    @Override
    public boolean equals(Object o) {
        boolean result;
        if (this == o) {
            result = true;
        } else if (!(o instanceof Service)) {
            result = false;
        } else {
            Service service = (Service) o;
            result = serviceId == service.serviceId;
        }
        return result;
    }

    @Override
    public int hashCode() {
        return (int) (serviceId ^ (serviceId >>> 32));
    }

    @Override
    public int compareTo(Service service) {
        // Compares names with their natural String order. A null serviceName on this object throws
        // NullPointerException.
        return ComparisonChain.start()
                .compare(serviceName, service.serviceName)
                .result();
    }
}
