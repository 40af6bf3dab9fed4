/*
 * Runs a phone dialer screen. A twelve-key keypad edits a number string, and each edit restarts a
 * loader: with two or fewer digits it shows a grid of favorite contacts, and with more it shows a
 * KeypadContactLoader list plus a key-letter pattern for the adapter. searchString is the shared
 * state: the text watcher mirrors the field into it, and the key and delete handlers rebuild it
 * around the cursor and pass it to setPhoneNumberText, which redraws the field and picks the
 * loader. Favorites can be dragged into a new order that is cached and stored as a JSON list of
 * ids, and tapping one loads its full profile and calls it. onPause keeps the typed number and
 * onResume restores it, reloading favorites only when nothing was typed.
 */
package com.jalbetor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.base.JalbetorDialogBuilder;
import com.jalbetor.data.DataApi;
import com.jalbetor.data.ObjectCursor;
import com.jalbetor.data.ObjectCursorLoader;
import com.jalbetor.io.loader.FavoritesLoader;
import com.jalbetor.io.loader.GenericAsyncTaskLoader;
import com.jalbetor.io.loader.KeypadContactLoader;
import com.jalbetor.io.loader.LastCallLogsLoader;
import com.jalbetor.io.model.interfaces.HeaderContact;
import com.jalbetor.profile.loader.model.FullContact;
import com.jalbetor.ui.adapters.KeypadAdapter;
import com.jalbetor.ui.widgets.JalbetorNoImeEditText;
import com.jalbetor.ui.widgets.CoreTextView;
import com.jalbetor.ui.widgets.DraggableGridView;
import com.jalbetor.ui.widgets.OnRearrangeListener;
import com.jalbetor.util.EmailUtils;
import com.jalbetor.util.ImageUtils;
import com.jalbetor.util.LogUtils;
import com.jalbetor.util.MixPanelUtils;
import com.jalbetor.util.PhoneUtils;
import com.jalbetor.util.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * The fragment itself listens for the favorites, search and last-call loaders, for the grid's
 * drag, item click, long press and scroll, for the delete button, for clipboard paste and for a
 * one-off full-contact loader. Wherever the code casts mActivity, the host must be HomeActivity.
 */
public class KeypadFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<ArrayList<HeaderContact>>, View.OnClickListener, View.OnLongClickListener, JalbetorDialogBuilder.OnClipboardPasteListener, OnRearrangeListener, AdapterView.OnItemClickListener, DraggableGridView.OnScrollListener, Loader.OnLoadCompleteListener<ObjectCursor<FullContact>> {

    /** The Constant TAG. */
    private static final String TAG = LogUtils.makeLogTag(KeypadFragment.class);

    /** The Constant LOAD_CONTACTS_SEARCH_STRING. */
    private static final String LOAD_CONTACTS_SEARCH_STRING = "keypad_search_string";

    /** The Constant BIGGEST_SMALL_SCREEN_HEIGHT. */
    private static final int BIGGEST_SMALL_SCREEN_HEIGHT = 480;

    /** The Constant FULL_PROFILE_QUERY_ID. */
    private static final int FULL_PROFILE_QUERY_ID = 1;

    /** The Constant FAVOURITE_CONTACTS_LIMIT. */
    private static final int FAVOURITE_CONTACTS_LIMIT = 16;

    /** The Constant TONE_VOLUME. */
    private static final int TONE_VOLUME = 80;

    /** The Constant TONE_TIME. */
    private static final int TONE_TIME = 100;

    /** The set display options. */
    private final DisplayImageOptions options = ImageUtils.generateDisplayImageOptions(false,
            ImageScaleType.IN_SAMPLE_POWER_OF_2);

    /** The adapter. */
    private KeypadAdapter mAdapter;

    /** The activity. */
    private Activity mActivity;

    /** The call text view. */
    private JalbetorNoImeEditText callTextView;

    /** The search string. */
    private String searchString = "", sRegularExpression;

    /** The voice mail number dialog. */
    private Dialog voiceMailNumberDialog;

    /** The is small screen. */
    private boolean isSmallScreen;

    /** The list view. */
    private ListView listView;

    /** The grid view. */
    private DraggableGridView gridView;

    /** The call text bar. */
    private View callTextBar;

    /** The gson. */
    private Gson gson = new Gson();

    /** The favorites order. */
    private ArrayList<HeaderContact> headerContactsOrder = null;

    /** The orderFavorites. */
    private ArrayList<Long> orderFavorites;

    /** The History. */
    private ArrayList<HeaderContact> mHistory = new ArrayList<HeaderContact>();

    /** The Cached phone number */
    private String cachedPhoneNumber;

    /** The should Play sounds */
    private boolean shouldPlaySounds;

    /** The tone generator */
    private ToneGenerator mToneGenerator;

