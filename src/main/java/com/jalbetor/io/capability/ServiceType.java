/*
 * Known services; CapabilityManager appends phone and email itself when persistent services are
 * requested.
 */
package com.jalbetor.io.capability;

import java.io.Serializable;

public enum ServiceType  implements Serializable {
    salesforce,
    twitter,
    facebook,
    linkedin,
    google,
    googlePlus,
    email,
    phone
}
