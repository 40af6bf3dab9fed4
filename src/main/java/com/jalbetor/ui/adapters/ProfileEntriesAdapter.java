/*
 * Builds the ordered rows of a contact's profile screen and draws them for a list with pinned
 * section headers. createEntriesFromContact turns the FullContact into ProfileEntry objects
 * through addEntry. addEntry also adds each entry's section header the first time that header
 * class appears. The list is then sorted by priority, and setContact and the add methods rebuild
 * or extend the same list and sort it again. The section math in getSectionForPosition,
 * getPositionForSection and configurePinnedHeader counts header entries in that sorted list, so it
 * depends on the order the priorities give. Every notifyDataSetChanged first removes the
 * connect-service rows for services the current user has since connected.
 */
package com.jalbetor.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.io.model.Service;
import com.jalbetor.io.model.User;
import com.jalbetor.io.model.contact.Address;
import com.jalbetor.io.model.contact.Education;
import com.jalbetor.io.model.contact.Email;
import com.jalbetor.io.model.contact.Event;
import com.jalbetor.io.model.contact.Phone;
import com.jalbetor.io.model.contact.StatusUpdate;
import com.jalbetor.io.model.interfaces.BasicCallLog;
import com.jalbetor.io.model.interfaces.FullContact;
import com.jalbetor.io.model.profile.WeightedField;
import com.jalbetor.ui.BaseActivity;
import com.jalbetor.ui.ProfileFragment;
import com.jalbetor.ui.profile.HeaderEntry;
import com.jalbetor.ui.profile.ProfileEntry;
import com.jalbetor.ui.profile.entries.AboutEntry;
import com.jalbetor.ui.profile.entries.CommHubEntry;
import com.jalbetor.ui.profile.entries.ConnectServiceEntry;
import com.jalbetor.ui.profile.entries.ConnectServicesInfoEntry;
import com.jalbetor.ui.profile.entries.EmailEntry;
import com.jalbetor.ui.profile.entries.EventEntry;
import com.jalbetor.ui.profile.entries.GroupedAddressEntry;
import com.jalbetor.ui.profile.entries.GroupedEducationEntry;
import com.jalbetor.ui.profile.entries.GroupedWorkEntry;
import com.jalbetor.ui.profile.entries.InviteContactEntry;
import com.jalbetor.ui.profile.entries.LatestCallEntry;
import com.jalbetor.ui.profile.entries.LatestMessageEntry;
import com.jalbetor.ui.profile.entries.PhoneEntry;
import com.jalbetor.ui.profile.entries.ShareContactEntry;
import com.jalbetor.ui.profile.entries.StatusUpdateEntry;
import com.jalbetor.ui.profile.entries.YelpRatingEntry;
import com.jalbetor.ui.profile.headers.ConnectServicesHeader;
import com.jalbetor.ui.profile.headers.EmptyHeader;
import com.jalbetor.ui.profile.templates.AbstractTemplate;
import com.jalbetor.ui.widgets.JalbetorTextView;
import com.jalbetor.ui.widgets.HeaderAdapter;
import com.jalbetor.ui.widgets.MultipleEntrySelectMenu;
import com.jalbetor.ui.widgets.ProfilePictureView;
import com.jalbetor.util.LogUtils;
import com.jalbetor.util.TimeAgo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class ProfileEntriesAdapter extends HeaderAdapter {
	private final String TAG = LogUtils.makeLogTag(ProfileEntriesAdapter.class);

	private final Context mContext;
	private final ProfileFragment mParentFragment;
	private final ArrayList<ProfileEntry> entries;
	/**
	 * Holds both the classes of unique entries and the header classes already added; it is cleared
	 * on each rebuild so a new contact starts fresh.
	 */
	private HashSet<Class<?>> uniqueEntrySet = new HashSet<Class<?>>();

	private FullContact mContact;
	
	private final MultipleEntrySelectMenu multipleEntrySelectMenu;

	public ProfileEntriesAdapter(Context context, FullContact fullContact, ProfileFragment parentFragment, MultipleEntrySelectMenu contactsSelectMenu) {
		mContext = context;
		this.mContact = fullContact;
		mParentFragment = parentFragment;

		entries = new ArrayList<ProfileEntry>();
		multipleEntrySelectMenu = contactsSelectMenu;
		createEntriesFromContact();
		notifyDataSetChanged();
	}

	/**
	 * Rebuilds every entry from the new contact, which also drops rows added later through
	 * addLatestCallAndMessageEntries or addCommsHubEntry.
	 */
	public void setContact(FullContact fullContact) {
		mContact = fullContact;
		createEntriesFromContact();
		notifyDataSetChanged();
	}

	@Override
	public View getHeaderView(int position, View convertView, final ViewGroup parent) {
		View view = null;
		// Row 0 is always a fresh ProfilePictureView for the current contact, whatever entry sits
		// at index 0 and whatever convertView holds.
		if (position == 0) {
			return new ProfilePictureView(mContext, mContact, mParentFragment); // Do not use a template view
		} else {
			final ProfileEntry currentEntry = entries.get(position);
			final AbstractTemplate template = AbstractTemplate.getTemplate(currentEntry.getTemplateId());
			view = template.getView(currentEntry, mContext, convertView, LayoutInflater.from(mContext));
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			// Listeners are set again on every call because a recycled convertView may still carry
			// the listeners of the row it showed before.
			if (currentEntry.hasAction()) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						currentEntry.onClick(mContext, v);
						currentEntry.trackClick(mContext);
					}
				});
			} else {
				// INFO: Provides a single listener that is responsible for maximizing the text lines:
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// INFO: Performing the following type of setup will be heavy regarding memory
						// consumption, since a listener will be set up for each view (even if it is not clicked
						// or long clicked)
						final JalbetorTextView textView = (JalbetorTextView) view.findViewById(R.id.entry_text);
						// Rows whose layout has no text view with this id just ignore the click.
						if (textView != null) {
							textView.setMaxLinesToMax();
						}
					}
				});
			}
			if (currentEntry.hasLongClickAction()) {
				view.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						currentEntry.onLongClick(mContext, v.getId());
						return true;
					}
				});
			} else {
				// INFO: Remove the long click listener, if no action exists
				view.setOnLongClickListener(null);
			}
			if (!currentEntry.isHeader()) {
				// realPos subtracts the section number so the stripes alternate within each
				// section; e.g. position 5 in section 2 gives realPos 3, which is odd, so the row
				// gets the light gray background. Clickable rows get selector drawables that show
				// press feedback, while plain rows get flat colors.
				int realPos = position - getSectionForPosition(position);
				if (currentEntry.hasAction() || currentEntry.hasLongClickAction()) {
					view.setBackgroundResource(realPos % 2 == 0 ? R.drawable.list_item_gray_selector : R.drawable.list_item_light_gray_selector);
				} else {
					view.setBackgroundResource(realPos % 2 == 0 ? R.color.bg_item_gray : R.color.bg_item_light_gray);
				}
			}
		}
		return view;
	}
	
	@Override
	public void configurePinnedHeader(View header, int position,
			int alpha) {
		final LinearLayout lTitLayout = (LinearLayout) header;
		// The title comes from walking the entries and counting headers until the section-th one;
		// e.g. section 2 stops on the second header entry.
		final int lSection = getSectionForPosition(position);
		String titleString = "";
		int iteration = lSection;
		Iterator<ProfileEntry> it = entries.iterator();
		while(it.hasNext()){
			ProfileEntry el = it.next();
			if(el.isHeader()){
				iteration--;
			}
			if(iteration == 0){
				titleString = ((HeaderEntry) el).getSectionTitle();
				break;
			}
		}
		final JalbetorTextView lSectionHeader = (JalbetorTextView) lTitLayout
				.findViewById(R.id.header_title);
		lSectionHeader.setText(titleString);
		// The alpha goes into the top 8 bits and is ORed with the title background color.
		lSectionHeader.setBackgroundColor(alpha << 24 | (mContext.getResources().getColor(R.color.profile_header_title_background)));
	}	


	@Override
	public int getPositionForSection(int section) {
		// Returns the index just after the section-th header, where the counter first equals
		// section; for entries [H, A, H, B], section 2 returns 3, section 0 returns 0, and a
		// section past the end also returns 0.
		int countSection = 0;
		for (int i=0;i<entries.size(); i++){
			if (countSection == section){
				return i;
			} else if (entries.get(i).isHeader()){
				countSection++;
			}
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Counts header entries up to and including position, so a header row belongs to the
		// section it opens; for [H, A, H, B], positions 0 and 1 give 1, positions 2 and 3 give 2,
		// and a position beyond the list gives 0.
		int section = 0;
		int pos = 0;
		Iterator<ProfileEntry> it = entries.iterator();
		while(it.hasNext()){
			ProfileEntry currEntry = it.next();
			if (currEntry.isHeader()){
				section++;
			}
			if (pos == position){
				return section;
			}
			pos++;
		}
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public Object getItem(int position) {
		return entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change whenever the list is sorted again.
		return position;
	} 

	private Class<?> getSectionHeader(int section) {

		return null;
	}

	
	/**
	 * Returns the adapter's live backing list, not a copy, so removals through it, as
	 * notifyDataSetChanged makes, change the rows directly.
	 */
	public synchronized Collection<ProfileEntry> getEntries() {
		return entries;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// A ConnectServiceEntry whose service the current user now has, as found by getService, is
		// removed; once no unconnected service row is left, the info entry and the section header
		// go too. The current user must be non-null, and pruning is skipped when that user's
		// service list is null.
		User currentUser = JalbetorCentral.getInstance().getCurrentUser();
		List<Service> allConnectedServices = currentUser.services;

		if (allConnectedServices != null) {
			boolean hasConnectServiceEntry = false;
			List<ConnectServiceEntry> connectedServiceEntries = new ArrayList<ConnectServiceEntry>();
			ConnectServicesInfoEntry connectServiceInfoEntry = null;
			ConnectServicesHeader connectServicesHeader = null;
			for (ProfileEntry entry : getEntries()) {
				if (entry instanceof ConnectServiceEntry) {
					ConnectServiceEntry connectServiceEntry = (ConnectServiceEntry) entry;
					if (currentUser.getService(connectServiceEntry.getServiceName()) == null) {
						hasConnectServiceEntry = true;
					} else {
						connectedServiceEntries.add(connectServiceEntry);
					}
				} else if (entry instanceof ConnectServicesInfoEntry) {
					connectServiceInfoEntry = (ConnectServicesInfoEntry) entry;
				} else if (entry instanceof ConnectServicesHeader) {
					connectServicesHeader = (ConnectServicesHeader) entry;
				}
			}
			if (!connectedServiceEntries.isEmpty()) {
				getEntries().removeAll(connectedServiceEntries);
			}
			if (!hasConnectServiceEntry) {
				if (connectServiceInfoEntry != null) {
					getEntries().remove(connectServiceInfoEntry);
				}
				if (connectServicesHeader != null) {
					getEntries().remove(connectServicesHeader);
				}
			}
		}
		super.notifyDataSetChanged();
	}

	@Override
	public boolean hideFirstSection() {
		return true;
	}

	private void createEntriesFromContact() {
		// Both collections are cleared so repeated calls, e.g. from setContact, neither duplicate
		// rows nor keep stale uniqueness marks.
		entries.clear();
		uniqueEntrySet.clear();
		entries.add(new EmptyHeader());
		ArrayList<Phone> phones = new ArrayList<Phone>();
		for (WeightedField<Phone> phone : mContact.getPhones()) {
			// The contact ID must parse as a long or Long.parseLong throws NumberFormatException;
			// an entry is marked primary when its original text matches the primary number,
			// ignoring case.
			PhoneEntry phoneEntry = new PhoneEntry(mContext,
					phone.getValue(), Long.parseLong(mContact.getContactID()),
					phone.getValue().original.equalsIgnoreCase(mContact
							.getPrimaryPhoneNumber()));
			phoneEntry.setOnPrimaryPhoneChangedListener(mParentFragment);
			addEntry(phoneEntry);
			// The phones and emails collected here are handed to every EventEntry below.
			phones.add(phone.getValue());
		}
		ArrayList<Email> emails = new ArrayList<Email>();
		for (WeightedField<Email> email : mContact.getEmails()) {
			emails.add(email.getValue());
			addEntry(new EmailEntry(email.getValue(), mContext
					.getResources().getString(R.string.copy_email)));
		}
		// Addresses, works and educations each collapse to one grouped row that shows the default
		// item and the total count.
		if (mContact.getAddresses().size() > 0) {
			Address address = mContact.getDefaultAddress();
			addEntry(new GroupedAddressEntry(mContext, address, mContact
					.getAddresses().size(), mParentFragment));
		}
		if (!mContact.getWorks().isEmpty()) {
			addEntry(new GroupedWorkEntry(mContext, mContact.getDefaultWork(),
					mContact.getWorks().size(), mParentFragment));
		}
		if (mContact.getEducations().size() > 0) {
			Education education = mContact.getDefaultEducation();
			addEntry(new GroupedEducationEntry(mContext, education,
					mContact.getEducations().size(), mParentFragment));
		}
		for (WeightedField<String> about : mContact.getAbouts()) {
			addEntry(new AboutEntry(about.getValue()));
		}
		for (WeightedField<StatusUpdate> statusUpdate : mContact
				.getStatusUpdates()) {
			Service source = JalbetorCentral.getInstance().getCurrentUser()
					.getService(statusUpdate.getSource());
			// A status update shows only when the current user has its source service and it is
			// under 30 days old, i.e. under 2,592,000 seconds by TimeAgo.
			if (source != null
					&& TimeAgo.getTimeAgoInSeconds(statusUpdate.getValue().time) < 60 * 60 * 24 * 30) {
				// 30 days
				addEntry(new StatusUpdateEntry(source, mContact
						.getSourceItemId(statusUpdate.getSource()), statusUpdate
						.getValue(), mContext, mParentFragment));
			}
		}
		if (mContact.getRating() != null)
			addEntry(new YelpRatingEntry(mContact.getRating(), mContact
					.getRatingItemId(), mParentFragment, false));
		for (WeightedField<Event> event : mContact.getEvents()) {
			addEntry(new EventEntry(event.getValue(), phones, emails));
		}
		// INFO: Use Activity for this entry instead of the fragment
		if (mParentFragment.getActivity() != null) {
			// The invite row is left out while the fragment has no activity.
			addEntry(new InviteContactEntry(mContact, (BaseActivity) (mParentFragment.getActivity()) , multipleEntrySelectMenu));
		}
		addEntry(new ShareContactEntry(mParentFragment.getSherlockActivity(), mContext, mContact));
		// Connect-service rows are added before the sort, so their priorities decide where they
		// land.
		addServicesNotConnected();
		// Collections.sort is stable, so entries with equal priority keep their insertion order.
		Collections.sort(entries, new ProfileEntryComparator());
		notifyDataSetChanged();
	}
	
	private synchronized void addEntry(ProfileEntry entry) {
		// A unique entry is kept only for the first instance of its class; the header check still
		// runs for every entry, a rejected duplicate included, and adds each header class once.
		if (!entry.isUnique() || (entry.isUnique() && uniqueEntrySet.add(entry.getClass()))) {
			entries.add(entry);
		}
		if (uniqueEntrySet.add(entry.getHeaderClass())) {
			entries.add(entry.getNewHeader()); 
		}
	}
	
	/**
	 * Adds at most one call row and one message row, each from the first log of its type in list
	 * order; the type strings match ignoring case, and logs of other types are skipped.
	 */
	public void addLatestCallAndMessageEntries(ArrayList<BasicCallLog> logs){
		boolean addedCallEntry = false;
		boolean addedMessageEntry = false;
	
		for(BasicCallLog log : logs){
			if( log.getCallLogType().equalsIgnoreCase("call_log_type_call") && !addedCallEntry ){
				addEntry(new LatestCallEntry(mContext, log.getPhoneNumber(), new Date (log.getLogDate())));
				addedCallEntry = true;
			}
			else if( log.getCallLogType().equalsIgnoreCase("call_log_type_message") && !addedMessageEntry ){
				addEntry(new LatestMessageEntry(log.getPhoneNumber(), log.getCallLogContent(), new Date (log.getLogDate()), log.getThreadId()));
				addedMessageEntry = true;
			}
		}
		Collections.sort(entries, new ProfileEntryComparator());
		notifyDataSetChanged();
	}
	
	private void addServicesNotConnected() {
		List<Service> lMyServices;
		// Falls back to an empty list when the data holder's user or its services are missing, so
		// every listed service then counts as unconnected.
		if (JalbetorCentral.getInstance().getData().user != null && JalbetorCentral.getInstance().getData().user.services != null) {
			lMyServices = JalbetorCentral.getInstance().getData().user.services;
		} else {
			lMyServices = new ArrayList<Service>();
		}
		final String[] lAllServices = mContext.getResources().getStringArray(R.array.all_services);
		final String[] lAllServicesNames = mContext.getResources().getStringArray(R.array.all_services_names);

		boolean addedOneEntry = false;
		if (lMyServices != null) {
			// The two string arrays are read in parallel by index, so all_services_names must be
			// at least as long as all_services; the loop starts at index 2, so the first two
			// entries are never offered.
			for (int i = 2; i < lAllServices.length; i++) {

				boolean isNotInIt = true;
				for (Service serv : lMyServices) {
					if (serv.serviceName.equals(lAllServices[i])) {
						// A service counts as connected only if its name matches and valid is
						// true; a match with valid false still gets a connect row.
						if (serv.valid == true) {
							isNotInIt = false;
							break; // Means is there
						}
					}
				}
				if (isNotInIt) {
					addedOneEntry = true;
					// These rows go straight into the list, skipping addEntry's uniqueness and
					// header logic.
					entries.add(new ConnectServiceEntry(lAllServices[i], lAllServicesNames[i], mContext));
				}
			}
			// Add the entries only if the user has not connected all the services
			if (addedOneEntry) {
				// The header and the info row are added only when at least one connect row was.
				entries.add(new ConnectServicesHeader());
				entries.add(new ConnectServicesInfoEntry(mContext));
			}
		}
	}
	
	public void addCommsHubEntry(ArrayList<String> numbers, ArrayList<CommHubAdapter.ServiceData> serviceList){
		
		// Goes through addEntry, then sorts and refreshes like the other add methods.
		addEntry(new CommHubEntry(numbers, serviceList));
		Collections.sort(entries, new ProfileEntryComparator());
		notifyDataSetChanged();
	}

	public class ProfileEntryComparator implements Comparator<ProfileEntry> {
		@Override
		public int compare(ProfileEntry arg0, ProfileEntry arg1) {
			// Orders ascending by the natural ordering of the priorities.
			return arg0.getPriority().compareTo(arg1.getPriority());
		}

	}
}
