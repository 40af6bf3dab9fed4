/*
 * Answers which services and features the current capabilities allow, combining the stored
 * Capabilities with the user's services from JalbetorCentral. getAllowServices does the core work:
 * it turns each service capability into a presenter, attaches its CRM map and the matching user
 * service, filters, and can append phone and email. The other queries build on it. setCapabilities
 * must run before getAllowServices or parseToMixpanel, because those read the static capabilities
 * without a null check.
 */
package com.jalbetor.io.capability;

import android.content.Context;

import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.io.capability.presenter.ServicePresenter;
import com.jalbetor.io.capability.presenter.ServicePresenterFactory;
import com.jalbetor.io.model.Service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CapabilityManager {

    /**
     * Static, so every instance shares one Capabilities; the instance methods write it through
     * this.
     */
    private static Capabilities mCapabilities;

    private static Context mContext;

    private static CapabilityManager mInstance;

    public static CapabilityManager getInstance() {

        if(mInstance == null) {
            mInstance = new CapabilityManager();
            // The application context is captured only when the singleton is first created.
            mContext  = JalbetorApplication.getAppContext();
        }

        return mInstance;
    }

    /**
     * Setters and Getters
     */

    public void setCapabilities(Capabilities capabilities) {
        this.mCapabilities = capabilities;
    }

    /**
     * Observers for Validations and Behaviors
     */

    /**
     * valid : indicates if it returns all the services (connected and disconnected) or just the
     * list of connected services
     */
    public List<ServicePresenter> getAllowServices(boolean addPersistent, boolean valid, boolean sorted) {
        // getServices substitutes the default services when none are stored.
        ServiceCapability[] services = mCapabilities.getServices();

        List<ServicePresenter> mServicesPresenter = new ArrayList<ServicePresenter>();
        for (ServiceCapability service : services) {
            if (service != null && service.getServiceName() != null) {
                ServicePresenter servicePresenter = new ServicePresenterFactory().createServicePresenter(mContext, service.getServiceName());
                if (servicePresenter != null) {
                    servicePresenter.setCrm(service.getCrm());
                }

                // Looks up the user's service case-insensitively by the presenter's sanitized id;
                // a presenter with no matching account is left without a Service.
                Service userService = this.getServiceByName(servicePresenter.getSanitizeId());
                if (userService != null) {
                    servicePresenter.setService(userService);
                }

                // Because && binds tighter than ||, this reads !valid || (found && active): with
                // valid false every presenter is kept, with valid true only those whose user
                // service exists and is active.
                if (!valid
                        || userService != null && userService.isActive())
                    mServicesPresenter.add(servicePresenter);
            }
        }

        if (addPersistent) {
            // Phone and email are appended after filtering, so valid does not affect them, and
            // this method gives them no CRM map or user service.
            ServiceType [] servicesPersistents = {ServiceType.phone, ServiceType.email};
            for (ServiceType serviceType : servicesPersistents) {
                ServicePresenter servicePresenter = new ServicePresenterFactory()
                        .createServicePresenter(mContext, serviceType);
                mServicesPresenter.add(servicePresenter);
            }
        }

        // Uses ServicePresenter's natural ordering; without sorting, the list keeps capability
        // order with phone and email last.
        if (sorted) Collections.sort(mServicesPresenter);

        return mServicesPresenter;
    }

    public List<ServicePresenter> getAllowServicesCRM(boolean valid) {

        List<ServicePresenter> toReturn = new ArrayList<ServicePresenter>();
        // addPersistent is false, so phone and email never reach this list.
        for (ServicePresenter service : getAllowServices(false, valid, false)) {
            if (service.getCrm() != null)
                toReturn.add(service);
        }
        return toReturn;
    }

    /**
     * Sums every presenter's weight, phone and email included, whatever their connection state.
     */
    public int getTotalPercent() {
        List<ServicePresenter> mServicesPresenter = getAllowServices(true, false, false);

        int iTotal = 0;
        for(ServicePresenter sp : mServicesPresenter) {
            iTotal += sp.getPercent();
        }
        return iTotal;
    }

    /**
     * Returns the share of total weight held by active or persistent services, in whole percent
     * rounded up. Example: weights 20 active, 30 inactive and 50 persistent give ceil(70 * 100 /
     * 100) = 70. A result of 99 or more becomes 100. If the total weight is zero, 0f / 0f is NaN
     * and the int cast yields 0.
     */
    public int getConnectedPercent() {

        List<ServicePresenter> mServicesPresenter = getAllowServices(true, false, false);

        int iTotal = 0;
        for(ServicePresenter sp : mServicesPresenter) {
            iTotal += sp.getPercent();
        }

        int iPercent = 0;
        for(ServicePresenter servicePresenter : mServicesPresenter){
            if ( servicePresenter.getService().isActive()
                    || servicePresenter.isPersistent()
            ) {
                iPercent += servicePresenter.getPercent();
            }
        }

        iPercent = (int)Math.ceil(((float)(iPercent * 100)) / (float)iTotal);
        if (iPercent >= 99) iPercent = 100;
        return iPercent;
    }

    /**
     * Returns true only if every non-persistent presenter has an active user service, and true for
     * an empty list. z is always false, so the early return gives false and the final return gives
     * true.
     */
    public boolean isAllServicesConnected() {

        boolean z = false;

        for (ServicePresenter service : getAllowServices(false, false, false)) {
            if (service.getService() == null
                    || service.getService() != null
                    && !service.getService().isActive()) {
                return z;
            }
        }

        return !z;

    }

    /**
     * Returns false on the first presenter that has a Crm map or an inactive user service. Unlike
     * isAllServicesConnected, a presenter with no user service at all does not fail this check.
     */
    public boolean isAllSocialServicesConnected() {

        boolean z = false;


        for (ServicePresenter service : getAllowServices(false, false, false)) {
            if ( service.getCrm() != null
                    || service.getService() != null
                    && !service.getService().isActive()) {
                return z;
            }
        }

        return !z;

    }

    /**
     * Searches all non-persistent presenters, connected or not, by sanitized id ignoring case, and
     * returns null when none matches.
     */
    public ServicePresenter getServiceAvailablesBySanitizeName(String serviceName) {
        for (ServicePresenter presenter : getAllowServices(false, false, false)) {
            if (presenter.getSanitizeId().equalsIgnoreCase(serviceName)) {
                return presenter;
            }
        }
        return null;
    }

    /**
     * Each guard stops a null dereference along the central data chain, and an empty list skips
     * the loop. Both names are lowercased with the default locale, and the first match wins.
     */
    private Service getServiceByName(String serviceName) {
        if (JalbetorCentral.getInstance() != null
                && JalbetorCentral.getInstance().getData() != null
                && JalbetorCentral.getInstance().getData().user.services != null
                && JalbetorCentral.getInstance().getData().user.services.size() != 0) {
            for (Service s : JalbetorCentral.getInstance().getData().user.services) {
                if (s.serviceName.toLowerCase().equals(serviceName.toLowerCase()))
                    return s;
            }
        }
        return null;
    }

    /**
     * Returns the enum names as strings in capability order, and an empty list rather than null
     * when capabilities or notifications are unset.
     */
    public List<String> getNotificationsType() {

        List<String> notifications = new ArrayList<String>();

        if (mCapabilities == null || mCapabilities.getNotifications() == null) {
            return notifications;
        }

        for (NotificationType notificationType : mCapabilities.getNotifications()) {
            notifications.add(String.valueOf(notificationType));
        }

        return notifications;
    }
    /**
     * Never returns null. When capabilities are unset it creates empty ones in the shared static
     * field, and when no virality is set it returns a new disabled Virality without storing it.
     */
    public Virality getVirality() {

        if (mCapabilities == null){
            this.mCapabilities = new Capabilities();
        }

        Virality virality = mCapabilities.getVirality();
        if (virality == null)
            virality = new Virality();

        return virality;
    }

    /**
     * Builds a payload of notification names, the virality flag and service names. getVirality
     * runs first and fills mCapabilities when it is null, so the later getServices call has an
     * object to read and then yields the default services. A JSONException is swallowed, so the
     * object comes back with whatever was put before the failure.
     */
    public JSONObject parseToMixpanel(){
        JSONObject object = new JSONObject();
        try{
            object.put("notifications", this.getNotificationsType());
            object.put("virality", this.getVirality().isEnabled());

            ServiceCapability[] services = this.mCapabilities.getServices();
            List<String> servicesParsed = new ArrayList<>();
            for (ServiceCapability serviceCapability : services){
                if (serviceCapability.getServiceName() != null){
                    servicesParsed.add(String.valueOf(serviceCapability.getServiceName()));
                }
            }

            object.put("services", servicesParsed);

        }catch(JSONException e){}
        return object;
    }
}
