/*
 * Reuses ProfileActivity, supplying it a ProfileFragment built with the no-argument constructor
 * and no arguments.
 */
package com.jalbetor.ui;

import com.jalbetor.profile.ProfileActivity;
import com.jalbetor.profile.ProfileFragment;

public class CompanyActivity extends ProfileActivity{

    @Override
    protected ProfileFragment createProfileFragment() {
        return new ProfileFragment();
    }
}
