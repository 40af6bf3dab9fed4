/*
 * A server model for a user, holding name fields and lists of services and devices. The
 * organization id starts at a sentinel that hasOrganization checks. Helpers build a display name,
 * find a service by name case-insensitively, and sort the services by name.
 */
package com.jalbetor.io.model;

import java.util.Collections;
import java.util.List;

/**
 * User server model
 */
public class User {
    /**
     * -1 marks that no organization is set; hasOrganization compares against it.
     */
    private static final int DEFAULT_VALUE = -1;
    public long userId;
    private long organizationId = DEFAULT_VALUE;
    public long totalSessions;
    public String username;
    public String firstName;
    public String lastName;
    public String email;
    public List<Service> services;
    public List<Device> devices;

    /**
     * For example, "Ana" and "Lee" give "Ana Lee". Only a last name gives "Lee" with no leading
     * space, and both null gives "".
     */
    public String getFullName() {
        StringBuilder fullName = new StringBuilder();
        if (firstName != null) {
            fullName.append(firstName);
        }

        if (lastName != null && lastName.length() > 0) {
            if (fullName.length() > 0) {
                fullName.append(' ');
            }

            fullName.append(lastName);
        }
        return fullName.toString();
    }

    /**
     * Returns the first case-insensitive match, or null when services is null or nothing matches.
     * An entry with a null serviceName throws NullPointerException.
     */
    public Service getService(String name) {
        if (services != null) {
            for (Service service : services) {
                if (service.serviceName.equalsIgnoreCase(name)) {
                    return service;
                }
            }
        }

        return null;
    }

    /**
     * Sorts the stored list in place using Service.compareTo, so every holder of the list sees the
     * new order. A null list is returned as null.
     */
    public List<Service> getAlphabeticallySortedServices() {
        if (services != null) {
            Collections.sort(services);
        }
        return services;
    }

    public long getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(long organizationId) {
        this.organizationId = organizationId;
    }

    public boolean hasOrganization() {
        return organizationId != DEFAULT_VALUE;
    }
}
