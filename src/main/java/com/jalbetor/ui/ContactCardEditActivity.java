/*
 * Edit screen for the user's contact card. It replaces the action bar with a custom Save/Cancel
 * view, loads the card from ContactCardHelper into a list adapter, and on Save hands that same
 * ContactCards object back to the helper before leaving. Every exit path hides the soft keyboard
 * first. loadData uses mListView, so it has to run after setContentView and the list lookup.
 */
package com.jalbetor.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import com.jalbetor.R;
import com.jalbetor.io.model.ContactCards;
import com.jalbetor.ui.adapters.ContactCardEditAdapter;
import com.jalbetor.ui.widgets.JalbetorButton;
import com.jalbetor.util.ContactCardHelper;
import com.jalbetor.util.Utils;

public class ContactCardEditActivity extends BaseActivity implements View.OnClickListener {

    private ListView mListView;
    private ContactCardEditAdapter mAdapter;
    private ContactCardHelper contactCardHelper;
    private ContactCards contactCard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Utils.hasHoneycomb()) {
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        }

        // The helper is refreshed before loadData reads the card from it at the end of onCreate.
        contactCardHelper= new ContactCardHelper();
        contactCardHelper.refreshCard();

        View mMenuCustomNav = LayoutInflater.from(this).inflate(R.layout.actionbar_side_buttons, null);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_background)));
        getSupportActionBar().setIcon(R.drawable.ic_launcher);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);

        getSupportActionBar().setCustomView(mMenuCustomNav);
        // btn_left acts as Save and btn_right as Cancel; onClick switches on these same ids.
        final JalbetorButton btnSave = (JalbetorButton) getSupportActionBar().getCustomView().findViewById(R.id.btn_left);
        final JalbetorButton btnCancel = (JalbetorButton) getSupportActionBar().getCustomView().findViewById(R.id.btn_right);
        final Drawable saveBtnDrawable = getResources().getDrawable(R.drawable.ic_checkmark_white);
        final Drawable cancelBtnDrawable = getResources().getDrawable(R.drawable.ic_close_white);
        btnSave.setCompoundDrawablesWithIntrinsicBounds(saveBtnDrawable, null, null, null);
        btnSave.setText(R.string.contact_card_edit_save);
        btnCancel.setCompoundDrawablesWithIntrinsicBounds(cancelBtnDrawable, null, null, null);
        btnCancel.setText(R.string.contact_card_edit_cancel);

        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // Content is set after the action bar setup and after the feature request above, which has
        // to come first.
        setContentView(R.layout.activity_contact_card_edit);

        mListView = (ListView) findViewById(android.R.id.list);
        mListView.setItemsCanFocus(true);
        mListView.setCacheColorHint(Color.WHITE);
        mListView.setSelector(android.R.color.transparent);

        loadData();

    }

    @Override
    protected void onResume() {
        super.onResume();
        trackEvent("CC_Edit_View", null);

    }

    @Override
    public void onBackPressed() {
        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the list's window token to close the keyboard before the activity goes away.
        imm.hideSoftInputFromWindow(mListView.getWindowToken(), 0);
        super.onBackPressed();
        // Runs after super.onBackPressed has started finishing the activity; the event is still
        // logged.
        trackEvent("CC_Edit_Back_Click", null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                trackEvent("CC_Edit_Save_Click", null);
                // Saves the card object the adapter was built with, then goes through this class's
                // onBackPressed. A save therefore also hides the keyboard and logs
                // CC_Edit_Back_Click.
                contactCardHelper.saveContactCard(contactCard);
                onBackPressed();
                break;
            case R.id.btn_right:
                trackEvent("CC_Edit_Cancel_Click", null);
                final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mListView.getWindowToken(), 0);
                // Calls the superclass directly and skips this class's back handling, so Cancel
                // neither saves nor logs the back-click event; the keyboard is hidden above
                // instead.
                super.onBackPressed();
                break;
        }
    }

    private void loadData() {
        contactCard = contactCardHelper.loadContactCard();

        // The first call builds the adapter; a later call would reuse it and only swap in the
        // newly loaded card.
        if (mAdapter == null) {
            mAdapter = new ContactCardEditAdapter(this, contactCard);
        } else {
            mAdapter.setContactCard(contactCard);
        }

        mListView.setAdapter(mAdapter);

    }

}