    /** The get letters at the corresponding keypad button */
    public static int getLetters(final int position) {
        // Maps a keypad position from 1 to 12, where 11 is the 0 key, to the string resource
        // holding that key's letters. Positions 10, 12 and any other value fall back to the
        // resource for key 1. getRegExForNumber also calls it with a digit from 2 to 9, which is
        // the same as that key's position.
        int ret;

        switch (position) {
        case 1:
            ret = R.string.keypad_letters_1;
            break;
        case 2:
            ret = R.string.keypad_letters_2;
            break;
        case 3:
            ret = R.string.keypad_letters_3;
            break;
        case 4:
            ret = R.string.keypad_letters_4;
            break;
        case 5:
            ret = R.string.keypad_letters_5;
            break;
        case 6:
            ret = R.string.keypad_letters_6;
            break;
        case 7:
            ret = R.string.keypad_letters_7;
            break;
        case 8:
            ret = R.string.keypad_letters_8;
            break;
        case 9:
            ret = R.string.keypad_letters_9;
            break;
        // Position 11 is the 0 key in the bottom row, so it gets the letters of 0 and not of 11.
        case 11:
            ret = R.string.keypad_letters_0;
            break;
        default:
            ret = R.string.keypad_letters_1;
            break;
        }

        return ret;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen height is measured in dp. For example, 800 px at density 1.5 gives 533 dp, which
        // is above 480, so the full layout is used. At 480 dp or less the compact layout is used,
        // and both the scroll-driven bar movement in onScroll and the scroll-to-top on focus are
        // turned off.
        isSmallScreen = (int) (dm.heightPixels / dm.density) <= BIGGEST_SMALL_SCREEN_HEIGHT;
        // Inflate the layout for this fragment
        ViewGroup root = (ViewGroup) inflater.inflate(isSmallScreen ? R.layout.fragment_keypad_small
                : R.layout.fragment_keypad, container, false);

        listView = (ListView) root.findViewById(R.id.keypad_calls_list_view);
        mAdapter = new KeypadAdapter(mActivity);
        listView.setAdapter(mAdapter);
        listView.setItemsCanFocus(false);
        listView.setFocusable(false);

        gridView = (DraggableGridView) root.findViewById(R.id.keypad_grid_view);
        gridView.setOnRearrangeListener(this);
        gridView.setOnLongClickListener(this);
        gridView.setOnItemClickListener(this);
        gridView.setOnScrollListener(this);
        if (Utils.hasHoneycomb()) {
            gridView.setActivated(false);
        }

        callTextView = (JalbetorNoImeEditText) root.findViewById(R.id.actionbar_keyboard);
        callTextView.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps searchString equal to the field after every change, including the setText
                // calls made by setPhoneNumberText, so handlers read searchString and not the
                // view.
                searchString = s.toString();
            }
        });
        callTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Skipped on small screens, where onScroll also does nothing.
                if (hasFocus && !isSmallScreen) {
                    // Scroll to top
                    gridView.scrollToTop();
                }
            }
        });

        // Set on long clicks
        root.findViewById(R.id.phone_number_area).setOnLongClickListener(this);
        root.findViewById(R.id.remove_keyboard_number).setOnClickListener(this);
        root.findViewById(R.id.remove_keyboard_number).setOnLongClickListener(this);
        callTextBar = root.findViewById(R.id.top_bar);

        // Set listener on list view
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // When the adapter reports that a new contact is needed, a tap opens contact
                // creation filled with the typed number instead of placing a call.
                if (mAdapter.isNeedToCreateNewContact()) {
                    PhoneUtils.addNewContact(mActivity, searchString);
                } else {
                    String phoneNumber = mAdapter.getItem(position).getPhone();
                    Long contactId = mAdapter.getItem(position).getID();
                    PhoneUtils.makePhoneCallWithContactId(mActivity, phoneNumber, contactId, PhoneUtils.FROM_KEYPAD_SCREEN_LIST_VIEW);
                }
            }
        });

        // Set listener on call button
        View mDialButton = root.findViewById(R.id.fake_bar_dial_button);
        mDialButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // check phone number availability before making a phone call
                String phoneNumber = callTextView.getText().toString();
                // With an empty field the button redials. Loader id 120 is neither 0 nor
                // FULL_PROFILE_QUERY_ID, so onCreateLoader builds a LastCallLogsLoader, and
                // onLoadFinished puts the newest logged number into the field without calling it.
                if (!TextUtils.isEmpty(phoneNumber)) {
                    PhoneUtils.makePhoneCall(getActivity(), phoneNumber, PhoneUtils.FROM_KEYPAD_SCREEN);
                    // Clearing the field after the call starts also empties searchString through
                    // the watcher.
                    callTextView.setText("");
                } else {
                    getLoaderManager().restartLoader(120, null, KeypadFragment.this);
                }
            }
        });

        // Append letters and values to buttons
        fillNumbersAndFunctionality(root.findViewById(R.id.keypad_numbers_layout));

        return root;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader 0 is the favorites loader. onResume restarts it again unless a cached number is
        // being restored.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Records the view event only when the page becomes visible, not when it is hidden.
        if (isVisibleToUser) {
            MixPanelUtils.getInstance(mActivity).trackMixPanelEvent("Keypad_View", null);
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.menu_add_contact) {
            MixPanelUtils.getInstance(mActivity).trackMixPanelEvent("Keypad_Menu_AddContact_Click", null);
            // Contact creation throws ActivityNotFoundException when no app can handle it, and an
            // alert dialog explains this instead.
            try {
                PhoneUtils.addNewContact(mActivity, callTextView.getText().toString());
            } catch (ActivityNotFoundException e) {
                JalbetorDialogBuilder.createDialog(mActivity, "", getString(R.string.native_contacts_disabled),
                                                     getString(R.string.dialog_alert_capitalized_ok));
            }
        } else if (id == R.id.menu_settings) {
            MixPanelUtils.getInstance(mActivity).trackMixPanelEvent("Keypad_Menu_Settings_Click", null);
            Intent intent = new Intent(mActivity, SettingsActivity.class);
            startActivity(intent);
        } else if (id == R.id.menu_invite_friends) {
            MixPanelUtils.getInstance(mActivity).trackMixPanelEvent("Keypad_Menu_Invite_Click", null);
            Intent intent = new Intent(mActivity, InviteFriendsActivity.class);
            startActivity(intent);
        } else if (id == R.id.menu_send_feedback) {
            MixPanelUtils.getInstance(mActivity).trackMixPanelEvent("Keypad_Menu_Feedback_Click", null);
            EmailUtils.sendFeedback(mActivity, 0);
        } else if (id == R.id.submenu) {
            MixPanelUtils.getInstance(mActivity).trackMixPanelEvent("Keypad_Menu_Click", null);
        }
        // Every branch reaches the superclass call, so this method itself never marks the item as
        // consumed.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (gridView != null) {
            gridView.onDisabledGridView();
        }

        if (callTextView != null) {
            // Saves the typed number so onResume can restore it and skip the favorites reload.
            cachedPhoneNumber = searchString;
        }
    }

    /**
     * Play sound.
     *
     * @param position the tone to play
     */
    private void playSound(int position) {
        try {
            if (shouldPlaySounds) {
                AudioManager mAudioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
                // Tones play at 80 unless the queried stream reports volume 0, in which case they
                // play at 0.
                int volume = mAudioManager.getStreamVolume(2) == 0 ? 0 : TONE_VOLUME;
                if (mToneGenerator != null) {
                    // A new generator is created on each press and the previous one is released
                    // first, so at most one is held at a time. onDestroy releases the last one.
                    mToneGenerator.release();
                }
                mToneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, volume);
                mToneGenerator.stopTone();
                mToneGenerator.startTone(position, TONE_TIME);
            }
        } catch (Exception ex) {
            // Creating or starting the generator can throw on rapid presses. The exception is
            // logged here, so the caller still goes on to edit the number.
            LogUtils.LOGE(TAG, "Exception keypress too fast", ex);
        }
    }

    /**
     * Fill numbers and functionality.
     *
     * @param numberContainer the number container
     */
    private void fillNumbersAndFunctionality(final View numberContainer) {

        // Rows and buttons are found by building id names such as number_row_2 and number_btn_3 at
        // runtime, so the layouts must declare ids with exactly those names.
        final Resources r = mActivity.getResources();
        final String packageName = mActivity.getPackageName();

        // Set values and letters in the buttons

        for (int rowNumber = 1; rowNumber <= 4; rowNumber++) { // # of rows

            int id = r.getIdentifier("number_row_" + String.valueOf(rowNumber), "id", packageName);
            LinearLayout row = (LinearLayout) numberContainer.findViewById(id);

            // The first pass over the row fills each button and records the tallest letter label.
            // The second pass gives all three labels that height, so the digits line up even when
            // one key's label is taller, such as key 1 with its voicemail background.
            int maxHeight = 0;

            for (int columnNumber = 1; columnNumber <= 3; columnNumber++) { // # of btns in each row

                // Get number value and letters and fill them
                final int position = columnNumber + (rowNumber - 1) * 3;

                id = r.getIdentifier("number_btn_" + String.valueOf(columnNumber), "id", packageName);
                LinearLayout button = (LinearLayout) row.findViewById(id)
                        .findViewById(R.id.keypad_button_container);

                CoreTextView keypadNumber = (CoreTextView) button.findViewById(R.id.keypad_number);
                keypadNumber.setText(getValue(position));

                CoreTextView keypadLetters = (CoreTextView) button.findViewById(R.id.keypad_letters);
                keypadLetters.setText(getLetters(position));
                if (position == 1) {
                    // Key 1 shows a voicemail icon behind its letters, matching its long-press
                    // action in NumberButtonClickListener.
                    keypadLetters.setBackgroundResource(R.drawable.voicemail);
                }

                keypadLetters.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                maxHeight = Math.max(maxHeight, keypadLetters.getMeasuredHeight());

                // Set onClick and onLongClick
                NumberButtonClickListener listener = new NumberButtonClickListener(position);
                button.setOnClickListener(listener);
                button.setOnLongClickListener(listener);
                // The tag holds 0 for position 11 and the position itself otherwise, so the star
                // key is tagged "10". The click handler parses this tag as the tone to play.
                button.setTag(String.valueOf(position == 11 ? 0 : position));

                // Should the 4th row be visible?
                View extraSpace = (View) button.findViewById(R.id.keypad_button_extra_space);
                if (extraSpace != null) {
                    // The extra spacer inside each button is shown only in the fourth row.
                    extraSpace.setVisibility(rowNumber == 4 ? View.VISIBLE : View.GONE);
                }

            }

            for (int columnNumber = 1; columnNumber <= 3; columnNumber++) { // # of btns in each row

                // Get number value and letters and fill them
                int position = columnNumber + (rowNumber - 1) * 3;

                id = r.getIdentifier("number_btn_" + String.valueOf(columnNumber), "id", packageName);
                LinearLayout button = (LinearLayout) row.findViewById(id)
                        .findViewById(R.id.keypad_button_container);

                CoreTextView keypadNumber = (CoreTextView) button.findViewById(R.id.keypad_number);
                keypadNumber.setText(getValue(position));

                CoreTextView keypadLetters = (CoreTextView) button.findViewById(R.id.keypad_letters);
                // Applies the tallest label height found in the first pass for this row.
                keypadLetters.setHeight(maxHeight);
            }
        }
    }

    /**
     * Gets the text numbers field for buttons with position 1-9, 10, 11 and 12.
     *
     * @param position the position
     * @return the value
     */
    private String getValue(final int position) {
        // Positions 10, 11 and 12 become "*", "0" and "#". Every other position is shown as its
        // own number, so 1 to 9 show their digits.
        String ret;
        switch (position) {
        case 10:
            ret = "*";
            break;
        case 11:
            ret = "0";
            break;
        case 12:
            ret = "#";
            break;
        default:
            ret = String.valueOf(position);
            break;
        }
        return ret;
    }

    /**
     * Sets the phone number text.
     *
     * @param pastedPhoneNumber the new phone number text
     * @param index the index
     */
    private void setPhoneNumberText(final String pastedPhoneNumber, int index) {
        // Setting searchString here as well as through the watcher means the loader choice below
        // always sees the new text.
        searchString = pastedPhoneNumber;
        callTextView.setText(searchString);
        // An index of -1 puts the cursor after the last character. Other callers pass the spot
        // just after the inserted or deleted character.
        callTextView.setSelection(index == -1 ? searchString.length() : index);
        // check for pasted phone number availability on contact list; restart filter
        if (TextUtils.isEmpty(pastedPhoneNumber)
                || (PhoneNumberUtil.normalizeDigitsOnly(searchString).length() <= 2)) {
            // Non-digits don't count, so "12", "+1" and "*#" return to the favorites grid, while
            // "123" starts the contact search.
            getLoaderManager().restartLoader(0, null, KeypadFragment.this);
        } else {
            Bundle loadArgs = new Bundle();
            // A leading "00" becomes "+", which normalizeDigitsOnly then
            // strips with every other non-digit, so that "00" is simply dropped: "0044 20" gives
            // "4420". The search key holds only digits.
            loadArgs.putString(LOAD_CONTACTS_SEARCH_STRING, PhoneNumberUtil.normalizeDigitsOnly(searchString
                    .replaceFirst("^00", "+")));
            // Restarting under one fixed id replaces any earlier search, so only the latest digits
            // drive the list.
            getLoaderManager().restartLoader(FULL_PROFILE_QUERY_ID, loadArgs, KeypadFragment.this);
        }

    }

    @Override
    public void onScroll(final DraggableGridView gridView, final int offset) {
        if (!isSmallScreen) {
            // Clamps the grid offset to between 0 and the bar's height. With a 100 px bar, an
            // offset of 150 gives a top margin of 100 and a bottom margin of -100, and a negative
            // offset gives 0.
            int calculatedOffset = offset < 0 ? 0 : Math.min(offset, callTextBar.getHeight());
            RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) callTextBar.getLayoutParams();
            rlParams.setMargins(0, calculatedOffset, 0, -calculatedOffset);
            callTextBar.setLayoutParams(rlParams);
            callTextBar.requestFocus();
        }
    }

    /**
     * Hide voice mail number dialog.
     */
    private void hideVoiceMailNumberDialog() {
        // The field is cleared only while the dialog is showing. A dialog already dismissed some
        // other way stays referenced.
        if (voiceMailNumberDialog != null && voiceMailNumberDialog.isShowing()) {
            voiceMailNumberDialog.dismiss();
            voiceMailNumberDialog = null;
        }
    }

    @Override
    public Loader<ArrayList<HeaderContact>> onCreateLoader(final int id, final Bundle args) {
        GenericAsyncTaskLoader loader;
        if (id == FULL_PROFILE_QUERY_ID) {
            String sPhoneNumber = args.getString(LOAD_CONTACTS_SEARCH_STRING);
            // The letter pattern is stored here and read in onLoadFinished, where it goes to the
            // adapter with the results. A later restart replaces it before its own results arrive.
            sRegularExpression = getRegExForNumber(sPhoneNumber);
            loader = new KeypadContactLoader(mActivity, sPhoneNumber);
        } else {
            // Id 0 gives favorites. Every other id, such as the dial button's 120, gives the
            // last-call-log loader.
            loader = id == 0 ? new FavoritesLoader(mActivity) : new LastCallLogsLoader(mActivity);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(final Loader<ArrayList<HeaderContact>> loader,
            final ArrayList<HeaderContact> headerContacts) {
        if (loader.getId() == 0) {
            // Favorites sub tab
            listView.setVisibility(View.GONE);
            // Hides and empties the search list so only the favorites grid can show.
            mAdapter.clear();

            if (headerContacts.size() > 0) {
                // Only do something when data has changed
                if (!headerContacts.equals(mHistory)) {
                    mHistory = headerContacts;
                    gridView.setVisibility(View.VISIBLE);
                    gridView.removeAllViews();
                    int iCounter = 0;

                    ArrayList<Long> order = loadFavoritesOrder();
                    // The saved order rearranges a copy, so headerContacts, now held in mHistory,
                    // stays in loaded order for the next equality test.
                    headerContactsOrder = arrangeFavorites(new ArrayList<HeaderContact>(headerContacts), order);

                    for (HeaderContact hc : headerContactsOrder) {
                        // Only the first 16 arranged favorites get tiles. The seventeenth ends the
                        // method, and nothing follows the loop in this branch.
                        if (iCounter++ < FAVOURITE_CONTACTS_LIMIT) {
                            gridView.addView(populateView(hc));
                        } else {
                            return;
                        }
                    }
                }

            } else {
                gridView.setVisibility(View.GONE);
                gridView.removeAllViews();
                // Clearing mHistory makes the next non-empty favorites list count as changed, so
                // the grid is rebuilt and shown again.
                mHistory.clear();
            }

        } else if (loader.getId() == FULL_PROFILE_QUERY_ID) {
            // Full search (list view)
            listView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
            // The grid was just hidden, so clearing mHistory forces the next favorites result to
            // rebuild it and make it visible, even if the favorites are unchanged.
            mHistory.clear();
            mAdapter.setContacts(headerContacts, sRegularExpression, searchString);
            mAdapter.notifyDataSetChanged();
        } else {
            // Last call log: fill in the most recent phone number
            if (headerContacts.size() > 0) {
                // Only the newest entry is used, with the cursor placed at its end. A number with
                // more than two digits also starts a contact search.
                setPhoneNumberText(headerContacts.get(0).getPhone(), -1);
            }
        }

    }

    @Override
    public void onLoaderReset(Loader<ArrayList<HeaderContact>> loader) {
        // Nothing to do here
    }

    @Override
    public void onClickActionBarMenu(View v) {
        super.onClickActionBarMenu(v);
        // The add-favourite menu item moves the host's pager to page 1 and closes its popup menu.
        // Other hosts ignore it.
        if (v.getId() == R.id.item_add_favourite && mActivity instanceof HomeActivity) {
            HomeActivity homeActivity = (HomeActivity) mActivity;
            homeActivity.getPager().setCurrentItem(1);
            if (homeActivity.getmPopupMenu() != null) {
                homeActivity.getmPopupMenu().dismiss();
            }
        }
    }

    private View populateView(HeaderContact item) {
        View view = mActivity.getLayoutInflater().inflate(R.layout.item_favorite_keypad, gridView, false);
        String phoneNumber = item.getPhone();
        String contactName = item.getDisplayName();
        Long contactId = item.getID();

        // onItemClick reads this tag back to find the contact to call.
        view.setTag(R.id.contactid_tag_resid, contactId);

        try {
            ImageView imageView = (ImageView) view.findViewById(R.id.profile);
            CoreTextView initials = (CoreTextView) view.findViewById(R.id.contact_initials);

            // The initials view is attached as the image view's tag only when a name exists.
            // displayDefaultPicture uses that tag to choose between initials and the generic
            // picture.
            if (!TextUtils.isEmpty(contactName)) {
                initials.setTag(R.id.contact_name_tag_resid, contactName);
                initials.setTag(R.id.contactid_tag_resid, contactId);
                imageView.setTag(initials);
            }

            if (!TextUtils.isEmpty(item.getPhotoURILowRes())) {

                // The photo loads asynchronously. On failure the listener passes the image view to
                // displayDefaultPicture, which shows initials or the placeholder.
                ImageLoader.getInstance().displayImage(item.getPhotoURILowRes(), imageView, options,
                        new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                displayDefaultPicture(view);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                            }
                        });
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Initials are hidden as soon as loading starts, and a failure makes them visible
                // again.
                initials.setVisibility(View.GONE);
            } else {
                displayDefaultPicture(imageView);
            }
        } catch (OutOfMemoryError e) {
            // Dismiss image out of memory
        }

        // Also reached after an OutOfMemoryError in the picture setup, so the tile always gets a
        // label: the name, or the phone number when the name is empty.
        CoreTextView contactNameView = (CoreTextView) view.findViewById(R.id.contact_name);
        if (!TextUtils.isEmpty(contactName)) {
            contactNameView.setText(contactName);
        } else {
            contactNameView.setText(phoneNumber);
        }

        return view;
    }

    private void displayDefaultPicture(View profilePicture) {
        // The check covers a failure reported after the fragment has detached.
        if (mActivity != null) {
            // Without a tag, meaning the contact has no name, the generic contact picture is set
            // instead.
            if (profilePicture.getTag() != null) {
                CoreTextView initials = (CoreTextView) profilePicture.getTag();
                Long contactId = (Long) initials.getTag(R.id.contactid_tag_resid);
                String contactName = (String) initials.getTag(R.id.contact_name_tag_resid);
                // The background color comes from the contact id, so the same contact keeps the
                // same initials color.
                int color = mActivity.getResources().getColor(
                        Utils.getInitialsBackgroundColorResourceId(contactId.longValue()));

                initials.setBackgroundColor(color);
                initials.setText(Utils.getInitials(contactName));
                initials.setVisibility(View.VISIBLE);
                profilePicture.setVisibility(View.GONE);

            } else {
                ((ImageView) profilePicture).setImageResource(R.drawable.item_contact_picture);
            }
        }
    }

    @Override
    public void onClick(final View v) {
        Utils.vibrate(mActivity, 20);
        // An empty number deletes nothing, but the event is still recorded below.
        if (searchString.length() > 0) {
            int startSelection = callTextView.getSelectionStart();
            int endSelection = callTextView.getSelectionEnd();

            // Take "1234" with the cursor at 2 and no selection: startSelection drops to 1, giving
            // "1" + "34" = "134" with the cursor at 1. With 1 to 3 selected, the text becomes "1"
            // + "4" = "14" with the cursor at 1. A cursor at 0 with no selection leaves the text
            // unchanged.
            int selectionLeff = endSelection - startSelection;
            int cursorIndex;

            // selectionLeff is 0 if there is no selection
            if (selectionLeff <= 0) {
                if (startSelection > 0) {
                    cursorIndex = --startSelection;
                } else {
                    cursorIndex = 0;
                }
            } else {
                cursorIndex = startSelection;
            }
            setPhoneNumberText(searchString.substring(0, startSelection) + searchString.substring(endSelection),
                               cursorIndex);
        }
        MixPanelUtils.getInstance(mActivity).trackMixPanelEvent("Keypad_Dialer_Delete_Click", null);
    }

    // Long clicks in phone number area are handled here
    @Override
    public boolean onLongClick(final View v) {
        int id = v.getId();
        if (id == R.id.remove_keyboard_number) {
            // Clear the whole phone number
            setPhoneNumberText("", -1);
            // Clearing through setPhoneNumberText with an empty string also brings back the
            // favorites grid.
            Utils.vibrate(mActivity, 20);

            MixPanelUtils.getInstance(mActivity).trackMixPanelEvent("Keypad_Dialer_Delete_Long_Click", null);
        } else if (id == R.id.phone_number_area) {
            // Copy text onto clipboard
            MixPanelUtils.getInstance().trackMixPanelEvent("Keypad_Number_LongPress_Click", null);
            // The dialog offers to copy the current number and to paste, and a paste comes back
            // through onClipboardPaste.
            JalbetorDialogBuilder.createClipboardDialog(mActivity, callTextView.getText().toString(),
                                                          getString(R.string.copy_phone), this,
                                                          getString(R.string.paste_phone));
        } else if (id == R.id.keypad_grid_view) {
            // A long press on the grid starts a drag, so the pager stops intercepting touches
            // until onRearrange turns interception back on.
            final HomeActivity activity = (HomeActivity) mActivity;
            activity.getPager().setInterceptTouches(false);
        }

        // This is to stop event listener so it won't process touch events
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (gridView != null) {
            gridView.onEnabledGridView();
        }
        // If the phone number screen is still active, you might come back from contacts screen. That might happen after
        // a rotation. Don't load favorites here.
        if (!TextUtils.isEmpty(cachedPhoneNumber)) {
            // Restores the number typed before the pause, which also restarts the matching loader.
            // Favorites are reloaded only when no number was cached.
            setPhoneNumberText(cachedPhoneNumber, -1);
        } else {
            getLoaderManager().restartLoader(0, null, this);
        }

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mActivity);
        // The sound setting is read again on every resume, so a change made in settings applies on
        // return. It defaults to on.
        shouldPlaySounds = sharedPref.getBoolean(mActivity.getString(R.string.prefs_category_call_enable_keypad_sounds),
                                                 true);

        // check if there is anything to paste from the clipboard
        if (JalbetorDialogBuilder.keypadClipboard != null) {
            // keypadClipboard is a static field shared with the dialog builder. It is consumed
            // once and cleared, so the same text is not pasted again on the next resume.
            setPhoneNumberText(JalbetorDialogBuilder.keypadClipboard, -1);
            JalbetorDialogBuilder.keypadClipboard = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a voicemail dialog still on screen and releases the last tone generator.
        hideVoiceMailNumberDialog();
        if (mToneGenerator != null) {
            mToneGenerator.release();
            mToneGenerator = null;
        }
    }

    @Override
    public void onClipboardPaste(final String pastedText) {
        // Keeps only digits, "+", "*" and "#", so "(020) 555-1234" becomes "0205551234" and "+44
        // 20" becomes "+4420".
        String formattedPastedText = pastedText.replaceAll("[^\\+\\*#0123456789]", "");
        setPhoneNumberText(formattedPastedText, -1);
    }

    /*
     * Rearranging favorites - stores the new order
     *
     * @see com.jalbetor.ui.widgets.OnRearrangeListener#onRearrange(int, int)
     */
    @Override
    public void onRearrange(final int oldIndex, final int newIndex) {
        final HomeActivity activity = (HomeActivity) mActivity;
        // A finished drag gives touch handling back to the pager.
        activity.getPager().setInterceptTouches(true);

        // oldIndex must fall inside the arranged list, and newIndex applies after removal, so it
        // must be at most the shortened size. Moving 0 to 2 in [A, B, C] removes A to give [B, C],
        // then inserts it at 2 to give [B, C, A].
        if (headerContactsOrder != null && headerContactsOrder.size() > oldIndex) {
            HeaderContact itemToMove = headerContactsOrder.remove(oldIndex);
            headerContactsOrder.add(newIndex, itemToMove);
            ArrayList<Long> idToItemMap = new ArrayList<Long>();
            for (HeaderContact item : headerContactsOrder) {
                idToItemMap.add(item.getID());
            }

            orderFavorites = idToItemMap;
            // Writes the full id order as a JSON array such as [42, 7, 15]. It also caches the
            // order in orderFavorites, so loadFavoritesOrder does not read it back from storage.
            JalbetorCentral.putString("favourite_order", gson.toJson(idToItemMap));
        }
    }

    /*
     * Arrange favorites - Using the saved order of ids to display favorites in order
     */
    private ArrayList<HeaderContact> arrangeFavorites(ArrayList<HeaderContact> headerContacts, ArrayList<Long> order) {
        // Take a saved order [7, 3] and loaded contacts [3, 5]. Id 7 has no match, so the first
        // remaining contact, 3, fills that slot and is removed. Id 3 is then no longer in the
        // list, so 5 fills the next slot, giving [3, 5]. Each contact appears at most once because
        // it is removed when placed.
        ArrayList<HeaderContact> hc = new ArrayList<HeaderContact>();
        // Check saved order
        for (Long anOrder : order) {
            // Check if item exists in current list
            HeaderContact candidate = findInList(headerContacts, anOrder);
            if (candidate != null) {
                hc.add(candidate);
                headerContacts.remove(candidate);
            } else {
                // add first item from headerContacts that is not moved
                if (headerContacts.size() > 0) {
                    HeaderContact top = headerContacts.get(0);
                    hc.add(top);
                    headerContacts.remove(top); // avoid displaying the same item twice
                }
            }
        }
        // Once all items from order are located, add the rests, usually not many and in order
        for (HeaderContact item : headerContacts) {
            // Contacts missing from the saved order keep their loaded order at the end.
            hc.add(item);
        }

        return hc;
    }

    private HeaderContact findInList(ArrayList<HeaderContact> headerContacts, Long id) {
        for (HeaderContact contact : headerContacts) {
            if (contact.getID() == id) {
                return contact;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private ArrayList<Long> loadFavoritesOrder() {
        ArrayList<Long> order;
        // The stored order is read only on the first call. Later calls reuse orderFavorites, which
        // onRearrange keeps current.
        if (orderFavorites == null) {
            order = new ArrayList<Long>();
            try {
                // "{}" is the default when nothing is stored, and it yields an empty order, so
                // favorites stay in loaded order. A stored value that fails to parse also leaves
                // the order empty.
                if (!JalbetorCentral.getString("favourite_order", "{}").equalsIgnoreCase("{}"))
                    order = gson.fromJson(JalbetorCentral.getString("favourite_order", "{}"),
                                          new TypeToken<ArrayList<Long>>() {
                                          }.getType());
            } catch (JsonSyntaxException e) {
            }
            orderFavorites = order;

        } else {
            order = orderFavorites;
        }

        return order;
    }

    /*
     * Handles clicking on favorites
     *
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View,
     * int, long)
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long rowId) {
        // The tag set in populateView identifies the tapped favorite.
        Long id = (Long) view.getTag(R.id.contactid_tag_resid);
        ObjectCursorLoader<FullContact> loader = new DataApi(mActivity).loadFullContactByContactId(String.valueOf(id))
                .createLoader();
        // The loader is used outside the LoaderManager, and this fragment is registered on it
        // directly. FULL_PROFILE_QUERY_ID is its id, so onLoadComplete can recognize it, and
        // forceLoad starts it at once.
        loader.registerListener(FULL_PROFILE_QUERY_ID, this);
        loader.forceLoad();
    }

    /*
     * Calls the favorite contact once its full profile is loaded
     *
     * @see android.support.v4.content.Loader.OnLoadCompleteListener#onLoadComplete(android.support.v4.content.Loader,
     * java.lang.Object)
     */
    @Override
    public void onLoadComplete(Loader<ObjectCursor<FullContact>> loader, ObjectCursor<FullContact> data) {
        // A null result or an empty cursor places no call. The cursor is closed in the finally
        // block even if placing the call throws.
        if (loader.getId() == FULL_PROFILE_QUERY_ID && data != null) {
            try {
                if (data.moveToFirst()) {
                    FullContact contact = data.fetch();
                    PhoneUtils.makePhoneCallWithDialogIfNecessary(getActivity(), contact, PhoneUtils.FROM_KEYPAD_SCREEN);
                }
            } finally {
                data.close();
            }
        }
    }

    /**
     * Listener for the keypad numbers.
     */
    private class NumberButtonClickListener implements View.OnClickListener, View.OnLongClickListener {

        /** The position. */
        private int position;

        /**
         * Instantiates a new number button click listener.
         *
         * @param position the position
         */
        public NumberButtonClickListener(int position) {
            super();
            // Each listener is tied to one keypad position for its whole life.
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Focusing the field first makes its selection start the insertion point.
            callTextView.requestFocus();
            int cursorIndex = callTextView.getSelectionStart();
            Utils.vibrate(mActivity, 20);
            // Play a different sound for each keypad touch
            playSound(position == 12 ? ToneGenerator.TONE_DTMF_P : Integer.parseInt(v.getTag().toString()));

            // The field's selection can run past searchString, so the cursor is clamped to its
            // length before slicing.
            if (cursorIndex > searchString.length()) {
                cursorIndex = searchString.length();
            }

            // With "125" and the cursor at 2, pressing 4 gives "12" + "4" + "5" = "1245" with the
            // cursor at 3.
            if (position <= 9) {
                setPhoneNumberText(
                                   searchString.substring(0, cursorIndex) + String.valueOf(position)
                                           + searchString.substring(cursorIndex), ++cursorIndex);
            } else {
                if (position == 10) {
                    setPhoneNumberText(
                                       searchString.substring(0, cursorIndex) + "*"
                                               + searchString.substring(cursorIndex), ++cursorIndex);
                } else if (position == 11) {
                    setPhoneNumberText(
                                       searchString.substring(0, cursorIndex) + "0"
                                               + searchString.substring(cursorIndex), ++cursorIndex);
                } else if (position == 12) {
                    setPhoneNumberText(
                                       searchString.substring(0, cursorIndex) + "#"
                                               + searchString.substring(cursorIndex), ++cursorIndex);
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            boolean handled = false;
            int cursorIndex = callTextView.getSelectionStart();
            // Show a + if the number is 0
            if (position == 11) {
                // Long-pressing 0 inserts "+" at the cursor, so "44" with the cursor at 0 becomes
                // "+44".
                setPhoneNumberText(
                                   searchString.substring(0, cursorIndex) + "+"
                                           + searchString.substring(cursorIndex), ++cursorIndex);
                Utils.vibrate(mActivity, 20);
                handled = true;
            } else if (position == 1) {
                // Check if Voicemail is set

                Utils.vibrate(mActivity, 20);
                TelephonyManager telephonyManager = (TelephonyManager) mActivity
                        .getSystemService(Context.TELEPHONY_SERVICE);

                String voiceMailPhoneNumber = telephonyManager.getVoiceMailNumber();
                // Dials the SIM's voicemail number when the telephony service reports one.
                // Otherwise a dialog offers to open the system settings.
                if (!TextUtils.isEmpty(voiceMailPhoneNumber)) {
                    PhoneUtils.makeVoiceMailDial(mActivity, voiceMailPhoneNumber);
                } else {
                    // In case it wasn't configured, show alert dialog
                    voiceMailNumberDialog = JalbetorDialogBuilder
                            .createDialog(mActivity, getString(R.string.dialog_alert_title_missing_voicemail),
                                          getString(R.string.dialog_alert_description_missing_voicemail),
                                          getString(R.string.dialog_alert_capitalized_ok),
                                          getString(R.string.dialog_alert_add_voicemail), null,
                                          new View.OnClickListener() {

                                              @Override
                                              public void onClick(View clickedView) {
                                                  try {
                                                      startActivity(new Intent("android.settings.SETTINGS"));
                                                  } catch (ActivityNotFoundException e) {
                                                      LogUtils.LOGI(TAG, e.getMessage());
                                                  }
                                                  // The dialog closes whether or not the settings
                                                  // screen could be opened.
                                                  hideVoiceMailNumberDialog();
                                              }
                                          });
                    voiceMailNumberDialog.show();
                }

                handled = true;
            }
            // Only keys 0 and 1 consume the long press. For every other key false is returned, so
            // the platform then delivers an ordinary click and the digit is typed.
            return handled;
        }
    }

    private String getRegExForNumber(String sPhoneNumber) {

        // Each digit from 2 to 9 becomes a bracketed class of that key's letters. 0, 1, "*", "#"
        // and any other character become a space, because getNumericValue gives -1 for non-digits.
        // For example, "230" gives "[" + letters of 2 + "][" + letters of 3 + "] ".
        sPhoneNumber = sPhoneNumber.replaceAll("!", "");
        StringBuilder sb = new StringBuilder();

        for (char c : sPhoneNumber.toCharArray()) {
            if (c != '#' && c != '*') {
                int number = Character.getNumericValue(c);
                if (number > 1) {
                    sb.append("[");
                    sb.append(mActivity.getString(KeypadFragment.getLetters(number)));
                    sb.append("]");
                } else {
                    sb.append(" ");
                }
            } else {
                sb.append(" ");
            }
        }

        return sb.toString();
    }
}
