/*
 * A plain mutable implementation of ServicePresenter that the Builder fills through its setters.
 * Identity rests on sanitizeId alone: equals and hashCode ignore every other field, so two
 * presenters with the same id behave as one key in sets and maps even when their order or icons
 * differ. Ordering is separate and uses only the order field. getService creates a Service record
 * the first time it is read.
 */
package com.jalbetor.io.capability.presenter;

import com.jalbetor.io.capability.Crm;
import com.jalbetor.io.model.Service;

public class ServicePresenterImplementation implements ServicePresenter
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

    @Override
    public Service getService()
    {
        // Creates an inactive Service named by sanitizeId the first time it is read, and later
        // reads return that same instance. Calling setService(null) makes the next read create a
        // new one.
        if (service == null)
        {
            service = new Service();
            service.serviceName = this.sanitizeId;
            service.active = false;
        }

        return service;
    }

    @Override
    public String getSanitizeId()
    {
        return sanitizeId;
    }

    @Override
    public String getHumanName()
    {
        return humanName;
    }

    @Override
    public int getPercent()
    {
        return percent;
    }

    @Override
    public int getEnabledResourceId()
    {
        return enabledResourceId;
    }

    @Override
    public int getDisabledResourceId()
    {
        return disabledResourceId;
    }

    @Override
    public int getOrder()
    {
        return order;
    }

    public void setOrder(int order)
    {
        this.order = order;
    }

    @Override
    public boolean isPersistent()
    {
        return persistent;
    }

    @Override
    public void setService(Service service)
    {
        this.service = service;
    }

    @Override
    public Crm getCrm()
    {
        return crm;
    }

    @Override
    public void setCrm(Crm crm)
    {
        this.crm = crm;
    }

    public void setSanitizeId(String sanitizeId)
    {
        this.sanitizeId = sanitizeId;
    }

    public void setHumanName(String humanName)
    {
        this.humanName = humanName;
    }

    public void setPercent(int percent)
    {
        this.percent = percent;
    }

    public void setEnabledResourceId(int enabledResourceId)
    {
        this.enabledResourceId = enabledResourceId;
    }

    public void setDisabledResourceId(int disabledResourceId)
    {
        this.disabledResourceId = disabledResourceId;
    }

    public void setPersistent(boolean persistent)
    {
        this.persistent = persistent;
    }

    public void setNative(boolean isNative)
    {
        this.isNative = isNative;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // The check uses getClass rather than instanceof, so an instance of a subclass never
        // equals an instance of this class.
        if (o == null || getClass() != o.getClass()) return false;

        ServicePresenterImplementation that = (ServicePresenterImplementation) o;

        // Null-safe: two null ids count as equal, and a null id never equals a non-null one.
        if (sanitizeId != null ? !sanitizeId.equals(that.sanitizeId) : that.sanitizeId != null)
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Returns zero for a null id, which matches equals treating null ids as equal.
        return sanitizeId != null ? sanitizeId.hashCode() : 0;
    }

    @Override
    public int compareTo(ServicePresenter another)
    {
        // Both ints are widened to double before comparing. Lower order sorts first: for example,
        // order 1 against 2 gives a negative result.
        return Double.compare(this.order, another.getOrder());
    }
}
