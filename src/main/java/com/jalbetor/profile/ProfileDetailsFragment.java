/*
 * Shows a section widget full screen in a dialog under a title and a name, with a close button
 * that dismisses it. newInstance stores the three values in fields, and onCreateView places the
 * widget in the content container so that it fills it. If the widget is swapped after the view
 * exists, the old one is removed from the container and the new one added. When no widget is set,
 * onCreate dismisses the fragment.
 */
package com.jalbetor.profile;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.jalbetor.R;
import com.jalbetor.profile.widget.SectionWidget;
import com.jalbetor.ui.widgets.CoreTextView;

public class ProfileDetailsFragment extends DialogFragment {

    private SectionWidget mSectionWidget;

    private ImageButton mCloseImageButton;

    private CoreTextView mTitle;

    private CoreTextView mName;

    private String sTitle;

    private String sName;

    private ViewGroup mRootView;

    private ViewGroup mContentContainer;

    /**
     * The title, name and widget are kept only in fields, not in fragment arguments, so a
     * fragment that the framework re-creates has none and onCreate closes it.
     */
    public static ProfileDetailsFragment newInstance(String title, String name, SectionWidget sectionWidget) {
        ProfileDetailsFragment frag = new ProfileDetailsFragment();
        frag.setSectionWidget(title, name, sectionWidget);
        return frag;
    }

    /**
     * Before the view exists only the fields change, and onCreateView adds the stored widget
     * later.
     */
    private void setSectionWidget(String title, String name, SectionWidget sectionWidget) {
        if (mContentContainer != null) {
            mContentContainer.removeView(mSectionWidget);
            mContentContainer.addView(sectionWidget);
        }

        sTitle = title;
        mSectionWidget = sectionWidget;
        sName = name;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Light_NoTitleBar);
        super.onCreate(savedInstanceState);
        // A fragment re-created by the framework reaches here without a widget and is closed.
        if (mSectionWidget == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_profile_expand_section, container, false);

        mCloseImageButton = (ImageButton) mRootView.findViewById(R.id.fragment_button_close);
        mCloseImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDialog();
            }
        });

        mTitle = (CoreTextView) mRootView.findViewById(R.id.fragment_profile_expand_title);
        mName = (CoreTextView) mRootView.findViewById(R.id.fragment_profile_expand_name);
        mContentContainer = (ViewGroup) mRootView.findViewById(R.id.content_container);

        // A view can have only one parent, so the widget must not already be attached elsewhere
        // when it is added here.
        if (mSectionWidget != null) {
            ViewGroup.LayoutParams leftLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mTitle.setText(sTitle);
            mName.setText(sName);
            mContentContainer.addView(mSectionWidget, leftLayoutParams);
        }

        return mRootView;
    }

    private void closeDialog() {
        dismiss();
    }
}
