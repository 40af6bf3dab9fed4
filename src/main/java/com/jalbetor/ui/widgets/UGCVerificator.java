/*
 * Builds a panel under a contact profile that helps the user fix or confirm the contact's name,
 * save the contact, and mark or unmark it as spam. The panel contains a status bar, save and spam
 * buttons, and a yes/no confirmation panel. Callers must call setActionBar and setMyActivity
 * before setContact, because setContact at once uses the activity, the data API and the spam
 * helper, and it may also use the action bar. setContact picks which panels to show from the
 * contact's confirmed state and stored status, and reads the local spam count to set the spam
 * button. The user's answers then do one of three things: rename the contact on the server and
 * re-store it locally, raise or lower confidence for each source, or toggle spam both on the
 * server and locally. All server replies go to a no-op callback.
 */
package com.jalbetor.ui.widgets;

import android.content.Context;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jalbetor.R;
import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.data.DataApi;
import com.jalbetor.data.ObjectCursor;
import com.jalbetor.data.ObjectCursorLoader;
import com.jalbetor.io.BackendResponse;
import com.jalbetor.io.JalbetorRestInterface;
import com.jalbetor.io.model.Confidence;
import com.jalbetor.io.model.FullContactImpl;
import com.jalbetor.io.model.GlobalContactOrigin;
import com.jalbetor.io.model.PublicDirectoryFullContactImpl;
import com.jalbetor.io.model.contact.Name;
import com.jalbetor.io.model.contact.Phone;
import com.jalbetor.io.model.contact.RawContact;
import com.jalbetor.io.model.contact.Source;
import com.jalbetor.io.model.interfaces.BasicContact;
import com.jalbetor.io.model.interfaces.FullContact;
import com.jalbetor.io.model.interfaces.FullContact.ConfirmedState;
import com.jalbetor.ui.BaseActivity;
import com.jalbetor.ui.adapters.SearchAutoCompleteAdapter;
import com.jalbetor.util.ContactUtils;
import com.jalbetor.util.IdGeneratorByRandom;
import com.jalbetor.util.PhoneUtils;
import com.jalbetor.util.SpamHelper;
import com.jalbetor.util.Utils;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UGCVerificator extends LinearLayout {

    private LinearLayout statusBarPanel;
    private JalbetorTextView statusBarText;
    private LinearLayout saveOrSpamPanel;
    private JalbetorButton saveContactButton;
    private JalbetorButton markAsSpamButton;
    private LinearLayout confirmationPanel;
    private LinearLayout confirmButtonYes;
    private LinearLayout confirmButtonNo;

    private DataApi dataApi;
    /**
     * Created in setMyActivity; it generates the arguments for the local spam lookup and records
     * spam numbers locally.
     */
    private SpamHelper oSpamHelper;
    private SherlockFragmentActivity myActivity;
    private ActionBar titleBar;
    /**
     * Replaced by an edited copy when the user applies a new name, so later saves and spam calls
     * use the renamed contact.
     */
    private FullContact mContact;
    /**
     * Taken once when the view is constructed and shared by every fire-and-forget server call
     * below.
     */
    private JalbetorRestInterface jalbetorRestService = JalbetorApplication.getInterface();
    /**
     * Created on the first search result, then reused; later results only swap in new contacts.
     */
    private SearchAutoCompleteAdapter searchAutoCompleteAdapter;
    /**
     * Mirrors the last local spam lookup (any row means spam) and decides whether the spam button
     * marks or unmarks.
     */
    private boolean markedAsSpam = false;

    public UGCVerificator(Context context) {
        super(context);
        init(context);
    }

    public UGCVerificator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UGCVerificator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        init(context);
    }

    public void setActionBar(ActionBar titleBar) {
        this.titleBar = titleBar;
    }

    /**
     * Both helpers are bound to this activity, so this must run before setContact.
     */
    public void setMyActivity(SherlockFragmentActivity myActivity) {
        this.myActivity = myActivity;
        this.dataApi = new DataApi(myActivity);
        this.oSpamHelper = new SpamHelper(myActivity);
    }

    /**
     * Inflates the menu layout without a parent, caches its panels and buttons, and adds it as a
     * child with full width and wrapped height.
     */
    public void init(Context context) {
        LayoutInflater li = LayoutInflater.from(context);
        View mainView = li.inflate(R.layout.ugc_profile_menu, null);

        statusBarPanel = (LinearLayout) mainView
                .findViewById(R.id.ugc_status_bar_panel);
        statusBarText = (JalbetorTextView) mainView
                .findViewById(R.id.ugc_status_bar_text);
        saveOrSpamPanel = (LinearLayout) mainView
                .findViewById(R.id.ugc_save_spam_panel);
        saveContactButton = (JalbetorButton) saveOrSpamPanel.findViewById(R.id.ugc_button_save_contact);
        markAsSpamButton = (JalbetorButton) saveOrSpamPanel.findViewById(R.id.ugc_button_mark_as_spam);
        confirmationPanel = (LinearLayout) mainView
                .findViewById(R.id.ugc_confirmation_panel);
        confirmButtonYes = (LinearLayout) confirmationPanel.findViewById(R.id.ugc_button_confirm_yes);
        confirmButtonNo = (LinearLayout) confirmationPanel.findViewById(R.id.ugc_button_confirm_no);
        addView(mainView);
        LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mainView.setLayoutParams(lp);
    }

    /**
     * Panels are set up first, then the spam lookup runs; the lookup only updates the spam button
     * label and flag when it completes.
     */
    public void setContact(FullContact contact) {
        this.mContact = contact;
        showPanels();
        loadContactSpamScore();
    }

    /**
     * Queries the local store for the spam count of all the contact's phones through a loader
     * started with forceLoad rather than a LoaderManager. The listener handles one delivery: it
     * closes the cursor, unregisters itself and resets the loader.
     */
    private void loadContactSpamScore(){
        String phones = oSpamHelper.generateSpamArguments(mContact.getPhones());
        ObjectCursorLoader<String> loader = dataApi.loadSpamCountFromNumbers(phones).createLoaderForUI(myActivity);
        loader.registerListener(1, new Loader.OnLoadCompleteListener<ObjectCursor<String>>() {
            @Override
            public void onLoadComplete(Loader<ObjectCursor<String>> objectCursorLoader, ObjectCursor<String> results) {
                // An empty result means no phone is recorded as spam, so the button offers
                // marking; otherwise it offers unmarking.
                if(results.getCount() == 0){
                    markedAsSpam = false;
                    markAsSpamButton.setText(myActivity.getString(R.string.ugc_mark_as_spam));
                }else{
                    markedAsSpam = true;
                    markAsSpamButton.setText(myActivity.getString(R.string.ugc_unmark_as_spam));
                }
                results.close();
                objectCursorLoader.unregisterListener(this);
                objectCursorLoader.reset();
            }
        });
        loader.forceLoad();
    }

    /**
     * The name panel appears only for a contact that is not stored and whose name the user has not
     * confirmed. In that case a null display name becomes an empty string before the state is
     * handled.
     */
    private void showPanels() {

        final FullContact.ConfirmedState state = mContact.getConfirmedState();
        String oldName = mContact.getDisplayName();

        if (shouldShowConfidencePanel()) {
            if (oldName == null) {
                oldName = "";
            }
            handleState(state, oldName);
        }
        // Copied into a final local so the confidence callback below can capture it.
        final String name = oldName;

        // For a hidden, confirmed contact, request a more fine grained confidence that we can display
        if (state == ConfirmedState.confirmed && mContact.isHidden() && !mContact.isNameConfirmedByUser()) {
            JalbetorRestInterface jalbetorRestInterface = JalbetorApplication.getInterface();
            String formattedPhoneNumber = PhoneUtils.getFormattedPhone(myActivity, mContact.getDefaultPhone().original);
            jalbetorRestInterface.getConfidence(formattedPhoneNumber, new Callback<BackendResponse<Confidence>>() {
                @Override
                public void success(BackendResponse<Confidence> confidenceBackendResponse, Response response) {

                    try {
                        Confidence confidence = confidenceBackendResponse.getData();

                        // A maximum confidence of 0 switches to free name entry. A maximum of 1
                        // (less than 2) switches to the yes/no question. Values of 2 or more leave
                        // the panel unchanged. Errors in the reply, and failures, are dropped
                        // silently.
                        if (confidence.max == 0) {
                            handleState(ConfirmedState.unknown_contact, name);
                        } else if (confidence.max < 2) {
                            handleState(ConfirmedState.not_confirmed, name);
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {

                }
            });
        }

        // Save and spam are offered for numbers not stored as contacts, and for stored contacts
        // that are hidden.
        if (!mContact.isAContact() || mContact.isHidden()) {
            showSaveOrSpamButtons();
        }
    }

    /**
     * Shows the status bar and resets the action bar to the arrow title with the launcher icon.
     * The not_confirmed state then asks yes/no; every other state asks for a name.
     */
    private void handleState(final FullContact.ConfirmedState state, final String name) {

        statusBarPanel.setVisibility(VISIBLE);

        titleBar.setDisplayShowCustomEnabled(true);
        titleBar.setDisplayShowHomeEnabled(true);
        titleBar.setIcon(R.drawable.ic_launcher);
        titleBar.setCustomView(R.layout.actionbar_arrow_title);

        if (state == ConfirmedState.not_confirmed) {
            handlePossibleContact(name);
        } else {
            handleUnknownContact(name);
        }
    }

    /**
     * Swaps the action bar to the name-change layout, fills the search field with the given name
     * only when it is empty, and forces the soft keyboard open so the user can type at once.
     */
    private void handleUnknownContact(final String name) {

        statusBarText.setText(myActivity.getString(R.string.ugc_who_was_it));

        titleBar.setCustomView(R.layout.actionbar_change_name);

        // inflate the customView with the appropriate widgets
        final View view = titleBar.getCustomView();
        final AutoCompleteTextView searchTextView = (AutoCompleteTextView) view.findViewById(R.id.contacts_search_bar);


        if (searchTextView.getText() == null || searchTextView.getText().length() == 0) {
            searchTextView.setText(name);
        }

        searchTextView.requestFocus();

        InputMethodManager imgr = (InputMethodManager) myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imgr.showSoftInput(searchTextView, InputMethodManager.SHOW_FORCED);

        myActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        searchTextView.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(final CharSequence s, int start, int before, int count) {

                // Searching starts at three characters: typing "Jo" does nothing, while "Joh" runs
                // a local contact search whose cursor feeds the auto-complete adapter.
                if (s.length() >= 3) {
                    ObjectCursorLoader<BasicContact> loader = dataApi.loadContactsBySearchString(s.toString()).createLoaderForUI(myActivity);

                    loader.registerListener(1, new Loader.OnLoadCompleteListener<ObjectCursor<BasicContact>>() {
                        @Override
                        public void onLoadComplete(Loader<ObjectCursor<BasicContact>> objectCursorLoader, ObjectCursor<BasicContact> contacts) {
                            if (searchAutoCompleteAdapter == null) {
                                searchAutoCompleteAdapter = new SearchAutoCompleteAdapter(myActivity, contacts);
                                searchTextView.setAdapter(searchAutoCompleteAdapter);
                            } else {
                                searchAutoCompleteAdapter.setContacts(contacts);
                            }
                        }
                    });
                    loader.forceLoad();
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // Applying a non-empty name puts back the arrow title and shows the typed text there. It
        // then builds a copy of the contact with the parsed name added under the "phone" origin,
        // makes that copy the current contact, and saves it.
        view.findViewById(R.id.apply_new_name).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (searchTextView != null && searchTextView.getText().length() != 0) {
                    titleBar.setDisplayShowHomeEnabled(true);
                    titleBar.setIcon(R.drawable.ic_launcher);
                    titleBar.setCustomView(R.layout.actionbar_arrow_title);

                    View actionBar = myActivity.getSupportActionBar().getCustomView();
                    TextView titleView = (TextView) actionBar.findViewById(R.id.title);
                    titleView.setText(searchTextView.getText().toString());

                    Name name = Name.parse(searchTextView.getText().toString());
                    FullContactImpl temp = FullContactImpl.create(mContact);
                    temp.addName("phone", 1, name);
                    temp.setDisplayName(name.getDisplayName());

                    mContact = temp;
                    saveNewContact(mContact.getDisplayName());
                    statusBarText.setText(myActivity.getString(R.string.ugc_thanks));
                }
            }
        });

    }

    /**
     * Shows the yes/no panel and writes the name into the action bar title, which handleState has
     * just set to the arrow layout holding that title view.
     */
    private void handlePossibleContact(final String name) {

        statusBarText.setText(myActivity.getString(R.string.ugc_correct_name));
        confirmationPanel.setVisibility(VISIBLE);

        View actionBar = myActivity.getSupportActionBar().getCustomView();
        TextView searchView = (TextView) actionBar.findViewById(R.id.title);
        searchView.setText(name);

        // Yes hides the question, raises confidence for every source and stores the name as a new
        // local contact.
        confirmButtonYes.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmationPanel.setVisibility(GONE);
                statusBarText.setText(myActivity.getString(R.string.ugc_thanks));
                changeContactConfidence(true);
                saveNewContact(name);
            }
        });

        // No moves to free name entry, prefilled with the rejected name, and lowers confidence for
        // every source.
        confirmButtonNo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmationPanel.setVisibility(GONE);
                handleUnknownContact(name);
                changeContactConfidence(false);
            }
        });
    }

    /**
     * Saving hands the contact to ContactUtils.addContact and then closes the activity. The spam
     * button asks for confirmation only when marking; unmarking happens immediately.
     */
    private void showSaveOrSpamButtons() {

        saveOrSpamPanel.setVisibility(VISIBLE);

        saveContactButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ContactUtils.addContact(myActivity, mContact,
                        12340);
                myActivity.finish();
            }
        });

        markAsSpamButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!markedAsSpam){
                    showSaveSpamDialog();
                }else {
                    markUnmarkAsSpam();
                }
            }
        });
    }

    public void hideSaveOrSpamButtons() {
        saveOrSpamPanel.setVisibility(GONE);
    }

    /**
     * Does nothing unless the current action bar view contains the search field, which is true
     * only after the name-change layout is shown.
     */
    public void hideKeyboard() {

        View view = titleBar.getCustomView();
        if (view != null) {
            AutoCompleteTextView searchTextView = (AutoCompleteTextView) view
                    .findViewById(R.id.contacts_search_bar);
            if (searchTextView != null) {
                InputMethodManager imm = (InputMethodManager) myActivity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchTextView.getWindowToken(), 0);
            }
        }
    }


    /**
     * Shared by every server call here whose result does not affect the UI; successes and errors
     * are both discarded.
     */
    Callback<BackendResponse<Boolean>> ignoredCallback = new Callback<BackendResponse<Boolean>>() {
        @Override
        public void success(BackendResponse<Boolean> booleanBackendResponse, Response response) {
        }

        @Override
        public void failure(RetrofitError retrofitError) {
        }
    };

    /**
     * Builds a raw contact with the "default" origin, a random item id, the current user's id as
     * account, and no sources or devices. Its group id is hashed from the current time and the
     * device UID.
     */
    private void saveNewContact(String newDisplayName) {
        Name newName = new Name();
        newName = Name.parse(newDisplayName);
        newName.displayName = newName.getDisplayName();

        RawContact rawContact = new RawContact();
        rawContact.originName = "default";
        rawContact.name = newName;
        rawContact.originItemId = Long.toString((new IdGeneratorByRandom()).generateLongId());
        rawContact.originAccount = Long.toString(JalbetorCentral.getInstance().getCurrentUser().userId);
        rawContact.sources = new Source[0];
        rawContact.devices = new String[0];

        long contactGroupId = (new IdGeneratorByRandom()).generateHashedLongId(String.valueOf(System.currentTimeMillis()), Utils.getUID(myActivity));
        Phone defaultPhone = mContact.getDefaultPhone();

        // The server rename is sent only when the default phone can be formatted; the local
        // replacement below runs either way.
        String phoneNumber = PhoneUtils.getFormattedPhone(myActivity, defaultPhone.original);
        if (phoneNumber != null) {
            jalbetorRestService.renameContactFromPhone(phoneNumber, newDisplayName, ignoredCallback);
        }
        // Replace any locally stored contact for this number with the new raw contact
        BasicContact first = dataApi.loadContactByPhoneNumber(phoneNumber).getFirst();
        if (first != null) {
            ContactUtils.deleteAllContactInfo(myActivity, String.valueOf(first.getID()));
        }

        // Stored under the unformatted original number, while the server calls above use the
        // formatted one.
        ContactUtils.storeRawContact(myActivity, defaultPhone.original, contactGroupId, rawContact, true);

    }

    /**
     * Collects a source-to-item-id map, either from the public directory origins or from the
     * contact itself. Then, for each source, it sends one increase or decrease call keyed by the
     * formatted default phone. With origins, a repeated origin name keeps only the last item id.
     * Nothing is sent when the map is null or the phone cannot be formatted.
     */
    private void changeContactConfidence(boolean increase) {

        Map<String, String> sourceItemIds = new HashMap<>();

        if (mContact instanceof PublicDirectoryFullContactImpl) {
            PublicDirectoryFullContactImpl publicDirectoryFullContact = (PublicDirectoryFullContactImpl) mContact;
            if (publicDirectoryFullContact.getOrigins() != null) {
                for (GlobalContactOrigin origin : publicDirectoryFullContact.getOrigins()) {
                    sourceItemIds.put(origin.originName, origin.originItemId);
                }
            }
        } else {
            sourceItemIds = mContact.getSourceItemIds();
        }

        if (sourceItemIds != null) {
            String phoneNumber = PhoneUtils.getFormattedPhone(myActivity, mContact.getDefaultPhone().original);
            if (phoneNumber != null) {
                for (String source : sourceItemIds.keySet()) {
                    String sourceItemId = sourceItemIds.get(source);
                    // names entered on the phone are reported as crowdsourced
                    if (source.equals("phone")) {
                        source = "crowdsource";
                    }
                    if (increase) {
                        jalbetorRestService.increaseConfidenceLevel(phoneNumber, source, sourceItemId, ignoredCallback);
                    } else {
                        jalbetorRestService.decreaseConfidenceLevel(phoneNumber, source, sourceItemId, ignoredCallback);
                    }
                }
            }
        }
    }

    /**
     * Performs the mark and then dismisses the dialog that showSaveSpamDialog stored on the
     * activity, which must therefore be a BaseActivity.
     */
    private OnClickListener confirmSpamListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            markUnmarkAsSpam();
            ((BaseActivity) myActivity).getInteractiveDialog().dismiss();
        }
    };

    private OnClickListener cancelSpamListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            ((BaseActivity) myActivity).getInteractiveDialog().dismiss();
        }
    };

    /**
     * The created dialog is kept on the activity so that both listeners can reach it to dismiss
     * it.
     */
    private void showSaveSpamDialog() {

        ((BaseActivity) myActivity).setInteractiveDialog(JalbetorCentral
                .getInstance().onCreateDialog(myActivity,
                        myActivity.getString(R.string.ugc_spam_dialog_title),
                        myActivity.getString(R.string.ugc_spam_dialog_message),
                        myActivity.getString(R.string.confirm),
                        myActivity.getString(R.string.cancel),
                        confirmSpamListener, cancelSpamListener));
    }

    /**
     * Marks or unmarks according to the current flag. It then reloads the local spam count even
     * when the phone could not be formatted, so the flag and label follow what the store now
     * holds.
     */
    private void markUnmarkAsSpam() {
        String phoneNumber = PhoneUtils.getFormattedPhone(myActivity, mContact.getDefaultPhone().original);
        if (phoneNumber != null) {
            if (!markedAsSpam) {
                markAsSpam(phoneNumber);
            } else {
                unmarkAsSpam(phoneNumber);
            }
        }
        loadContactSpamScore();
    }

    /**
     * True only for a number that is not a stored contact and whose name the user has not
     * confirmed.
     */
    private boolean shouldShowConfidencePanel() {

        return !mContact.isAContact() && !mContact.isNameConfirmedByUser();
    }

    /**
     * Raises the server spam count for the formatted number and records every phone of the contact
     * locally; the flag changes only when the reload completes.
     */
    private void markAsSpam(String phoneNumber) {
        jalbetorRestService.increaseSpamCount(phoneNumber, ignoredCallback);
        oSpamHelper.addSpamNumber(mContact.getPhones());
    }

    /**
     * Unlike marking, this resets the flag and button label immediately instead of waiting for the
     * reload.
     */
    public void unmarkAsSpam(String phoneNumber) {
        jalbetorRestService.decreaseSpamCount(phoneNumber, ignoredCallback);
        oSpamHelper.deleteSpamNumber(mContact.getPhones());
        markedAsSpam = false;
        markAsSpamButton.setText(myActivity.getString(R.string.ugc_mark_as_spam));
    }
}
