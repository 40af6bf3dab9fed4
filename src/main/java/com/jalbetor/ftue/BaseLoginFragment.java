/*
 * A base login screen that inflates the shared login layout. It binds the layout's email field,
 * password field and submit button into protected fields for subclasses, which also supply the
 * forgot-password behaviour.
 */
package com.jalbetor.ftue;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalbetor.R;
import com.jalbetor.ui.widgets.CoreButton;
import com.jalbetor.ui.widgets.ValidationEditText;

public abstract class BaseLoginFragment extends Fragment {

    /**
     * These three fields stay null until onCreateView runs and are bound again each time the view
     * is created.
     */
    protected ValidationEditText mEmail;
    protected ValidationEditText mPassword;
    protected CoreButton mSubmitButton;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is cast to ViewGroup, so the layout's root must be one; passing false leaves
        // attaching the view to the fragment framework.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_base_login, container, false);

        mEmail = (ValidationEditText) view.findViewById(R.id.login_email_edittext);
        mPassword = (ValidationEditText) view.findViewById(R.id.login_password_edittext);
        mSubmitButton = (CoreButton) view.findViewById(R.id.login_submit_button);


        return view;
    }

    /**
     * Subclasses implement what a forgot-password click does.
     */
    protected abstract void onForgotPasswordClick();
}
