/*
 * Describes how one external service is shown to the user: an id, a display name, a percent, icons
 * for the enabled and disabled states, a sort order and a persistent flag, plus the Service record
 * and Crm it is bound to. The nested Builder collects these values through chained setters, and
 * build() copies them into a new ServicePresenterImplementation. A presenter is therefore
 * configured once and then read through the interface. Service and Crm are the only values the
 * interface lets callers change afterwards. Presenters compare by order, so sorting a list puts
 * lower order values first.
 */
package com.jalbetor.io.capability.presenter;

import com.jalbetor.io.capability.Crm;
import com.jalbetor.io.model.Service;

public interface ServicePresenter extends Comparable<ServicePresenter>
{
    //<editor-fold desc="Getters">

    public String getSanitizeId();

    public String getHumanName();

    public int getPercent();

    public int getEnabledResourceId();

    public int getDisabledResourceId();

    public int getOrder();

    public boolean isPersistent();

    /**
     * The implementation creates an inactive Service named after the sanitize id when none was
     * set, so there this never returns null.
     */
    public Service getService();

    public Crm getCrm();
    //</editor-fold>

    //<editor-fold desc="Setter">
    public void setService(Service service);

    /**
     * Lets a caller attach the Crm after construction, since the factory leaves it unset.
     */
    public void setCrm(Crm crm);
    //</editor-fold>


    public static class Builder
    {
        private String sanitizeId;

        private String humanName;

        private int enabledResourceId;

        private int disabledResourceId;

        private int percent;

        private int order;

        private boolean isNative;

        private boolean persistent;

        private Service service;

        private Crm crm;

        public Builder setSanitizeId(String sanitizeId)
        {
            this.sanitizeId = sanitizeId;
            return this;
        }

        public Builder setHumanName(String humanName)
        {
            this.humanName = humanName;
            return this;
        }

        public Builder setPercent(int percent)
        {
            this.percent = percent;
            return this;
        }

        public Builder setEnabledResourceId(int enabledResourceId)
        {
            this.enabledResourceId = enabledResourceId;
            return this;
        }

        public Builder setDisabledResourceId(int disabledResourceId)
        {
            this.disabledResourceId = disabledResourceId;
            return this;
        }

        public Builder setPersistent(boolean persistent)
        {
            this.persistent = persistent;
            return this;
        }

        public Builder setNative(boolean isNative)
        {
            this.isNative = isNative;
            return this;
        }

        public Builder setService(Service service)
        {
            this.service = service;
            return this;
        }

        public Builder setOrder(int order)
        {
            this.order = order;
            return this;
        }

        public Builder setCrm(Crm crm)
        {
            this.crm = crm;
            return this;
        }

        /**
         * Each call creates a new object from the builder's current values, so one builder can
         * produce several presenters. Values never set keep Java defaults: null, 0 or false.
         */
        public ServicePresenter build()
        {
            ServicePresenterImplementation servicePresenter = new ServicePresenterImplementation();

            servicePresenter.setCrm(this.crm);
            servicePresenter.setDisabledResourceId(this.disabledResourceId);
            servicePresenter.setEnabledResourceId(this.enabledResourceId);
            servicePresenter.setHumanName(this.humanName);
            servicePresenter.setNative(this.isNative);
            servicePresenter.setPersistent(this.persistent);
            servicePresenter.setSanitizeId(this.sanitizeId);
            servicePresenter.setOrder(this.order);
            servicePresenter.setService(this.service);
            servicePresenter.setPercent(this.percent);

            return servicePresenter;
        }
    }
}
