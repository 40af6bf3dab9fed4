/*
 * Drives the pager for an incoming call. The constructor builds the front page, a RingingCallView,
 * and starts a profile load for the number. When the loader calls setProfileContact, the front
 * page gets the contact, and a list of BackEntry items is built from the rating and reviews,
 * upcoming birthdays, latest message, status updates and about texts. If that list is not empty, a
 * task posted to the handler adds or updates a second page, a RingingCallViewBack, and notifies
 * the pager. Every getCount call also reports the page count to the count listener.
 */
package com.jalbetor.callmanager.ui.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.jalbetor.R;
import com.jalbetor.callmanager.io.ProfileLoader;
import com.jalbetor.callmanager.main.ProfileDisplayAdapter;
import com.jalbetor.callmanager.ui.CallView;
import com.jalbetor.callmanager.ui.RingingCallView;
import com.jalbetor.callmanager.ui.RingingCallViewBack;
import com.jalbetor.callmanager.ui.RingingCallViewPager;
import com.jalbetor.callmanager.ui.entries.BackEntry;
import com.jalbetor.io.model.Rating;
import com.jalbetor.io.model.Review;
import com.jalbetor.io.model.contact.Event;
import com.jalbetor.io.model.contact.StatusUpdate;
import com.jalbetor.io.model.contact.types.EventType;
import com.jalbetor.io.model.profile.ProfileContact;
import com.jalbetor.io.model.profile.WeightedField;
import com.jalbetor.ui.profile.GroupedEntryClickListener;
import com.jalbetor.ui.profile.entries.LatestMessageEntry;
import com.jalbetor.ui.profile.entries.StatusUpdateEntry;
import com.jalbetor.util.LogUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class RingingCallViewPagerAdapter extends PagerAdapter 
							implements ProfileDisplayAdapter, GroupedEntryClickListener, StatusUpdateEntry.OnStatusUpdateEntryClickListener {
	
	private static final String TAG = LogUtils.makeLogTag(RingingCallViewPagerAdapter.class);
	
	/**
	 * Index 0 is always the RingingCallView. Index 1 is the back page once entries exist. No code
	 * here removes pages.
	 */
	private List<View> mViews = new ArrayList<View>();
	
	private Context mContext;
	private ProfileLoader mProfileLoader;
	private Handler mHandler;
	private String phoneNumber = null;
	private RingingCallViewPager.OnCountChangedListener onCountListener;
	

	public RingingCallViewPagerAdapter(Context context, Handler handler, String number) {
		
		mContext = context;
		mHandler = handler;
		phoneNumber = number;
		
		mProfileLoader = new ProfileLoader(context, this);
				
		RingingCallView rcv = new RingingCallView(mContext);
		rcv.init(mHandler);
		rcv.setPhoneNumber(number);
		
		mViews.add(rcv);
		
		notifyDataSetChanged();
		
		// The load starts only after the front page is in mViews, because the loader callbacks
		// cast mViews.get(0).
		mProfileLoader.loadContactFromPhoneNumber(number, "Incoming");	
	}

	@Override
	public int getCount() {
		// The listener is called each time the pager asks for the count, so
		// setCountChangedListener has to run before the pager first queries this adapter.
		onCountListener.onDetectChange(mViews.size());
		return mViews.size();
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Removing first keeps addView from failing when the view still has a parent from an
		// earlier instantiate.
		container.removeView(mViews.get(position));
		container.addView(mViews.get(position), 0);        
		return mViews.get(position);
    }
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Pages stay in mViews, so instantiateItem can add the same view back later.
		container.removeView((View) object);
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key object is the view itself.
		return view.equals(object);
	}
	  
	/**
	 * No state is saved or restored; the pages come from the constructor and the profile load.
	 */
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void setProfileContact(ProfileContact profile) {
		
		((RingingCallView) mViews.get(0)).setPhoneNumber(phoneNumber);
		((RingingCallView) mViews.get(0)).setContact(profile);					
		
		// The entries are built on the calling thread. The pager's views are changed only inside
		// the task posted to mHandler.
		List<BackEntry> entries = createEntriesFromContact(profile);
		
		if (entries.size() > 0) {			
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					
					// The first non-empty result creates the back page. Later results reuse it and
					// replace its entries.
					if (mViews.size() == 1) {
						final RingingCallViewBack rcvb = new RingingCallViewBack(mContext);
						rcvb.init(mHandler);
						rcvb.setProfileEntries(entries);
						
						mViews.add(rcvb);
					}
					else {
						final RingingCallViewBack rcvb = (RingingCallViewBack) mViews.get(1);
						rcvb.setProfileEntries(entries);
					}
					
					notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public void setLoadingState(CallView.CallState state) {
		if (mViews.get(0) != null) {
			((RingingCallView) mViews.get(0)).setProfileLoadingState(state);	
		}		
	}

	/**
	 * Entries come in this order: rating header, its reviews, birthdays, latest message, status
	 * updates, about texts. With none of these the list is empty.
	 */
	private List<BackEntry> createEntriesFromContact(ProfileContact profile) {
				
		List<BackEntry> entries = new ArrayList<BackEntry>();
		
		if (profile.getRating() != null) {
			Rating rating = profile.getRating();
			
			BackEntry ratingEntry = new BackEntry();
			
			ratingEntry.entryType = BackEntry.EntryType.yelpRating;			
			ratingEntry.title = profile.getDisplayName();
			ratingEntry.text = profile.getDefaultAddress()!=null?profile.getDefaultAddress().getFormattedAddress():"";
			ratingEntry.source = BackEntry.Source.yelp;
			
			ratingEntry.rating = rating.rating;
			ratingEntry.reviewCount = rating.reviewCount;
			
			entries.add(ratingEntry);
			
			for (Review review : rating.latestReviews) {
				BackEntry reviewEntry = new BackEntry();
				reviewEntry.entryType = BackEntry.EntryType.yelpReview;				
				// This value is overwritten in both branches below.
				reviewEntry.title = review.text;				
				reviewEntry.rating = review.rating;
				
				// The first paragraph of a review becomes its title, the rest its body
				String[] reviewSplit = review.text.split("\n\n");

				if (reviewSplit.length > 1) {					
					
					StringBuilder reviewBody = new StringBuilder();
					
					reviewEntry.title = reviewSplit[0];				
					
					for (int i = 1; i < reviewSplit.length ; i++) {
						if (i != 1) {
							reviewBody.append("\n\n");
						}
						
						reviewBody.append(reviewSplit[i]);
					}
					
					reviewEntry.text = reviewBody.toString();
				}
				else {
					reviewEntry.title = review.text;
					reviewEntry.text = review.text;
				}

				// review.date is used as milliseconds since the epoch.
				reviewEntry.date = new Date(review.date);
				reviewEntry.source = BackEntry.Source.yelp;				
				entries.add(reviewEntry);
			}			
		}
		
		for(WeightedField<Event> event : profile.getEvents()) {
			
			if (event.getValue().type == EventType.birthday) {
				
				// Days are compared by day of year within the current year. For example, today on
				// day 100 and a birthday on day 110 gives 10, which is kept. A birthday today
				// gives 0, which is skipped. A January birthday seen in late December gives a
				// negative value, which is also skipped.
				int todayDoy = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);				
				Calendar cal = new GregorianCalendar();
				// Calendar months are zero-based, hence month - 1.
				cal.set(Calendar.getInstance().get(Calendar.YEAR), event.getValue().month - 1, event.getValue().day);										
				int eventDoy = cal.get(Calendar.DAY_OF_YEAR);
				
				int dayDiff = eventDoy - todayDoy;
				
				// Only birthdays coming up within the next 16 days
				if (dayDiff > 0 && dayDiff <= 16) {
					
					BackEntry birthdayEntry = new BackEntry();
					birthdayEntry.title = String.format(mContext.getResources().getString(R.string.ringing_back_days_to_birthday), dayDiff);
					birthdayEntry.text = null;
					birthdayEntry.source = BackEntry.Source.birthday;
					// The shown date is the birthday in the current year.
					birthdayEntry.date = new Date(cal.getTime().getTime());			
					
					entries.add(birthdayEntry);
				}
			}						
		}
				
		if (profile.getLatestMessageEntry() != null) {
			LatestMessageEntry messageEntry = profile.getLatestMessageEntry();

			BackEntry textEntry = new BackEntry();
			textEntry.date = messageEntry.date;
			textEntry.text = messageEntry.body;
			textEntry.title = profile.getDisplayName();
			textEntry.source = BackEntry.Source.message;
			
			entries.add(textEntry);
		}		
		
		for(WeightedField<StatusUpdate> message : profile.getStatusUpdates()) {
			
			BackEntry statusEntry = new BackEntry();
			
			statusEntry.source = getBackEntrySource(message.getSource());
			statusEntry.text = message.getValue().message;
			
			// Sources are capitalised, so "twitter" becomes "Twitter", and "linkedin" becomes
			// "Linkedin" and is then rewritten below. A source of length two or less leaves the
			// title null, and the list hides a null title.
			if (message.getSource() != null && message.getSource().length() > 2) {
				String sourceTitle = message.getSource();
				sourceTitle = sourceTitle.substring(0, 1).toUpperCase() + sourceTitle.substring(1);
				
				if (sourceTitle.equals("Linkedin")) {
					sourceTitle = "LinkedIn";
				}
				
				statusEntry.title = sourceTitle;
			}				
			
			// The update time is read as milliseconds since the epoch.
			statusEntry.date = new Date(message.getValue().time);
			
			entries.add(statusEntry);
		}
		
		// About entries carry no date, so the list shows an empty date for them.
		for(WeightedField<String> about : profile.getAbouts()) {
			
			BackEntry aboutEntry = new BackEntry();
			
			aboutEntry.source = getBackEntrySource(about.getSource());
			aboutEntry.title = profile.getDisplayName();
			aboutEntry.text = about.getValue();
			
			entries.add(aboutEntry);
		}
		
		return entries;		
	}
	
	/**
	 * Only exact lowercase names match. Anything else, null included, maps to none, for which the
	 * list sets no icon.
	 */
	private BackEntry.Source getBackEntrySource(String source) {
		
		if ("facebook".equals(source)) {
			return BackEntry.Source.facebook;
		}
		else if ("linkedin".equals(source)) {
			return BackEntry.Source.linkedin;
		}
		else if ("twitter".equals(source)) {
			return BackEntry.Source.twitter;
		}
		else if ("birthday".equals(source)) {
			return BackEntry.Source.birthday;
		}		
		else if ("message".equals(source)) {
			return BackEntry.Source.message;
		}
		else {
			return BackEntry.Source.none;
		}
	}

	/**
	 * The click callbacks do nothing in this adapter.
	 */
	@Override
	public void onGroupedEntryClick(String type) {
		
	}	
	
	@Override
	public void onDescriptionClick(StatusUpdateEntry entry) {
		
	}

	@Override
	public void onIconClick(StatusUpdateEntry entry) {
		
	}

	public void setCountChangedListener(RingingCallViewPager.OnCountChangedListener listener) {
		this.onCountListener = listener;
		
	}
}
