/*
 * Pairs a service type with an optional Crm map. The constructor sets only the type, so crm stays
 * null until setCrm, and CapabilityManager then treats the service as having no CRM.
 */
package com.jalbetor.io.capability;

public class ServiceCapability {

    private ServiceType serviceName;
    private Crm crm;

    public ServiceCapability(ServiceType serviceType) {
        this.serviceName = serviceType;
    }

    public ServiceType getServiceName() {
        return serviceName;
    }

    public void setServiceName(ServiceType serviceName) {
        this.serviceName = serviceName;
    }

    public Crm getCrm() {
        return crm;
    }

    public void setCrm(Crm crm) {
        this.crm = crm;
    }
}
