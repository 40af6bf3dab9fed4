/*
 * Builds the CRM part of a contact profile: for each raw contact whose origin maps to an allowed
 * CRM service, it adds account, opportunity and note sections plus change-stage and add-note
 * action rows, depending on which read, update and create operations that service's CRM reports as
 * supported. The set of raw-contact revisions last rendered is kept, so a call with the same
 * revisions returns without touching the views, while any change clears the content and rebuilds
 * it. The action rows open ChangeStageFragment or AddNoteFragment and hand them this widget;
 * clearCacheNow empties the revision set so the next addCRMData rebuilds.
 */
package com.jalbetor.profile.widget;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.View;

import com.jalbetor.R;
import com.jalbetor.io.capability.CapabilityManager;
import com.jalbetor.io.capability.CrmEntitiesType;
import com.jalbetor.io.capability.OperationType;
import com.jalbetor.io.capability.presenter.ServicePresenter;
import com.jalbetor.io.model.contact.contact.RawContact;
import com.jalbetor.profile.AddNoteFragment;
import com.jalbetor.profile.ChangeStageFragment;
import com.jalbetor.profile.loader.model.FullContact;
import com.jalbetor.profile.widget.entries.ActionSection;
import com.jalbetor.util.ContactPresenter;
import com.jalbetor.util.MixPanelUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CRMWidget extends SectionGroupWidget{

    /**
     * Revisions of the raw contacts last rendered. It starts empty, so a first call for a contact
     * with an empty raw-contact list matches it and renders nothing.
     */
    private Set<Long> cachedRevisions = new HashSet<Long>();

    public CRMWidget(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * When the raw-contact list is null nothing happens: the cache and the current content are
     * both kept.
     */
    public void addCRMData(final FullContact contact, final FragmentManager fragManager){
        // A service found by origin name is used only if it is in this list.
        List<ServicePresenter> availableServices = CapabilityManager.getInstance().getAllowServicesCRM(true);
        // Captured because inside the anonymous listeners "this" is the listener, not the widget
        // the fragments need.
        final CRMWidget crmWidget = this;

        if(contact.getRawContacts() != null) {

            // Only revisions are compared, as a set, so order and duplicates are ignored:
            // revisions 5 and 7 match 7, 5, 5. A raw contact that changes without a new revision
            // does not trigger a rebuild.
            Set<Long> revisions = new HashSet<Long>();
            for (RawContact rawContact:contact.getRawContacts()) {
                revisions.add(rawContact.revision);
            }
            if(cachedRevisions.equals(revisions)){
                return;
            }else{
                cachedRevisions = revisions;
                // Cleared before rebuilding so sections from the previous render are not shown
                // twice.
                removeContent();
            }

            for (final RawContact rawContact : contact.getRawContacts()) {


                // Returns null for an origin with no known service, and that raw contact is
                // skipped.
                ServicePresenter serviceCRM = CapabilityManager.getInstance().getServiceAvailablesBySanitizeName(rawContact.originName);
                if (serviceCRM != null && availableServices.contains(serviceCRM) && serviceCRM.getCrm() != null) {

                    // The account section needs contact read support and a non-empty work list.
                    if(serviceCRM.getCrm().isCRMOperationSupported(CrmEntitiesType.contact,OperationType.read)
                            && rawContact.work != null && !rawContact.work.isEmpty()) {
                        CRMAccountWidget crmAccountWidget = new CRMAccountWidget(getContext(), serviceCRM, rawContact.work);
                        addContent(crmAccountWidget);
                    }
                    if (serviceCRM.getCrm().isCRMOperationSupported(CrmEntitiesType.opportunity, OperationType.read)
                            && rawContact.opportunity != null && !rawContact.opportunity.isEmpty()) {
                        CRMOpportunitiesWidget crmOpportunitiesWidget = new CRMOpportunitiesWidget(getContext(), serviceCRM, rawContact.opportunity);
                        addContent(crmOpportunitiesWidget);

                        // With opportunities, the change-stage row needs update support and a
                        // fragment manager; with none, the section is still added but hidden. If
                        // opportunities exist but update is unsupported, the section stays visible
                        // without the row.
                        boolean opportunityEmpty = crmOpportunitiesWidget.isEmpty();
                        if (!opportunityEmpty && serviceCRM.getCrm().isCRMOperationSupported(CrmEntitiesType.opportunity, OperationType.update)
                                && fragManager != null) {
                            ActionSection changeStageAction = new ActionSection(getContext(), getContext().getString(R.string.profile_crm_change_stage), new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ChangeStageFragment changeStageFragment = new ChangeStageFragment(rawContact, crmWidget);
                                    changeStageFragment.show(fragManager, "dialog");
                                }
                            });
                            addContent(changeStageAction);
                        }else if(opportunityEmpty){
                            crmOpportunitiesWidget.setVisibility(GONE);
                        }
                    }
                    if (serviceCRM.getCrm().isCRMOperationSupported(CrmEntitiesType.note, OperationType.read)
                            && rawContact.note != null && !rawContact.note.isEmpty()) {
                        CRMNotesWidget crmNotesWidget = new CRMNotesWidget(getContext(), serviceCRM, rawContact.note);
                        addContent(crmNotesWidget);
                    }

                    // The add-note row depends only on create support and the fragment manager,
                    // not on existing notes, so it appears even when the contact has none.
                    if(serviceCRM.getCrm().isCRMOperationSupported(CrmEntitiesType.note, OperationType.create)
                            && fragManager != null) {
                        // Read while building, so each click uses the name, id and service as they
                        // were when the row was made.
                        final String contactName = ContactPresenter.getDisplayName(contact);
                        final long contactId = contact.getContactId();
                        final String serviceName = serviceCRM.getHumanName();
                        ActionSection addNoteAction = new ActionSection(getContext(), getContext().getString(R.string.profile_crm_add_note), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AddNoteFragment changeStageFragment = new AddNoteFragment(contactName, contactId, rawContact, crmWidget);
                                changeStageFragment.setParentView("PROFILE");
                                changeStageFragment.show(fragManager, "dialog");
                                trackAddNoteClick(serviceName);
                            }
                        });
                        addContent(addNoteAction);
                    }


            }
        }
    }
    }

    /**
     * The next addCRMData then differs from the cache and rebuilds, unless that contact has no raw
     * contacts.
     */
    public void clearCacheNow(){
        cachedRevisions = new HashSet<Long>();
    }

    /**
     * Sends the note-add event with the service name under "Type"; if put fails, the trace is
     * printed and the event is still sent.
     */
    private void trackAddNoteClick(String serviceName){
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Type", serviceName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MixPanelUtils.getInstance().trackMixPanelEvent("Profile_CRM_Note_Add", eventProperties);
    }

    @Override
    protected void onViewClicked(Object value) {

    }

}
