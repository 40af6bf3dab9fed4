/*
 * Dialog that composes a note for one CRM contact, posts it through the REST interface and, on
 * success, stores a local copy in the content provider. The constructor resolves the CRM presenter
 * from the raw contact, onCreateView builds the form and wires the save and cancel buttons, and
 * one shared callback handles the server reply. A draft lives in preferences. onPause writes it
 * while shouldSaveDraft is true, and a restored draft fills the form if it is under ten minutes
 * old. A successful save or a cancel clears the draft and stops further drafts. Every user action
 * is reported as a MixPanel event.
 */
package com.jalbetor.profile;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.io.BackendException;
import com.jalbetor.io.BackendResponse;
import com.jalbetor.io.JalbetorRestInterface;
import com.jalbetor.io.capability.CapabilityManager;
import com.jalbetor.io.capability.CrmEntitiesType;
import com.jalbetor.io.capability.OperationType;
import com.jalbetor.io.capability.presenter.ServicePresenter;
import com.jalbetor.io.model.contact.contact.RawContact;
import com.jalbetor.profile.widget.CRMWidget;
import com.jalbetor.provider.JalbetorContract;
import com.jalbetor.ui.BaseActivity;
import com.jalbetor.ui.adapters.RelatesToSpinnerAdapter;
import com.jalbetor.ui.adapters.model.RelatesToOption;
import com.jalbetor.util.DataType;
import com.jalbetor.util.MixPanelUtils;
import com.jalbetor.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AddNoteFragment extends DialogFragment {

    private CheckBox isPrivate;
    private BaseActivity activity;
    private String parentView;
    private ServicePresenter servicePresenter;

    private EditText titleField;
    private EditText bodyField;
    private Button saveButton;
    private Spinner relatesToSpinner;
    /**
     * Room left for typed text once the promotional postfix is added; a 100-char limit and a
     * 10-char postfix would allow 90.
     */
    private int titleMaxLength;

    private long contactId;
    private String displayName;
    private RawContact rawContact;
    private CRMWidget mReference;

    /**
     * Set to false on success or cancel so onPause does not write back the draft that was just
     * removed.
     */
    private boolean shouldSaveDraft = true;

    /**
     * The framework uses this constructor when it recreates the fragment; it leaves
     * servicePresenter, rawContact and mReference unset, and onCreate closes the dialog.
     */
    public AddNoteFragment() {
    }

    public AddNoteFragment(String displayName, long contactId, RawContact rawContact, CRMWidget reference) {
        // rawContact must be non-null here, since its originName picks the presenter for the CRM.
        this.servicePresenter = CapabilityManager.getInstance().getServiceAvailablesBySanitizeName(rawContact.originName);
        this.contactId = contactId;
        this.rawContact = rawContact;
        this.displayName = displayName;
        this.mReference = reference;
    }

    public void setParentView(String parentView) {
        // Sent as the "VIEW" property with every tracked event; null if never set.
        this.parentView = parentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseActivity, whose progress dialog is shown and hidden around the
        // save request.
        this.activity = (BaseActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style is set before super.onCreate so it applies when the dialog is built.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_AppCompat_Light);
        super.onCreate(savedInstanceState);
        // An instance recreated without a contact closes itself; onCreateView then returns no view
        // for it.
        if (rawContact == null) {
            setShowsDialog(false);
            dismiss();
        }
        titleMaxLength = getResources().getInteger(R.integer.crm_note_subject_max_length) - Utils.getCRMPromotionalTextPostfix().length();
    }

    private void closeDialog() {
        dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Back or outside-touch cancels are tracked under the same event as the header back
        // button.
        trackMixPanelEvent("CRM_Note_BackArrow");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rawContact == null) {
            return null;
        }
        View rootView = inflater.inflate(R.layout.fragment_add_note_new, container, false);
        View backButton = rootView.findViewById(R.id.header_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDialog();
                trackMixPanelEvent("CRM_Note_BackArrow");
            }
        });
        TextView title = (TextView) rootView.findViewById(R.id.title);
        title.setText(String.format(getString(R.string.crm_add_note_title), displayName));

        isPrivate = (CheckBox) rootView.findViewById(R.id.checkbox_private);
        // The checkbox is hidden when the CRM reports no note creation, but its state is still
        // sent and may be restored from a draft.
        if (!servicePresenter.getCrm().isCRMOperationSupported(CrmEntitiesType.note, OperationType.create)) {
            isPrivate.setVisibility(View.GONE);
        }

        relatesToSpinner = (Spinner) rootView.findViewById(R.id.relates_to_spinner);
        relatesToSpinner.setAdapter(new RelatesToSpinnerAdapter(rawContact, displayName, servicePresenter));

        View titleLayout = rootView.findViewById(R.id.title_layout);
        // Without title support the title row is hidden, yet getNoteTitle still sends the postfix
        // alone as the title.
        if (!servicePresenter.getCrm().isCRMHasTitleNoteSupported()) {
            titleLayout.setVisibility(View.GONE);
        }

        bodyField = (EditText) rootView.findViewById(R.id.field_body);
        titleField = (EditText) rootView.findViewById(R.id.field_title);

        InputFilter lengthFilter = new InputFilter.LengthFilter(titleMaxLength);
        InputFilter[] inputFilters = new InputFilter[]{lengthFilter};
        titleField.setFilters(inputFilters);

        // Restore a draft saved within the last 10 minutes
        long saveTime = JalbetorCentral.getLong("sf_note_saved_time", 0);
        if (System.currentTimeMillis() - saveTime < 10 * 60 * 1000) {
            titleField.setText(JalbetorCentral.getString("sf_note_title", ""));
            bodyField.setText(JalbetorCentral.getString("sf_note_body", ""));
            isPrivate.setChecked(JalbetorCentral.getBoolean("sf_note_is_private", false));
        }

        // One callback serves every save click, including retries after a failure.
        Callback<BackendResponse<Boolean>> callback = new Callback<BackendResponse<Boolean>>() {
            @Override
            public void success(BackendResponse<Boolean> booleanBackendResponse, Response response) {
                activity.hideLoadProgress();
                try {
                    // getData can throw BackendException, which is reported as a failure below.
                    boolean success = booleanBackendResponse.getData();
                    if (success) {
                        // shouldSaveDraft is cleared before closeDialog so the pause during
                        // dismissal does not rewrite the draft.
                        shouldSaveDraft = false;
                        removeDraftNote();
                        // The local copy uses the same postfixed title that was sent to the
                        // server.
                        saveNoteToDb(getNoteTitle(), bodyField.getText().toString(), rawContact.originItemId, contactId);
                        showToast(R.string.crm_add_note_success);
                        closeDialog();
                        trackMixPanelEvent("CRM_Note_Save_Success");
                    } else {
                        onAddNoteFailure(booleanBackendResponse.getMsg());
                    }
                } catch (BackendException e) {
                    onAddNoteFailure(e);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                activity.hideLoadProgress();
                onAddNoteFailure(retrofitError);
            }
        };

        saveButton = (Button) rootView.findViewById(R.id.button_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With title support, a non-empty title is enough; without it, the body must be
                // non-empty. && binds tighter than ||, which gives these two alternatives.
                if (((servicePresenter.getCrm().isCRMHasTitleNoteSupported()
                        && !TextUtils.isEmpty(titleField.getText())) || !servicePresenter.getCrm().isCRMHasTitleNoteSupported()
                        && !TextUtils.isEmpty(bodyField.getText()))) {
                    final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // The selected option supplies the relation type and parent id sent with the
                    // note.
                    RelatesToOption relatesTo = (RelatesToOption) relatesToSpinner.getSelectedItem();

                    JalbetorRestInterface jalbetorRestService = JalbetorApplication.getInterface();
                    // The request is asynchronous; the progress dialog opens after it is queued
                    // and closes in either callback branch.
                    jalbetorRestService.addCRMNote(
                            JalbetorCentral.getInstance().getCurrentUser().userId,
                            servicePresenter.getSanitizeId(),
                            relatesTo.type.toString(), rawContact.originItemId, relatesTo.originParentId, getNoteTitle(), bodyField.getText().toString(),
                            isPrivate.isChecked(), callback);
                    activity.showLoadProgress("", getString(R.string.crm_add_note_saving));
                    trackMixPanelEvent("CRM_Note_Save");
                } else {
                    // The body is checked first, so an empty body wins over an empty title; the
                    // title message only shows when the body has text.
                    if (TextUtils.isEmpty(bodyField.getText())) {
                        showToast(R.string.crm_add_note_empty_body);
                    } else if (TextUtils.isEmpty(titleField.getText())) {
                        showToast(R.string.crm_add_note_empty_title);
                    }
                }
            }
        });

        Button cancelButton = (Button) rootView.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel discards the draft entirely instead of leaving it for the next open.
                shouldSaveDraft = false;
                removeDraftNote();
                showToast(R.string.crm_add_note_cancelled);
                closeDialog();
                trackMixPanelEvent("CRM_Note_Cancel");
            }
        });
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titleField.getWindowToken(), 0);

        // A draft is kept when the title or the body is non-empty.
        if (shouldSaveDraft && (!TextUtils.isEmpty(titleField.getText()) || !TextUtils.isEmpty(bodyField.getText()))) {
            String title = titleField.getText().toString();
            String body = bodyField.getText().toString();
            saveDraftNote(title, body, isPrivate.isChecked());
        }
    }

    /**
     * The timestamp starts the ten-minute restore window checked in onCreateView.
     */
    private void saveDraftNote(String title, String body, boolean isPrivate) {
        SharedPreferences.Editor editor = JalbetorCentral.getPreferences().edit();
        editor.putLong("sf_note_saved_time", System.currentTimeMillis());
        editor.putString("sf_note_title", title);
        editor.putString("sf_note_body", body);
        editor.putBoolean("sf_note_is_private", isPrivate);
        editor.commit();
    }

    /**
     * Only the content keys are removed; sf_note_saved_time stays.
     */
    private void removeDraftNote() {
        SharedPreferences.Editor editor = JalbetorCentral.getPreferences().edit();
        editor.remove("sf_note_title");
        editor.remove("sf_note_body");
        editor.remove("sf_note_is_private");
        editor.commit();
    }

    /**
     * Finds the local raw contact row by origin item id and contact id, then inserts a note data
     * row tagged "localsave" with the current time. If no row matches, nothing is stored.
     */
    private void saveNoteToDb(String title, String body, String originId, long contactId) {
        Cursor cursor = getActivity().getContentResolver().query(JalbetorContract.JalbetorRawContacts.CONTENT_URI, new String[]{"_id"},
                "jalbetor_rawcontact_origin_item_id =? AND jalbetor_contact_id =?", new String[]{originId, String.valueOf(contactId)}, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String id = cursor.getString(0);

                    ContentValues rowValues = new ContentValues();
                    rowValues.put("jalbetor_data_contact_id", contactId);
                    rowValues.put("jalbetor_data_type_id", "note");
                    rowValues.put("jalbetor_data_rawcontact_id", id);
                    rowValues.put(DataType.Note.ORIGIN_FIELD_ID, "localsave");
                    rowValues.put(DataType.Note.TITLE, title);
                    rowValues.put(DataType.Note.BODY, body);
                    rowValues.put(DataType.Note.CREATION_DATE, System.currentTimeMillis());
                    getActivity().getContentResolver().insert(JalbetorContract.JalbetorDatas.CONTENT_URI, rowValues);
                    // The widget cache is cleared and the contacts URI notified so views showing
                    // this contact reload the new note.
                    mReference.clearCacheNow();
                    getActivity().getContentResolver().notifyChange(JalbetorContract.JalbetorContacts.CONTENT_URI, null, false);
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * The reason is the exception's simple class name, such as "RetrofitError"; a null throwable
     * yields a null reason.
     */
    private void onAddNoteFailure(Throwable throwable) {
        String reason = null;
        if (throwable != null) {
            reason = throwable.getClass().getSimpleName();
        }
        onAddNoteFailure(reason);
    }

    private void onAddNoteFailure(String failReason) {
        showToast(R.string.crm_add_note_failure);
        // The button keeps its listener, so "retry" resubmits the form as it now stands.
        saveButton.setText(R.string.crm_add_note_retry);
        trackFailure(failReason);
    }

    private void showToast(int stringResId) {
        // The application context is used, so the toast still shows after the dialog is dismissed.
        Toast toast = Toast.makeText(JalbetorApplication.getAppContext(), stringResId, Toast.LENGTH_SHORT);
        toast.show();
    }

    private void trackFailure(String reason) {
        JSONObject properties = new JSONObject();
        try {
            // org.json drops the key when the value is null, so a null reason leaves Fail_Reason
            // out.
            properties.put("Fail_Reason", reason);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        trackMixPanelEvent("CRM_Note_Save_Fail", properties);
    }

    private String getNoteTitle() {
        // Returns the typed text plus the postfix: an empty field gives the postfix alone. It is
        // null only when the field or its text is missing.
        return titleField != null && titleField.getText() != null ? titleField.getText().toString() + Utils.getCRMPromotionalTextPostfix() : null;
    }

    private void trackMixPanelEvent(String mixPanelEvent) {
        trackMixPanelEvent(mixPanelEvent, null);
    }

    /**
     * Adds the CRM name, parent view and whether body and title are non-empty. It needs the fields
     * built in onCreateView and mutates a properties object passed in.
     */
    private void trackMixPanelEvent(String mixPanelEvent, JSONObject properties) {
        if (properties == null) {
            properties = new JSONObject();
        }
        try {
            properties.put("Type", servicePresenter.getHumanName());
            properties.put("VIEW", parentView);
            properties.put("Body", !TextUtils.isEmpty(bodyField.getText()));
            properties.put("Title", !TextUtils.isEmpty(titleField.getText()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MixPanelUtils.getInstance().trackMixPanelEvent(mixPanelEvent, properties);
    }
}
