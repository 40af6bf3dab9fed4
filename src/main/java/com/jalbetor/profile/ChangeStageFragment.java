/*
 * Shows a dialog that lets the user move one of a contact's opportunities to a new stage and
 * records the change as a note. When the view is built, one spinner lists the contact's
 * opportunities and a second is filled by a backend call with the stages available for the
 * contact's service. Picking an opportunity preselects its current stage. Saving sends the stage
 * change first and, only if the backend reports success, adds a note built from resource formats.
 * Only after that note succeeds is the local content provider updated and the widget cache
 * cleared, while every failure path hides the progress and shows a failure toast.
 */
package com.jalbetor.profile;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.jalbetor.io.capability.presenter.ServicePresenter;
import com.jalbetor.io.model.contact.contact.Opportunity;
import com.jalbetor.io.model.contact.contact.RawContact;
import com.jalbetor.profile.loader.model.OpportunityStage;
import com.jalbetor.profile.widget.CRMWidget;
import com.jalbetor.provider.JalbetorContract;
import com.jalbetor.ui.BaseActivity;
import com.jalbetor.util.DataType;
import com.jalbetor.util.Utils;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChangeStageFragment extends DialogFragment {

    /**
     * Set in onAttach and used to show and hide the load progress, so the hosting activity must be
     * a BaseActivity or the cast there fails.
     */
    private BaseActivity activity;
    private Button saveButton;
    private Button cancelButton;
    private Spinner stageSpinner;
    private Spinner relatesToSpinner;
    private EditText bodyField;
    /**
     * Stage names in backend order, empty until the stages call succeeds; both the new-stage
     * adapter and selectStage read this list.
     */
    private ArrayList<String> mStages = new ArrayList<String>();
    /**
     * Looked up from the contact's origin name in the constructor; its sanitize id goes into every
     * backend call made here.
     */
    private ServicePresenter servicePresenter;
    private RawContact rawContact;
    /**
     * The widget whose cache is cleared after a successful change so it shows the new stage.
     */
    private CRMWidget mReference;

    /**
     * The framework uses this empty constructor when it re-creates the fragment. In that case
     * servicePresenter, rawContact and mReference stay unset, and onCreate closes the dialog.
     */
    public ChangeStageFragment() {

    }

    public ChangeStageFragment(RawContact rawContact,CRMWidget mReference) {
        // rawContact must not be null here, because its origin name is read before anything is
        // stored.
        servicePresenter = CapabilityManager.getInstance().getServiceAvailablesBySanitizeName(rawContact.originName);
        this.rawContact = rawContact;
        this.mReference=mReference;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        this.activity = (BaseActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_AppCompat_Light);

        super.onCreate(savedInstanceState);
        // A fragment re-created through the empty constructor has no contact, so it closes itself
        // instead of showing an empty dialog.
        if (rawContact == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    private void closeDialog() {
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning no view matches the dismissal already done in onCreate for the same case.
        if (rawContact == null) {
            return null;
        }
        View rootView = inflater.inflate(R.layout.fragment_change_state, container, false);

        View backButton = rootView.findViewById(R.id.header_button);
        // The listener reads the spinners and body field assigned further down, which works
        // because a click can only arrive after this method has finished. It saves when the stage
        // differs and otherwise just closes, whereas the save button warns instead.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Opportunity opportunity = (Opportunity) relatesToSpinner.getSelectedItem();
                String newStage = (String) stageSpinner.getSelectedItem();
                // Stage names are compared ignoring case, so choosing "Closed" for an opportunity
                // at "closed" counts as no change.
                if (newStage==null || newStage.equalsIgnoreCase(opportunity.stage)) {
                    closeDialog();
                } else {
                    // An empty body field becomes "" so the note body format always receives a
                    // string.
                    String s = TextUtils.isEmpty(bodyField.getText())?"":bodyField.getText().toString();
                    changeOpportunityStage(opportunity, newStage, s);
                }
            }
        });

        stageSpinner = (Spinner) rootView.findViewById(R.id.new_stage_spinner);
        relatesToSpinner = (Spinner) rootView.findViewById(R.id.relates_to_spinner);
        relatesToSpinner.setAdapter(new RelatesToSpinnerAdapter());
        // Each time another opportunity is chosen, the stage spinner jumps to that opportunity's
        // current stage.
        relatesToSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Opportunity opportunity = (Opportunity) relatesToSpinner.getSelectedItem();
                selectStage(opportunity.stage);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        bodyField = (EditText) rootView.findViewById(R.id.field_body);

        saveButton = (Button) rootView.findViewById(R.id.button_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Opportunity opportunity = (Opportunity) relatesToSpinner.getSelectedItem();
                String newStage = (String) stageSpinner.getSelectedItem();
                // Same test as the header button, but here an unchanged or missing stage leaves
                // the dialog open and asks the user to pick a new stage.
                if (newStage==null || newStage.equalsIgnoreCase(opportunity.stage)) {
                    showToast(R.string.crm_change_stage_select_new_stage);
                } else {
                    String s = TextUtils.isEmpty(bodyField.getText())?"":bodyField.getText().toString();
                    changeOpportunityStage(opportunity, newStage, s);
                }
            }
        });
        cancelButton = (Button) rootView.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showToast(R.string.crm_change_stage_cancelled);
                closeDialog();
            }
        });

        // Started only after both spinners exist, because the success callback sets the stage
        // adapter and reads the selected opportunity.
        loadPossibleOpportunityStages();

        return rootView;
    }

    /**
     * Shared by every failure path of the change and note calls: it hides the progress started in
     * changeOpportunityStage and tells the user.
     */
    private void onStageChangeFailure() {
        activity.hideLoadProgress();
        showToast(R.string.crm_change_stage_failure);
    }

    private void loadPossibleOpportunityStages() {
        JalbetorRestInterface jalbetorRestService = JalbetorApplication.getInterface();
        jalbetorRestService.getCRMStages(JalbetorCentral.getInstance().getCurrentUser().userId,
                 servicePresenter.getSanitizeId(), new Callback<BackendResponse<ArrayList<OpportunityStage>>>() {
                    @Override
                    public void success(BackendResponse<ArrayList<OpportunityStage>> backendResponse, Response response) {
                        // Cleared first so a repeated load does not append duplicate stages.
                        mStages.clear();
                        try {
                            ArrayList<OpportunityStage> stages = backendResponse.getData();
                            for (OpportunityStage stage: stages) {
                                mStages .add(stage.value);
                            }
                        }catch (BackendException e){
                            showToast(R.string.crm_change_stage_failure);
                        }

                        stageSpinner.setAdapter(new NewStageSpinnerAdapter());
                        // After a new adapter is set, the selection is moved to the current
                        // opportunity's stage instead of the first entry.
                        Opportunity opportunity = (Opportunity) relatesToSpinner.getSelectedItem();
                        selectStage(opportunity.stage);
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        showToast(R.string.crm_change_stage_failure);
                    }
                });
    }

    private String getNoteTitle(Opportunity opportunity) {
        // The title is the formatted resource text with the opportunity name plus the promotional
        // postfix, then cut to the configured maximum; with a maximum of 50, a 62-character title
        // keeps its first 50 characters.
        String title =  String.format(getString(R.string.crm_change_stage_note_title_format), opportunity.name) + Utils.getCRMPromotionalTextPostfix();
        int titleMaxLength = getResources().getInteger(R.integer.crm_note_subject_max_length);
        if (title.length() > titleMaxLength) {
            title = title.substring(0, titleMaxLength);
        }
        return title;
    }

    private void addNoteToOpportunity(final Opportunity opportunity, final String newStage, String userInput) {
        String title = getNoteTitle(opportunity);

        // The body format receives the opportunity name, its stage before the change, the new
        // stage and the user's text, in that order.
        String body = String.format(getString(R.string.crm_change_stage_note_body_format),
                opportunity.name, opportunity.stage, newStage, userInput);
        Callback<BackendResponse<Boolean>> changeStageCallback = new Callback<BackendResponse<Boolean>>() {
            @Override
            public void success(BackendResponse<Boolean> booleanBackendResponse, Response response) {
                try {
                    // Second step of the save: only a true result here counts as a completed
                    // change.
                    boolean success = booleanBackendResponse.getData().booleanValue();
                    if (success) {
                        // The progress is hidden and the dialog closed before the local data is
                        // updated to the new stage.
                        showToast(R.string.crm_change_stage_success);
                        activity.hideLoadProgress();
                        closeDialog();
                        updateStageChanged(opportunity,newStage);
                    } else {
                        onStageChangeFailure();
                    }
                } catch (BackendException e) {
                    onStageChangeFailure();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                onStageChangeFailure();
            }
        };
        JalbetorRestInterface jalbetorRestService = JalbetorApplication.getInterface();
        // The opportunity's origin field id is passed in two argument positions, and the final
        // flag is false.
        jalbetorRestService.addCRMNoteToOpportunity(JalbetorCentral.getInstance().getCurrentUser().userId, servicePresenter.getSanitizeId(),
                opportunity.originFieldId, opportunity.originFieldId, title, body, false,
                changeStageCallback);
    }

    /**
     * Entry point of the two-step save: the stage change goes to the backend first and the note is
     * added from its success callback, so no note is written for a change the backend refused.
     */
    private void changeOpportunityStage(final Opportunity opportunity, final String newStage, final String userInput) {
        Callback<BackendResponse<Boolean>> callback = new Callback<BackendResponse<Boolean>>() {
            @Override
            public void success(BackendResponse<Boolean> booleanBackendResponse, Response response) {
                try {
                    boolean success = booleanBackendResponse.getData().booleanValue();
                    if (success) {
                        addNoteToOpportunity(opportunity, newStage, userInput);
                    } else {
                        onStageChangeFailure();
                    }
                } catch (BackendException e) {
                    onStageChangeFailure();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                onStageChangeFailure();
            }
        };
        JalbetorRestInterface jalbetorRestService = JalbetorApplication.getInterface();
        // The contact's origin item id and the opportunity's origin field id identify the record
        // being changed.
        jalbetorRestService.changeCRMOpportunityStage(JalbetorCentral.getInstance().getCurrentUser().userId,
                servicePresenter.getSanitizeId(), rawContact.originItemId, opportunity.originFieldId, newStage,
                callback);

        // The progress shown here stays until onStageChangeFailure or the note's success callback
        // hides it.
        activity.showLoadProgress("", getString(R.string.crm_change_stage_in_progress));
    }

    private void showToast(int stringResId) {
        // Uses the application context, so the toast does not depend on the fragment still being
        // attached when a callback arrives.
        Toast toast = Toast.makeText(JalbetorApplication.getAppContext(), stringResId, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Builds the row view for both spinners, reading size, colour and padding from resources on
     * each call.
     */
    private TextView getSpinnerTextView() {
        int textSize = getResources().getDimensionPixelSize(R.dimen.text_size_large);
        int textColor = getResources().getColor(R.color.button_light_blue_text);
        int padding = getResources().getDimensionPixelSize(R.dimen.profile_entry_margin_small);
        TextView textView = new TextView(getActivity());
        textView.setTextColor(textColor);
        // The size is already in pixels from getDimensionPixelSize, so it is applied as pixels; in
        // the default sp unit it would be scaled a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    private void selectStage(String stage) {
        // A stage not found in the loaded list falls back to position 0; for stages ["Prospect",
        // "Won"] and current stage "Lost", the spinner shows "Prospect".
        int index = mStages.indexOf(stage);
        if (index == -1) {
            index = 0;
        }
        stageSpinner.setSelection(index);
    }

    // Update stage in list and detail when changed
    private void updateStageChanged(final Opportunity opportunity, final String newStage) {
        ContentValues values = new ContentValues();
        values.put(DataType.Opportunity.STAGE, newStage);
        // Only rows whose origin field id matches the opportunity and whose data type id is
        // "opportunity" get the new stage value.
        getActivity().getContentResolver().update(JalbetorContract.JalbetorDatas.CONTENT_URI, values,
                    DataType.Opportunity.ORIGIN_FIELD_ID + " =? AND jalbetor_data_type_id =?",
                    new String[] {opportunity.originFieldId, "opportunity"});

        // Observers of the contacts URI are then notified so list and detail screens reload; the
        // final false requests no network sync.
        mReference.clearCacheNow();
        getActivity().getContentResolver().notifyChange(JalbetorContract.JalbetorContacts.CONTENT_URI ,null, false);
    }

    /**
     * Lists the contact's opportunities in their stored order; a null list shows as an empty
     * spinner.
     */
    private class RelatesToSpinnerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rawContact.opportunity != null ? rawContact.opportunity.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return rawContact.opportunity.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused with only their text replaced; new rows come from
            // getSpinnerTextView.
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = getSpinnerTextView();
            }
            Opportunity opportunity = (Opportunity) getItem(position);
            textView.setText(opportunity.name);
            return textView;
        }
    }

    /**
     * Reads mStages live, so its items reflect the list as it is whenever the spinner asks.
     */
    private class NewStageSpinnerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mStages != null ? mStages.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mStages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = getSpinnerTextView();
            }
            String stage = (String) getItem(position);
            textView.setText(stage);
            return textView;
        }
    }

}
