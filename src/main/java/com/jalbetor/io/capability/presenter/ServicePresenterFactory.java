/*
 * Maps each ServiceType to a preconfigured ServicePresenter. Display name and id strings are read
 * from the given Context's resources, and a blue and a grey drawable are chosen for the enabled
 * and disabled icons. Every call builds a new presenter through ServicePresenter.Builder and
 * leaves Service and Crm unset for the caller to attach. The social and CRM services get percents
 * from 15 to 25 and are not persistent, while email and phone get 5 and are persistent. A type
 * without a case yields null, so callers must check the result.
 */
package com.jalbetor.io.capability.presenter;

import android.content.Context;

import com.jalbetor.R;
import com.jalbetor.io.capability.ServiceType;

public class ServicePresenterFactory
{
    /**
     * The Context must be able to resolve the string resources. A null serviceType makes the enum
     * switch throw NullPointerException before any case runs.
     */
    public ServicePresenter createServicePresenter(Context context, ServiceType serviceType)
    {
        ServicePresenter servicePresenter;

        switch (serviceType)
        {
            // Salesforce has the highest percent (25) and order 1, so it sorts first under
            // compareTo.
            case salesforce:
                servicePresenter = new ServicePresenter.Builder()
                        .setHumanName(context.getString(R.string.service_salesforce_name))
                        .setSanitizeId(context.getString(R.string.service_salesforce))
                        .setPercent(25)
                        .setEnabledResourceId(R.drawable.ic_service_salesforce_blue)
                        .setDisabledResourceId(R.drawable.ic_service_salesforce_grey)
                        .setNative(false)
                        .setOrder(1)
                        .setPersistent(false)
                        .build();
                break;
            // LinkedIn, Facebook and Twitter share percent 20 and differ only in their strings,
            // drawables and orders 2 to 4.
            case linkedin:
                servicePresenter = new ServicePresenter.Builder()
                        .setHumanName(context.getString(R.string.service_linkedin_name))
                        .setSanitizeId(context.getString(R.string.service_linkedin))
                        .setPercent(20)
                        .setEnabledResourceId(R.drawable.ic_service_linkedin_blue)
                        .setDisabledResourceId(R.drawable.ic_service_linkedin_grey)
                        .setNative(false)
                        .setOrder(2)
                        .setPersistent(false)
                        .build();
                break;
            case facebook:
                servicePresenter = new ServicePresenter.Builder()
                        .setHumanName(context.getString(R.string.service_facebook_name))
                        .setSanitizeId(context.getString(R.string.service_facebook))
                        .setPercent(20)
                        .setEnabledResourceId(R.drawable.ic_service_facebook_blue)
                        .setDisabledResourceId(R.drawable.ic_service_facebook_grey)
                        .setNative(false)
                        .setOrder(3)
                        .setPersistent(false)
                        .build();
                break;
            case twitter:
                servicePresenter = new ServicePresenter.Builder()
                        .setHumanName(context.getString(R.string.service_twitter_name))
                        .setSanitizeId(context.getString(R.string.service_twitter))
                        .setPercent(20)
                        .setEnabledResourceId(R.drawable.ic_service_twitter_blue)
                        .setDisabledResourceId(R.drawable.ic_service_twitter_grey)
                        .setNative(false)
                        .setOrder(4)
                        .setPersistent(false)
                        .build();
                break;
            // Google+ and Google share percent 15, with orders 5 and 6.
            case googlePlus:
                servicePresenter = new ServicePresenter.Builder()
                        .setHumanName(context.getString(R.string.service_googleplus_name))
                        .setSanitizeId(context.getString(R.string.service_googleplus))
                        .setPercent(15)
                        .setEnabledResourceId(R.drawable.ic_service_googleplus_blue)
                        .setDisabledResourceId(R.drawable.ic_service_googleplus_grey)
                        .setNative(false)
                        .setOrder(5)
                        .setPersistent(false)
                        .build();
                break;
            case google:
                // The display name comes from the gmail name string, while the id comes from the
                // google string.
                servicePresenter = new ServicePresenter.Builder()
                        .setHumanName(context.getString(R.string.service_gmail_name))
                        .setSanitizeId(context.getString(R.string.service_google))
                        .setPercent(15)
                        .setEnabledResourceId(R.drawable.ic_service_google_blue)
                        .setDisabledResourceId(R.drawable.ic_service_google_grey)
                        .setNative(false)
                        .setOrder(6)
                        .setPersistent(false)
                        .build();
                break;
            // Email and phone use the blue drawable for both states, so their icon looks the same
            // enabled or disabled. They are also the only services marked persistent.
            case email:
                servicePresenter = new ServicePresenter.Builder()
                        .setHumanName(context.getString(R.string.service_email_name))
                        .setSanitizeId(context.getString(R.string.service_email))
                        .setPercent(5)
                        .setEnabledResourceId(R.drawable.ic_service_email_blue)
                        .setDisabledResourceId(R.drawable.ic_service_email_blue)
                        .setNative(false)
                        .setOrder(7)
                        .setPersistent(true)
                        .build();
                break;
            case phone:
                servicePresenter = new ServicePresenter.Builder()
                        .setHumanName(context.getString(R.string.service_phone_name))
                        .setSanitizeId(context.getString(R.string.service_phone))
                        .setPercent(5)
                        .setEnabledResourceId(R.drawable.ic_service_phone_blue)
                        .setDisabledResourceId(R.drawable.ic_service_phone_blue)
                        .setNative(false)
                        .setOrder(6)
                        .setPersistent(true)
                        .build();
                break;
            // Any ServiceType value without a case here falls through to null.
            default:
                servicePresenter = null;
                break;
        }

        // Null comes only from the default branch; every listed case assigns a freshly built
        // presenter.
        return servicePresenter;
    }
}
