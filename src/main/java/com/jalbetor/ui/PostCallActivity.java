/*
 * Shows a card after a call with the caller's name, job, picture and actions to add a CRM note,
 * add the contact to the address book, open the contact's profile or stop future cards for this
 * contact. onCreate binds the views and listeners, then passes the FullContact and logged flag
 * from the launching intent to setContact, which fills the card. setContact also picks the first
 * raw contact whose CRM service can create notes, and keeps that service in servicePresenter for
 * the spinner and the save button. A saved note is posted over REST; on success it is also written
 * to the local content provider. Most exit paths call hide, which slides the card down and then
 * finishes the activity.
 */
package com.jalbetor.ui;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.base.JalbetorDialogBuilder;
import com.jalbetor.callmanager.CallFlowManager;
import com.jalbetor.callmanager.main.Call;
import com.jalbetor.data.DBManager;
import com.jalbetor.io.BackendException;
import com.jalbetor.io.BackendResponse;
import com.jalbetor.io.JalbetorRestInterface;
import com.jalbetor.io.capability.CapabilityManager;
import com.jalbetor.io.capability.CrmEntitiesType;
import com.jalbetor.io.capability.OperationType;
import com.jalbetor.io.capability.presenter.ServicePresenter;
import com.jalbetor.io.model.contact.contact.Name;
import com.jalbetor.io.model.contact.contact.Picture;
import com.jalbetor.io.model.contact.contact.RawContact;
import com.jalbetor.io.model.contact.contact.Work;
import com.jalbetor.profile.loader.model.FullContact;
import com.jalbetor.profile.widget.listeners.WidgetActionDelegate;
import com.jalbetor.provider.JalbetorContract;
import com.jalbetor.ui.adapters.RelatesToSpinnerAdapter;
import com.jalbetor.ui.adapters.model.RelatesToOption;
import com.jalbetor.ui.widgets.CircularProfileImageView;
import com.jalbetor.ui.widgets.CoreTextView;
import com.jalbetor.util.ContactPresenter;
import com.jalbetor.util.ContactUtils;
import com.jalbetor.util.DataType;
import com.jalbetor.util.PhoneUtils;
import com.jalbetor.util.Utils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PostCallActivity extends BaseActivity {

    public static final int DISMISS_UNDO_TIMEOUT = 2000;
    /**
     * Request code handed to both add-contact paths in onAddContactClick, whether a new contact is
     * created or an existing one is added.
     */
    public static final int ADD_CONTACT_REQUEST_CODE = 101;
    /**
     * Extra keys read in onCreate: a parcelable FullContact and a boolean that sets whether the
     * logged view is shown.
     */
    public static final String INTENT_EXTRA_CONTACT = "INTENT_EXTRA_CONTACT";
    public static final String INTENT_EXTRA_LOGGED_SALESFORCE = "INTENT_EXTRA_LOGGED_SALESFORCE";
    private TextView mCallerName;
    private Context mContext;
    private TextView mCloseButton;
    private TextView mPosition;
    private CircularProfileImageView mPicture;
    private RelativeLayout mPictureContainer;
    private CoreTextView mDontShow;
    private CoreTextView mButtonAddContact;
    private CoreTextView mButtonNote;
    private View mButtonNoteCancel;
    private CoreTextView mButtonNoteSave;
    private View mNoteLayout;
    /**
     * Height of the animation layout, recorded once after the first layout pass; hide slides the
     * card down by this distance. If hide runs before layout it is still 0, so the card does not
     * move but the activity still finishes when the animation ends.
     */
    private int parentHeight;
    private View mLoggedSalesforce;
    /**
     * Replaced in setContact by the private-number portrait or the loader drawable, depending on
     * the default phone.
     */
    private int defaultResource = Picture.getDefaultResource(false,false);
    private ProgressBar mProgressImageLoader;
    private CoreTextView mFollowUp;
    private RelativeLayout animationLayout;
    private EditText mTitle;
    private EditText mBody;
    private Spinner relatesToSpinner;
    private ImageView mChatheadLogo;
    /**
     * Set as a side effect of getRawContactWithCRM; once a raw contact is returned it holds that
     * contact's CRM service, which the save button and the relates-to adapter use.
     */
    private ServicePresenter servicePresenter;
    private FullContact mContact;
    private RawContact rawContact;
    /**
     * Limit for user-typed title text, which is the CRM subject limit minus the promotional
     * postfix that getNoteTitle appends. For example, a 100-character subject limit and a
     * 20-character postfix leave 80 characters for the user.
     */
    private int titleMaxLength;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();


        // The application context is used for the content resolver, the input method service and
        // starting activities, so it does not depend on this activity's lifetime.
        mContext = this.getApplication();
        // Must run before the title filter is built, because the LengthFilter below reads this
        // value.
        titleMaxLength = getResources().getInteger(R.integer.crm_note_subject_max_length) - Utils.getCRMPromotionalTextPostfix().length();
        setContentView(R.layout.post_call_card);

        animationLayout = (RelativeLayout) findViewById(R.id.animation_layout);
        mFollowUp = (CoreTextView) findViewById(R.id.follow_up);
        mCloseButton = (TextView) findViewById(R.id.btn_close);

        mCloseButton.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {
                // The first delegate mutes the contact by its contact id and then hides the card.
                // The second delegate hides the card without muting. Both close the card.
                JalbetorDialogBuilder.createDontBugMeDialog(PostCallActivity.this, ContactPresenter.getDisplayName(mContact),
                    new WidgetActionDelegate() {
                        @Override public void doAction(Object object) {
                            DBManager.getInstance().muteRawContact(mContact.getContactId(), true);
                            hide();
                        }
                    }, new WidgetActionDelegate() {
                        @Override public void doAction(Object object) {
                            hide();
                        }
                    });
            }
        });
        mPicture = (CircularProfileImageView) findViewById(R.id.floating_head_picture);
        mPictureContainer = (RelativeLayout) findViewById(R.id.chathead_picture_container);
        mChatheadLogo = (ImageView) findViewById(R.id.chathead_logo);

        mProgressImageLoader = (ProgressBar) findViewById(R.id.floating_head_progress_bar);
        mCallerName = (TextView) findViewById(R.id.tv_caller_name);
        mPosition = (TextView) findViewById(R.id.tv_caller_position);
        mDontShow = (CoreTextView) findViewById(R.id.tv_dont_show_anymore);
        mLoggedSalesforce = findViewById(R.id.tv_log_salesforce);
        mLoggedSalesforce.setVisibility(View.GONE);

        // The logo is shown only after a picture other than the default has loaded.
        mPicture.setOnNonDefaultPictureLoaded(new CircularProfileImageView.onNonDefaultPictureLoaded() {
            @Override public void onLoadComplete() {
                mChatheadLogo.setVisibility(View.VISIBLE);
            }
        });
        relatesToSpinner = (Spinner) findViewById(R.id.relates_to_spinner);
        mTitle = (EditText) findViewById(R.id.et_title);
        InputFilter fArray[] = new InputFilter[1];
        InputFilter.LengthFilter maxLengthFilter = new InputFilter.LengthFilter(titleMaxLength);
        fArray[0] = maxLengthFilter;
        mTitle.setFilters(fArray);
        mBody = (EditText) findViewById(R.id.et_note);
        mNoteLayout = findViewById(R.id.ll_note_layout);
        mButtonNote = (CoreTextView) findViewById(R.id.ib_note);
        mButtonAddContact = (CoreTextView) findViewById(R.id.ib_contact);
        mButtonNoteCancel = findViewById(R.id.tv_cancel);

        mButtonNoteCancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Cancel runs the same flow as the close button, so it also asks whether to mute
                // the contact.
                mCloseButton.performClick();
            }
        });
        // Shared by every save attempt. It reads rawContact, mContact, mTitle and mBody when the
        // response arrives, not when the request is sent.
        final Callback<BackendResponse<Boolean>> callback = new Callback<BackendResponse<Boolean>>() {
            @Override public void success(BackendResponse<Boolean> backendResponse, Response response) {
                try {
                    // getData can throw BackendException, which the catch below sends to the
                    // failure path.
                    boolean success = backendResponse.getData();
                    if (success) {
                        // The local copy uses the same postfixed title and body that were sent to
                        // the CRM, tied to the selected raw contact's origin item id.
                        saveNoteToDb(getNoteTitle(), mBody.getText().toString(), rawContact.originItemId, mContact.getContactId());
                        showToast(R.string.crm_add_note_success);
                        showNotes(false);
                        hide();

                    } else {
                        // A false result uses the same failure handling as a network error, so the
                        // card stays open with a retry label.
                        onAddNoteFailure(backendResponse.getMsg());
                    }
                } catch (BackendException e) {
                    onAddNoteFailure(e);
                }
            }

            @Override public void failure(RetrofitError retrofitError) {
                onAddNoteFailure(retrofitError);
            }
        };
        mButtonNoteSave = (CoreTextView) findViewById(R.id.tv_save);
        mButtonNoteSave.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // A CRM that supports titled notes needs a non-empty title. Any other CRM needs a
                // non-empty body. If the check fails, nothing is sent and the card closes below.
                if (((servicePresenter.getCrm() != null) && servicePresenter.getCrm().isCRMHasTitleNoteSupported()
                    && !TextUtils.isEmpty(mTitle.getText())) || (!servicePresenter.getCrm().isCRMHasTitleNoteSupported()
                    && !TextUtils.isEmpty(mBody.getText()))) {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard before the request so the card is not covered while
                    // waiting for the response.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    RelatesToOption relatesTo = (RelatesToOption) relatesToSpinner.getSelectedItem();
                    // A request goes out only when the spinner has a selection. With no selection,
                    // control falls through and the card closes.
                    if (relatesTo != null) {
                        final JalbetorRestInterface jalbetorRestService = JalbetorApplication.getInterface();

                        // Sends the current user, the CRM service id, the selected entity type and
                        // parent, the raw contact's origin item id, the postfixed title and the
                        // body. The shared callback handles the result.
                        jalbetorRestService.addCRMNote(JalbetorCentral.getInstance().getCurrentUser().userId,
                            servicePresenter.getSanitizeId(), relatesTo.type.toString(), rawContact.originItemId,
                            relatesTo.originParentId, getNoteTitle(), mBody.getText().toString(), false, callback);
                        return;
                    }
                }

                // The card closes here only when no request went out; after a sent request it
                // closes on success, and stays open on failure so the retry button can be used.
                showNotes(false);
                hide();
            }
        });
        ViewTreeObserver vto = animationLayout.getViewTreeObserver();

        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                // A global layout callback fires after the view has been measured, so the height
                // is known here. The listener removes itself so the value is recorded only once.
                parentHeight = animationLayout.getHeight(); //height is ready
                animationLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        final Intent intent = getIntent();
        if (intent != null) {
            // The contact and flag come from the launching intent's extras. This call must come
            // after all views are found, because setContact writes to them.
            setContact((FullContact) intent.getExtras().getParcelable(INTENT_EXTRA_CONTACT), intent.getExtras()
                .getBoolean(INTENT_EXTRA_LOGGED_SALESFORCE));
        }
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls return the newest one.
        setIntent(intent);
    }

    private void onAddNoteFailure(Throwable throwable) {
        // Only the exception's simple class name is kept. A null throwable passes null on.
        String failReason = throwable != null ? throwable.getClass().getSimpleName() : null;
        onAddNoteFailure(failReason);
    }

    /**
     * The reason string is not shown. The user sees a fixed failure toast, and the save button's
     * label changes to the retry text.
     */
    private void onAddNoteFailure(String failReason) {
        showToast(R.string.crm_add_note_failure);
        mButtonNoteSave.setText(R.string.crm_add_note_retry);
    }

    private void showToast(int messageId) {
        // Uses the application context so the toast can show even while the activity is finishing.
        Toast toast = Toast.makeText(JalbetorApplication.getAppContext(), messageId, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Inserts a note row only when a local raw contact matches both the CRM origin item id and the
     * contact id. Only the first match is used, and with no match nothing is stored. The
     * cursor is closed in finally even if the insert throws.
     */
    private void saveNoteToDb(final String title, final String body, final String originItemId, long contactId) {
        String selection = "jalbetor_rawcontact_origin_item_id =? AND jalbetor_contact_id =?";
        String[] projection = {"_id"};
        Cursor c = mContext.getContentResolver().query(JalbetorContract.JalbetorRawContacts.CONTENT_URI, projection, selection, new String[] {
            originItemId, String.valueOf(contactId)}, null);
        if (c != null) {
            try {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    String rawContactId = c.getString(0);
                    ContentValues values = new ContentValues();
                    values.put("jalbetor_data_contact_id", contactId);
                    values.put("jalbetor_data_type_id", "note");
                    values.put("jalbetor_data_rawcontact_id", rawContactId);
                    values.put(DataType.Note.ORIGIN_FIELD_ID, "localsave");
                    values.put(DataType.Note.TITLE, title);
                    values.put(DataType.Note.BODY, body);
                    values.put(DataType.Note.CREATION_DATE, System.currentTimeMillis());
                    mContext.getContentResolver().insert(JalbetorContract.JalbetorDatas.CONTENT_URI, values);

                }
            } finally {
                c.close();
            }

        }
    }

    /**
     * Returns the typed title with the CRM promotional postfix appended, or null when the title
     * field is not set. The same value is sent to the CRM and saved locally.
     */
    private String getNoteTitle() {
        return mTitle != null && mTitle.getText() != null ? mTitle.getText().toString() + Utils.getCRMPromotionalTextPostfix() : null;
    }

    public void onAddContactClick(final long contactid, final String name, final String phone) {
        // Contact id 0 or -1 is treated as having no stored contact. In that case a new native
        // contact is started from the name and phone. Otherwise the existing contact id is passed
        // to ContactUtils.
        if (contactid == 0 || contactid == -1) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("name", name);
            map.put("phone", phone);
            map.put("phone_type", 2);

            try {
                PhoneUtils.addNewContactForResult(mContext, map, ADD_CONTACT_REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(mContext, R.string.native_contacts_disabled, Toast.LENGTH_LONG).show();
            }

        } else {

            ContactUtils.addContact(mContext, String.valueOf(contactid), ADD_CONTACT_REQUEST_CODE);
        }

    }

    /**
     * Opens the contact's profile through a view intent on the provider's contact URI, then hides
     * the card.
     */
    private void sendUserToProfile(final String phoneNumber, String ContactId, boolean isContactNotFound, Call call) {

        Intent personIntent = new Intent(Intent.ACTION_VIEW, JalbetorContract.JalbetorContacts.buildContactUri(ContactId));
        // NEW_TASK is required because the activity is started from the application context, not
        // from an activity.
        personIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The fromCall extra is set only when the current call's type is exactly "Incoming".
        if (call != null && "Incoming".equals(call.getCallType())) {
            personIntent.putExtra("fromCall", true);
        }

        if (isContactNotFound) {
            personIntent.putExtra("contactNotFound", true);
        }

        personIntent.putExtra("phoneNumber", phoneNumber);
        mContext.startActivity(personIntent);

        hide();
    }


    /**
     * Joins position and company when both are set; for example, "Manager" and "Sales" give
     * "Manager at Sales". Otherwise it shows whichever one is set. With neither set, the previous
     * text stays.
     */
    private void setContactWork(Work work) {
        boolean positionSet = !TextUtils.isEmpty(work.position);
        boolean companySet = !TextUtils.isEmpty(work.company);
        if (positionSet && companySet) {
            mPosition.setText(work.position + " at " + work.company);
        } else if (positionSet) {
            mPosition.setText(work.position);
        } else if (companySet) {
            mPosition.setText(work.company);
        }
    }

    private void setContactName(String name) {
        mCallerName.setText(name);

    }

    /**
     * Hides this activity's loader, then hands the picture to the image view along with that
     * loader and the default drawable. The loader argument is not used.
     */
    private void setPicture(Picture picture, ProgressBar progressImageLoader, ImageView loadingImageSizeHolder, ImageView chatHeadLogo,
        int defaultPicture) {
        mProgressImageLoader.setVisibility(View.GONE);
        mPicture.setPicture(picture, mProgressImageLoader, loadingImageSizeHolder, chatHeadLogo, defaultPicture);
    }

    /**
     * Walks the raw contacts in order and returns the first one whose service is in the allowed
     * CRM list, has a CRM and supports creating notes. It returns null when no raw contacts exist
     * or none qualify.
     */
    public RawContact getRawContactWithCRM(FullContact fullContact) {
        List<ServicePresenter> services = CapabilityManager.getInstance().getAllowServicesCRM(true);
        if (fullContact.getRawContacts() != null) {
            for (RawContact rawContact : fullContact.getRawContacts()) {

                servicePresenter = CapabilityManager.getInstance().getServiceAvailablesBySanitizeName(rawContact.originName);
                if (servicePresenter != null && services.contains(servicePresenter) && servicePresenter.getCrm() != null) {
                    if (servicePresenter.getCrm().isCRMOperationSupported(CrmEntitiesType.note, OperationType.create)) {
                        return rawContact;
                    }
                }
            }
        }
        return null;
    }

    public void setContact(final FullContact contact, boolean loggedSalesforce) {

        mContact = contact;
        // The result decides whether the note button is enabled and the note panel opened. A
        // non-null value also means servicePresenter now belongs to it.
        rawContact = getRawContactWithCRM(contact);
        String displayName = ContactPresenter.getDisplayName(contact);

        mDontShow.setText(String.format(getString(R.string.dont_show_notification), displayName));

        mFollowUp.setText(R.string.anything_worth_remembering);

        if (rawContact != null) {

            // Each time the note button is pressed, the title and body are cleared before the
            // panel opens.
            mButtonNote.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    mTitle.setText("");
                    mBody.setText("");
                    showNotes(true);

                }
            });

            mButtonNote.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_add_note_normal, 0, 0);
            mButtonNote.setTextColor(getResources().getColor(R.color.post_card_items_font_normal));
            // The spinner lists relates-to options built from the chosen raw contact, the display
            // name and its service.
            relatesToSpinner.setAdapter(new RelatesToSpinnerAdapter(rawContact, displayName, servicePresenter));
            // With a CRM able to take notes, the card opens straight into the note panel.
            showNotes(true);

        } else {
            mButtonNote.setOnClickListener(null);
            mButtonNote.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_add_note_dissable, 0, 0);
            mButtonNote.setTextColor(getResources().getColor(R.color.post_card_items_font_disabled));
            showNotes(false);
        }

        // Contacts already in the address book get a disabled add button with no listener.
        if (contact.isInAddressBook()) {
            mButtonAddContact.setOnClickListener(null);
            mButtonAddContact.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_add_contact_dissable, 0, 0);
            mButtonAddContact.setTextColor(getResources().getColor(R.color.post_card_items_font_disabled));

        } else {

            mButtonAddContact.setOnClickListener(new View.OnClickListener() {

                @Override public void onClick(View v) {

                    onAddContactClick(mContact.getContactId(), ContactPresenter.getDisplayName(contact),
                        mContact.getRequestedPhoneNumber());
                    // This path closes with finish directly instead of hide, so there is no
                    // slide-out animation.
                    finish();
                }
            });
            mButtonAddContact.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_add_contact_normal, 0, 0);
            mButtonAddContact.setTextColor(getResources().getColor(R.color.post_card_items_font_normal));
        }

        // The current call is captured once here, and the profile click later reads it for the
        // incoming-call extra.
        final Call call = CallFlowManager.getInstance(mContext).getCurrentCall();
        mPictureContainer.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                String phoneNumber = contact.getDefaultPhone() != null ? contact.getDefaultPhone().original : null;
                sendUserToProfile(phoneNumber, String.valueOf(contact.getContactId()), contact.isNotFound(), call);
            }
        });
        // A private default phone switches the placeholder to the spy portrait. Otherwise the
        // loader drawable is used.
        boolean isPrivate = contact.getDefaultPhone() != null && contact.getDefaultPhone().isPrivate();

        List<Picture> pictures = contact.getPicturesFromContact(mContext);
        Picture picture = null;
        if (pictures != null && pictures.size() > 0) {
            // Only the first picture from the contact is used.
            picture = pictures.get(0);

        }
        defaultResource = isPrivate ? R.drawable.item_contact_picture_spy_portrait : R.drawable.ic_chathead_loader;

        setPicture(picture, null, null, null, defaultResource);

        if (!TextUtils.isEmpty(ContactPresenter.getDisplayName(contact))) {
            // The display name is parsed and rebuilt through Name before it is shown. An empty
            // name shows the unknown-contact string instead.
            Name name = Name.parse(ContactPresenter.getDisplayName(contact));
            setContactName(name.getDisplayName());
        } else {
            setContactName(mContext.getString(R.string.unknown_contact_name));
        }

        List<Work> works = contact.getWorks();

        if (works != null && works.size() > 0) {
            // The first pass looks for an entry with both company and position. If none is found,
            // the second pass takes the first entry with either one. Entries with neither are
            // skipped, so work can stay null and the position text stays unchanged.
            Work work = null;
            for (Work wk : works) {
                if (!(TextUtils.isEmpty(wk.company) || TextUtils.isEmpty(wk.position))) {
                    work = wk;
                    break;
                }
            }
            if (work == null) {
                for (Work wk : works) {
                    if (!(TextUtils.isEmpty(wk.position))) {
                        work = wk;
                        break;
                    } else if (!(TextUtils.isEmpty(wk.company))) {
                        work = wk;
                        break;
                    }
                }
            }
            if (work != null) {
                setContactWork(work);
            }

        }

        if (loggedSalesforce) {
            mLoggedSalesforce.setVisibility(View.VISIBLE);
        } else {
            mLoggedSalesforce.setVisibility(View.GONE);
        }
    }


    private void showNotes(boolean show) {
        mNoteLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }


    public void hide() {

        // Slides the animation layout from its resting place down by parentHeight over 500 ms,
        // speeding up as it goes.
        ObjectAnimator animationForBye = ObjectAnimator.ofFloat(animationLayout, "translationY", 0, parentHeight);
        animationForBye.setDuration(500);
        animationForBye.setInterpolator(new AccelerateInterpolator());
        animationForBye.start();

        // The listener is added right after start. This still works, because the end or cancel
        // callbacks come later.
        animationForBye.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {
            }

            // Ending or cancelling both finish the activity, so the card closes even if the
            // animation is interrupted.
            @Override public void onAnimationEnd(Animator animation) {
                finish();
            }

            @Override public void onAnimationCancel(Animator animation) {
                finish();
            }

            @Override public void onAnimationRepeat(Animator animation) {
            }
        });

    }


}
