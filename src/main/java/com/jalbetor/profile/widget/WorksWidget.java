/*
 * Lists a contact's work entries and, when the current user has an active LinkedIn service, lets
 * entries with company info open that company's page. The LinkedIn check happens once in the
 * constructor, and addWorks rebuilds the entries from the contact's works. getExpandedCopy builds
 * an uncapped copy from the contact given to the last addWorks call.
 */
package com.jalbetor.profile.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.io.model.Service;
import com.jalbetor.io.model.User;
import com.jalbetor.io.model.contact.contact.CompanyInfo;
import com.jalbetor.io.model.contact.contact.Work;
import com.jalbetor.profile.loader.model.FullContact;
import com.jalbetor.profile.widget.entries.BaseEntryView;
import com.jalbetor.profile.widget.presenters.WorkEntryPresenter;
import com.jalbetor.provider.JalbetorContract;

import java.util.ArrayList;

public class WorksWidget extends SectionWidget {

	
	private Context mContext;
	private boolean bLinkedInConnected = false;
	private ArrayList<Work> cached = new ArrayList<Work>();
	private FullContact mFullContact;

	public WorksWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		
		// Reads the current user once, so a user or service added later does not change this
		// widget.
		User mCurrentUser = JalbetorCentral.getInstance().getCurrentUser();
		//Get LinkedIn Service
		if(mCurrentUser!=null) {
			Service linkedInService = mCurrentUser.getService(context.getString(R.string.service_linkedin)) ;
			if(linkedInService!=null && linkedInService.isActive()) {
				bLinkedInConnected = true;
				setInteractible(true);
			}
		}
		
		setInteractible(true);
	}
	
	public void resetCache() {
		cached.clear();
	}

	public void addWorks(FullContact oFullContact) {
		mFullContact = oFullContact;
		final ArrayList<Work> works = mFullContact.getWorks();

		// Rebuilds only if the new list differs from the cached one. resetCache forces the next
		// non-empty call to rebuild.
		if (!cached.equals(works)) {
			cached = works;
			removeContent();

			for (final Work work : works) {

				//An entry is clickable only with LinkedIn connected and company info present
				boolean bServiceConnected = bLinkedInConnected;
				if(work.companyInfo==null || work.companyInfo.isEmpty())
					bServiceConnected=false;
				
				WorkEntryPresenter oWorkPresenter = new WorkEntryPresenter(work, bServiceConnected);
				BaseEntryView baseEntryView = new BaseEntryView(getContext(), oWorkPresenter);
				
				baseEntryView.setClickable(bServiceConnected);
				// Disabling the entry keeps it from firing clicks even though addContent attaches
				// the shared listener.
				baseEntryView.setEnabled(bServiceConnected);
				addContent(baseEntryView);
			}
		}
	}

	@Override
	protected void onViewClicked(Object payload) {
		if (payload != null) {
			// The payload is the work's company info; an empty one opens nothing.
			CompanyInfo ci = (CompanyInfo)payload;
			if(!ci.isEmpty()) {
				Uri lookupUri =  JalbetorContract.JalbetorCompanies.buildCompanyUri(ci.originFieldId, ci.originFieldName);
				 	
				final Intent intent = new Intent(Intent.ACTION_VIEW, lookupUri);
				mContext.startActivity(intent);
		    
			}
		}
	}

	@Override
	public SectionWidget getExpandedCopy() {
		WorksWidget setionWidget = new WorksWidget(getContext(), null);
		setionWidget.setIcon(this.iconId);
		// maxRows is zeroed before addWorks so every work is shown; mFullContact must have been
		// set by an earlier addWorks call.
		setionWidget.maxRows = 0;
		setionWidget.addWorks(mFullContact);
		return setionWidget;
	}
}
