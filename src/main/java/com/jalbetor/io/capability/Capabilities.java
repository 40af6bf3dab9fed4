/*
 * Holds capability data: notification kinds, per-service capabilities and a virality setting, each
 * filled through a setter after the no-argument constructor. Reading services replaces a null
 * array with a fixed default list of five social services and stores it, so later reads return
 * that same array.
 */
package com.jalbetor.io.capability;

public class Capabilities {

    private NotificationType[] notifications;
    private ServiceCapability[] services;
    private Virality virality;

    public Capabilities() {
    }

    /**
     * Stores the caller's array itself, so later changes to that array show through the getter.
     */
    public void setNotifications(NotificationType[] notifications) {
        this.notifications = notifications;
    }

    public void setServices(ServiceCapability[] services) {
        this.services = services;
    }

    public void setVirality(Virality virality) {
        this.virality = virality;
    }

    public NotificationType[] getNotifications() {
        return notifications;
    }

    public ServiceCapability[] getServices() {

        //Sessions without stored services fall back to the default set
        if (this.services == null){
            // The default is stored rather than only returned, so repeated reads share one array,
            // and setServices(null) brings back the defaults on the next read.
            this.services = oldUsers();
        }

        return services;
    }

    public Virality getVirality() {
        return virality;
    }

    /**
     * Default services used when none are stored.
     */
    private ServiceCapability[] oldUsers(){
        // CapabilityManager walks this array in order, so the order here is the order of its
        // unsorted presenter lists; none of these entries has a Crm.
        ServiceCapability[] servicesDefault = {
                        new ServiceCapability(ServiceType.facebook),
                        new ServiceCapability(ServiceType.twitter),
                        new ServiceCapability(ServiceType.linkedin),
                        new ServiceCapability(ServiceType.google),
                        new ServiceCapability(ServiceType.googlePlus)
        };

        return servicesDefault;
    }
}
