/*
 * Shows a cursor of contacts as an alphabetical list, inserting a header row before each letter
 * group, highlighting the search match in each row's detail line, and reacting to taps on a row's
 * right side. recalculateIndexer builds three shared maps from the cursor: usedSectionNumbers,
 * sectionToOffset and sectionToPosition. getCount, getSectionForPosition, getPositionForSection,
 * getItemViewType, getItem and getItemId all translate list positions through them, so they are
 * rebuilt whenever the cursor is swapped or reports a change. In default mode a tap loads the
 * contact's phone rows with a CursorLoader, and onLoadComplete either calls the single number or
 * opens the multiple-entry menu; in select mode a tap edits selectedContactIds.
 */
package com.jalbetor.ui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.jalbetor.R;
import com.jalbetor.io.internal.Source;
import com.jalbetor.io.model.contact.Phone;
import com.jalbetor.provider.JalbetorContract;
import com.jalbetor.ui.presenters.SourcePresenter;
import com.jalbetor.ui.widgets.JalbetorTextView;
import com.jalbetor.ui.widgets.MultipleEntrySelectMenu;
import com.jalbetor.ui.widgets.RecyclingImageView;
import com.jalbetor.util.JalbetorDataType;
import com.jalbetor.util.ImageUtils;
import com.jalbetor.util.MixPanelUtils;
import com.jalbetor.util.PhoneUtils;
import com.jalbetor.util.SourcesCloudHelper;
import com.google.gson.Gson;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Acts as its own SectionIndexer for fast scrolling, as the completion listener for the phone
 * query, and as the click listener for every row's right section.
 */
public class SearchContactsAdapter extends SimpleCursorAdapter implements SectionIndexer, Loader.OnLoadCompleteListener<Cursor>, View.OnClickListener {
	
	/**
	 * getViewTypeCount reports two view types, header rows and contact rows, so recycled
	 * convertViews are only handed back to rows of the same kind.
	 */
	private static final int TYPE_COUNT = 2;
	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_HEADER = 1;
	/**
	 * Stays null until setSearchString is called; getView trims it in place the first time a row
	 * matches it.
	 */
	private String searchString;

    public enum Mode {
        DEFAULT_MODE,
        SELECT_MODE
    }

    /**
     * Reset by swapCursor so that the next getCount rebuilds the index once more before the list
     * measures itself.
     */
    private boolean indexesRecalculated;
	/**
	 * Section numbers that have at least one row, in ascending order; the array index of a section
	 * equals the number of header rows placed before it.
	 */
	private int[] usedSectionNumbers = new int[0];
	private Context mContext;
	private HashSet<Long> selectedContactIds;
	private LayoutInflater mInflater;	
	private MultipleEntrySelectMenu mMultipleEntrySelectMenu;
	private AlphabetIndexer indexer;
	/**
	 * Maps each used section to the number of headers that come before it, which is how far its
	 * rows are shifted down in the list.
	 */
	private Map<Integer,Integer> sectionToOffset = new TreeMap<Integer, Integer>();
	/**
	 * After recalculateIndexer, maps each used section to the list position of its header row.
	 */
	private Map<Integer,Integer> sectionToPosition = new TreeMap<Integer, Integer>();
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
    private Mode mode;
    /**
     * Keyed by the hashCode of a source name, matching the lookup done in getView.
     */
    private SparseArray<Source> validSources;

	/**
	 * Keeps the header layout in step with data changes on the current cursor; swapCursor moves
	 * this observer from the old cursor to the new one.
	 */
	private DataSetObserver mContactDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
        	recalculateIndexer();
        }

        @Override
        public void onInvalidated() {
        	indexer.onInvalidated();
        }
    };
    
	private class ViewHolder {
		
		View leftSection;
		View rightSection; 
		RecyclingImageView profilePicture;
		ImageView checkButton;
		ImageView callButton;
		JalbetorTextView name;
		JalbetorTextView phoneNumber;
		LinearLayout sources;
	}
	 	
	public SearchContactsAdapter(Context context, int layout, Cursor c, String[] from, int[] to, MultipleEntrySelectMenu multipleEntrySelectMenu, Mode mode) {
        // The last argument, 2, is CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, so the base
        // adapter requeries on content changes and the observer below then rebuilds the sections.
        super(context, layout, c, from, to, 2);
        mContext = context;
        selectedContactIds = new HashSet<Long>();
        this.mode = mode;
        validSources = SourcesCloudHelper.getInstance().getSourcesCloud();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mMultipleEntrySelectMenu = multipleEntrySelectMenu;
        this.sectionToPosition.clear();
        this.sectionToOffset.clear();

        // Image loader
        mImageLoader = ImageLoader.getInstance();
        
        // Set options for ImageLoader
 		options = new DisplayImageOptions.Builder()
 			.showImageForEmptyUri(R.drawable.item_contact_picture)
 			.showImageOnFail(R.drawable.item_contact_picture)
 			.showStubImage(R.drawable.item_contact_picture)
 			.resetViewBeforeLoading()	          
 	        .cacheInMemory()
 	        .cacheOnDisc()
 	        .imageScaleType(ImageScaleType.EXACTLY)
 	        .bitmapConfig(Bitmap.Config.RGB_565)
 	        .displayer(new SimpleBitmapDisplayer()) 
 	        .build();
 		
        // A null cursor leaves indexer null until swapCursor supplies a cursor; getSections
        // handles that case by returning null.
        if (c != null) {
			recalculateIndexer();
            c.registerDataSetObserver(mContactDataSetObserver);           
            
        }
    }

    public void setMultipleEntrySelectMenu(MultipleEntrySelectMenu selectMenu) {
    	mMultipleEntrySelectMenu = selectMenu;
    }
    
	public void setSearchString(String searchString){
		this.searchString = searchString;
	}
    
    public HashSet<Long> getSelectedContactIds() {
        return selectedContactIds;
    }
        
    /**
     * Example with cursor rows A, A, B, D (sections 0, 0, 1, 3): the backward loop leaves
     * sectionToPosition as {0:0, 1:2, 3:3}, the first cursor row of each section. The second loop
     * gives offsets {0:0, 1:1, 3:2} and usedSectionNumbers [0, 1, 3]. The third loop turns these
     * into header positions {0:0, 1:3, 3:5}, so the list reads header A, A, A, header B, B, header
     * D, D.
     */
    private void recalculateIndexer() {
    	if (getCursor() != null) {
    		indexer = new AlphabetIndexer(getCursor(), 
    				getCursor().getColumnIndexOrThrow("jalbetor_contact_displayname"), 
   					mContext.getString(R.string.contacts_alphabet));

    		// Add number of rows in the tuple + 1 (section header) for each section

            this.sectionToPosition.clear(); 
            sectionToOffset.clear();

    		// Walking from the last row to the first lets each put overwrite the previous one, so
    		// every section ends up with its lowest cursor position.
    		for (int i = super.getCount()-1; i>=0; --i) {
    			try {
    				// On an exception the row is filed under section 0, so the rebuild still
    				// finishes.
    				this.sectionToPosition.put(indexer.getSectionForPosition(i), i);
    			} catch ( Exception e ) {
    				// Fall back to the first section when the indexer fails for this position
    				this.sectionToPosition.put(0, i);
    			}
    		}    		    		
    		int currentCount = 0;
            this.usedSectionNumbers = new int[sectionToPosition.keySet().size()];
            Integer sK;
    		// TreeMap iterates keys in ascending order, so the nth used section gets offset n.
    		for (Iterator<Integer> iterator = this.sectionToPosition.keySet().iterator(); iterator.hasNext();) {
    			sK = iterator.next();
    			this.sectionToOffset.put(sK, currentCount);            
                this.usedSectionNumbers[currentCount++] = sK;
    		}
            
    		// Only values of existing keys are replaced here, which is allowed while iterating the
    		// key set.
    		for (Iterator<Integer> iterator = this.sectionToPosition.keySet().iterator(); iterator.hasNext();) {
    			sK = iterator.next();
    			this.sectionToPosition.put(sK,
    					this.sectionToPosition.get(sK) + this.sectionToOffset.get(sK));
    		}
    	}
    }
    
    /**
     * {@inheritDoc}
     * 
     * In addition to changing the cursor, calculates new indices
     * for a fast alphabetical index.
     */
    @Override
    public void changeCursor(Cursor cursor) {
    	// Closes the cursor that was replaced, unlike swapCursor, which hands it back to the
    	// caller still open.
    	Cursor old = swapCursor(cursor);
        if (old != null) {
            old.close();
        }
    }
    
    /**
     * {@inheritDoc}
     * 
     * In addition to swapping the cursor, calculates new indices
     * for a fast alphabetical index.
     */
    @Override
    public Cursor swapCursor(Cursor newCursor) {
    	// Unregisters the observer before the swap, while getCursor still returns the old cursor;
    	// otherwise a later change to the old cursor would rebuild the index against the new one.
    	if (getCursor() != null) {
    		getCursor().unregisterDataSetObserver(mContactDataSetObserver);
    	}    	
        indexesRecalculated = false;
    	Cursor oldCursor = super.swapCursor(newCursor);
        // Rebuild the section index for the new cursor
        if (newCursor != null) {
        	recalculateIndexer();
        	newCursor.registerDataSetObserver(mContactDataSetObserver);
        }
        return oldCursor;
    }
    
    /**
     * An empty cursor yields 0 rather than adding headers. With the four-row example, 4 rows plus
     * 3 headers give 7.
     */
    @Override
    public int getCount() {
        if (!indexesRecalculated) {
            recalculateIndexer();
            indexesRecalculated = true;
        }
    	return super.getCount() != 0 ?
    			super.getCount() + this.usedSectionNumbers.length : 0;
    }
    
    /**
     * For contact rows the list position is mapped back to a cursor row: position 4 lies in
     * section 1 with offset 1, so it maps to cursor row 4 - 1 - 1 = 2.
     */
    @Override
    public long getItemId(int position) {
    	return getItemViewType(position) == TYPE_NORMAL ?
    			super.getItemId(position - this.sectionToOffset
    					.get(getSectionForPosition(position)) - 1) : super.getItemId(position);
    }
    
    /**
     * Header rows have no cursor row, so they return null. Contact rows return the base adapter's
     * item, which is the cursor moved to the mapped row; getView reads its columns from it.
     */
    @Override
    public Object getItem(int position) {
    	return getItemViewType(position) == TYPE_NORMAL ?
    			super.getItem(position - this.sectionToOffset
    					.get(getSectionForPosition(position)) - 1) : null;
    }

	/**
	 * For a used section, the indexer's first cursor row plus the section's offset is the header
	 * position: for section 1, 2 + 1 = 3. For an unused section the next higher used section is
	 * chosen instead, so section 2 resolves to section 3's header at 3 + 2 = 5. A section past
	 * every used one returns getCount(), the end of the list.
	 */
	@Override
	public int getPositionForSection(int section) {

		if (!this.sectionToOffset.containsKey(section)) {
			int i = 0;
			int maxLength = this.usedSectionNumbers.length;
			while (i < maxLength) {
				if (section <= this.usedSectionNumbers[i]) {
					break;
				}
				++i;
			}
			return i == maxLength ? getCount() : (indexer
					.getPositionForSection(this.usedSectionNumbers[i]) + this.sectionToOffset
					.get(this.usedSectionNumbers[i]));
		}
		return indexer.getPositionForSection(section)
				+ this.sectionToOffset.get(section);
	}
	
	/**
	 * Scans the header positions for the first one beyond position, and the section before it owns
	 * the row. For position 4 with headers at 0, 3 and 5, the scan stops at i = 2, which gives
	 * section 1. A position past the last header reaches the end of the scan and takes the last
	 * section.
	 */
	@Override
	public int getSectionForPosition(int position) {
		int i = 0;
		int maxLength = this.usedSectionNumbers.length;
		while (i < maxLength) {
			if (position < this.sectionToPosition
					.get(this.usedSectionNumbers[i])) {
				break;
			}
			++i;
		}
		// The first header sits at position 0, so for a non-negative position the scan can't stop
		// at i == 0 while sections exist.
		return i == 0 ? this.usedSectionNumbers[0] : i == maxLength ? this.usedSectionNumbers[(this.usedSectionNumbers.length - 1)] : this.usedSectionNumbers[(i - 1)];
	}
	
		/**
		 * Returns the alphabet entries of the indexer, so a section number from
		 * getSectionForPosition is also an index into this array, as the header text in getView
		 * relies on.
		 */
		@Override
		public Object[] getSections() {
			return indexer != null ? indexer.getSections() : null;
		}
	
	/**
	 * A row is a header exactly when it sits at the header position of its own section, for
	 * example position 3 with section 1.
	 */
	@Override
	public int getItemViewType(int position) {
		return (position == getPositionForSection(getSectionForPosition(position))) ?
				TYPE_HEADER : TYPE_NORMAL;	
	}
	
	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		int type = getItemViewType(position);
		if (type == TYPE_HEADER) {
			// Only a null convertView is inflated; a recycled view of the header type already has
			// the header layout because it is handed back by view type.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.header_listview_contacts, parent, false);
			}
			((TextView) convertView.findViewById(R.id.contact_header_separator_text))
					.setText((String)getSections()[getSectionForPosition(position)]);
		}
		else {
			// The same mapping getItem uses, so the base getView binds the same cursor row that
			// getItem returns below.
			int realPosition = position - this.sectionToOffset.get(getSectionForPosition(position)) - 1;
			// Get the view from SimpleCursorAdapter
            convertView = super.getView(realPosition, convertView, parent);
			// Alternating colors follow the cursor row rather than the list position, so header
			// rows don't upset the striping.
			convertView.setBackgroundResource((realPosition%2==0)?R.color.bg_item_gray:R.color.bg_item_light_gray);			
			// Holding all the objects of the view
			ViewHolder holder = new ViewHolder();
			holder.leftSection = convertView.findViewById(R.id.left_section);
			holder.rightSection = convertView.findViewById(R.id.right_section);
			holder.profilePicture = (RecyclingImageView) convertView.findViewById(R.id.contact_profile_picture);
			holder.checkButton = (ImageView) convertView.findViewById(R.id.check_icon);
			holder.callButton = (ImageView) convertView.findViewById(R.id.contact_call_button);
			holder.name = (JalbetorTextView) convertView.findViewById(R.id.contact_name);
			holder.phoneNumber = (JalbetorTextView) convertView.findViewById(R.id.contact_number);
			// Container for source icons
            holder.sources = (LinearLayout) convertView.findViewById(R.id.contact_sources_icons);
		
            // Cursor to get values for the item
			Cursor cursor = (Cursor)getItem(position);
			long contactId = getItemId(position);
			// Column indexes
			int hasPhoneIndex = cursor.getColumnIndex("jalbetor_contact_has_phone");
			int photoUriIndex = cursor.getColumnIndex("jalbetor_contact_photo_uri_low");
			int dataIndex = cursor.getColumnIndex("data1");
			int dataTypeIndex = cursor.getColumnIndex("jalbetor_data_type_id");
			int defaultPhoneIndex = cursor.getColumnIndex("jalbetor_contact_phone");
			
			// The data and type columns are optional: when either is missing from the projection,
			// the default phone is shown instead.
			String data = (dataIndex >= 0)? cursor.getString(dataIndex) : null;
			String dataType = (dataTypeIndex >= 0)? cursor.getString(dataTypeIndex) : null;
			String defaultPhone = cursor.getString(defaultPhoneIndex);
			
			holder.phoneNumber.setText("");
			// Rows that matched by name, or that carry no type, show the contact's default phone,
			// formatted; other rows show the data value that matched the search.
			if ((dataType == null) || (dataType.equalsIgnoreCase("name"))) {
				if (defaultPhone != null) {
					holder.phoneNumber.setText(PhoneUtils.formatNumber(mContext, defaultPhone));				
				}
			} else if (searchString != null) {
			// The match test trims data but not searchString, while the span offset is computed on
			// untrimmed data after searchString is trimmed. For data "John Smith" and search
			// "smi", ida is 5 and the color and bold spans cover 5 to 8.
			if ((data.trim().toLowerCase().indexOf(searchString.toLowerCase())>=0)) {
					searchString = searchString.trim();
	 
					SpannableStringBuilder sb = new SpannableStringBuilder(data);
					ForegroundColorSpan fcs = new ForegroundColorSpan(mContext.getResources().getColor(R.color.body_listview_hint));
					StyleSpan bss = new StyleSpan(Typeface.BOLD); // Span to make text bold
					int ida = data.toLowerCase().indexOf(searchString.toLowerCase()); 
					sb.setSpan(fcs, ida, ida+searchString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					sb.setSpan(bss, ida, ida+searchString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					
					holder.phoneNumber.setText(sb);
					
				} else {
					holder.phoneNumber.setText(data);
				}
			} else {	// This case is only when displaying the phonebook contacts (NOT searching)
				holder.phoneNumber.setText(data);
			}
			
			/* Set profile picture */
			String photoUri = cursor.getString(photoUriIndex);
			// Resetting to the placeholder first keeps a recycled view from showing the previous
			// contact's photo; a failure to decode it leaves the old image in place.
			try{
				holder.profilePicture.setImageResource(R.drawable.item_contact_picture);
			} catch (OutOfMemoryError e) {
			}

			if (photoUri != null) {				
				// The tag records which photo this view currently expects, and the Conditioner
				// compares it when the load finishes, so a view recycled for another contact in
				// the meantime doesn't get this image.
				holder.profilePicture.setTag(photoUri);
				ImageUtils iu = new ImageUtils(mContext);
				iu.loadImageInView(photoUri, holder.profilePicture, mImageLoader, options, new ImageUtils.Conditioner() {
					
					@Override
					public boolean isStillValid(
							String oldPhotoUri,
							View imageView) {
				
						return oldPhotoUri.equals(imageView.getTag());
					}
				});
				
			} else {
				// An empty tag makes any load still pending for this view's previous photo fail
				// the Conditioner check.
				holder.profilePicture.setTag("");
			}
			
			// Source icons to be inflated into our layout
			holder.sources.removeAllViews();
			// Init resources to re-use
			Resources r = mContext.getResources();
			// getDimensionPixelOffset returns pixels, despite the names of these locals.
			int iconHeightDip = r.getDimensionPixelOffset(R.dimen.contacts_source_icon_size);
			int paddingHeightDip = r.getDimensionPixelOffset(R.dimen.contacts_source_icon_padding);
			
			// Get column from database and transform the String into an array and retrieve the icons
			int sourcesIndex = cursor.getColumnIndex("jalbetor_sources");
			// An empty JSON array yields no icons, the same as a null column.
			String contactSources = cursor.getString(sourcesIndex);
			Gson gson = new Gson();
			// jalbetor_sources holds a JSON array of source names. A null column yields null and
			// no icons.
			String[] sourceList = gson.fromJson(contactSources, String[].class);
			Source source;
			if (sourceList != null) {
				for (String sourceName: sourceList) {
					if (sourceName != null) {
						// Names are looked up by their hashCode, so two names with the same hash
						// would share one entry.
						source = validSources.get(sourceName.hashCode());
						// A source is only drawn when it is known in validSources and its
						// getVisible value is 0 or 3.
						if (source != null && (source.getVisible() == 0 || source.getVisible() == 3)) {
							SourcePresenter sp = new SourcePresenter(sourceName);
							int iconId = sp.getIcon("ic_contacts_%1$s", mContext);
							addSourceIcon(iconId, holder, iconHeightDip, paddingHeightDip);
						}
					}
				}
			}
						
			// Associate holder to view
			convertView.setTag(holder);
			// Both buttons start hidden on every bind, so a recycled view never keeps the button
			// state of another row or mode.
			holder.callButton.setVisibility(View.INVISIBLE);
			holder.checkButton.setVisibility(View.INVISIBLE);
			// Setting listeners and/or other properties
			holder.rightSection.setOnClickListener(this);
            // onClick reads this tag back as the contact id, so it must stay a Long.
            holder.rightSection.setTag(contactId);
            if (mode == Mode.DEFAULT_MODE) {
            	// A column index of 0 or a missing column (-1) leaves the call button hidden.
            	if (hasPhoneIndex>0) {
				      holder.callButton.setVisibility((cursor.getInt(hasPhoneIndex)==1) ? View.VISIBLE : View.INVISIBLE);
			    }   
            } else if (mode == Mode.SELECT_MODE) {
                holder.checkButton.setVisibility(View.VISIBLE);
                // The checkbox reflects selectedContactIds, which keeps the state across scrolling
                // because onClick changes the set and the icon together.
                holder.checkButton.setImageResource(selectedContactIds.contains(contactId) ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_unchecked);
            }
		}
		return convertView;
	}
	
	/**
	 * Each icon is sized to a square of iconHeight pixels through its LinearLayout params; the
	 * padding is inside that square.
	 */
	private void addSourceIcon(int iconResId, ViewHolder holder, int iconHeight, int iconPadding) {
		
		ImageView source = new ImageView(mContext);
		source.measure(iconHeight, iconHeight);
		source.setImageResource(iconResId);
		source.setScaleType(ImageView.ScaleType.FIT_CENTER);
		source.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
		ViewGroup.LayoutParams newParams = new LinearLayout.LayoutParams(iconHeight, iconHeight);
		// Setting layout params
		source.setLayoutParams(newParams);
		holder.sources.addView(source);
		
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

    /**
     * Runs once per tap in default mode. Numbers are deduplicated on their formatted normalized
     * form, so "+1 555-0100" and "15550100" count as one, and only the first is kept. The display
     * name comes from the first row.
     */
    @Override
	public void onLoadComplete(Loader<Cursor> cursorLoader, Cursor cursor) {
		List<Phone> phones = new ArrayList<Phone>();
        String contactName = null;
        HashSet<String> uniquePhones = new HashSet<String>();
        // moveToNext starts from the cursor's current position; a freshly loaded cursor starts
        // before its first row, so every row is read.
        while (cursor.moveToNext()) {
            int dataIndex = cursor.getColumnIndex(JalbetorDataType.Phone.ORIGINAL);
            int displayNameIndex = cursor.getColumnIndex("jalbetor_contact_displayname");
            int phoneTypeIndex = cursor.getColumnIndex(JalbetorDataType.Phone.TYPE);
            if (contactName == null) {
                contactName = cursor.getString(displayNameIndex);
            }
            String phoneString = cursor.getString(dataIndex);
            String phoneTypeString = cursor.getString(phoneTypeIndex);
            Phone phone = new Phone();
            phone.original = phoneString;
            phone.normalized = Long.valueOf(PhoneNumberUtil.normalizeDigitsOnly(phone.original));
            phone.type = JalbetorDataType.convertPhoneTypeFromString(phoneTypeString);
            if (uniquePhones.add(String.valueOf(PhoneUtils.formatNumber(mContext, String.valueOf(phone.normalized))))) {
                phones.add(phone);
            }
        }
        // The listener is removed and the loader reset right after the rows are read; onClick
        // creates a new loader for every tap.
        cursorLoader.unregisterListener(this);
        cursorLoader.reset();
        // A single phone is called directly, several are offered in a menu
        if (uniquePhones.size() == 1) {
            String phoneNumber = phones.get(0).original;
            PhoneUtils.makePhoneCall(mContext, phoneNumber, PhoneUtils.FROM_CONTACTS_SEARCH_SCREEN);
        } else if (uniquePhones.size() > 1) {
            mMultipleEntrySelectMenu.init(mContext);
            mMultipleEntrySelectMenu.setOptionsWithName(phones, contactName);
            mMultipleEntrySelectMenu.setOptionsActionType(MultipleEntrySelectMenu.OptionsActionType.call);
            mMultipleEntrySelectMenu.show(300);
        }
	}
	
	@Override
	public void onClick(View v) {

        // The tag is the contact id set on rightSection in getView.
        final Long contactId = (Long) v.getTag();

        // In select mode, clicking deselects / selects
        if (mode == Mode.SELECT_MODE) {
            // Finds the checkbox among the clicked view's descendants and updates it together with
            // the set, so the row doesn't need a rebind to show the new state.
            ImageView imageView = (ImageView) v.findViewById(R.id.check_icon);
            if (selectedContactIds.contains(contactId)) {
                selectedContactIds.remove(contactId);
                imageView.setImageResource(R.drawable.ic_checkbox_unchecked);
            } else {
                selectedContactIds.add(contactId);
                imageView.setImageResource(R.drawable.ic_checkbox_checked);
            }
        }
        // In default mode, it initiates a call
        else if (mode == Mode.DEFAULT_MODE) {
            MixPanelUtils.getInstance().trackMixPanelEvent("Search_Call_Click", null);
            // Queries only the phone-type data rows of this contact; the results arrive in
            // onLoadComplete.
            CursorLoader cl = new CursorLoader(mContext,
                    JalbetorContract.JalbetorContacts.CONTENT_URI_WITH_DATAS,
                    PhonesQuery.PROJECTION,
                    "contacts._id=? AND jalbetor_data_type_id=?",
                    new String[] { contactId.toString(), "phone" },
                    "jalbetor_contact_displayname  COLLATE LOCALIZED ASC");
            // The id passed here is _TOKEN and this adapter is the listener, so onLoadComplete
            // receives the result.
            cl.registerListener(PhonesQuery._TOKEN, this);
            cl.startLoading();
        }
	}
	
	/**
     * Projection for querying the phones of a contact. Joined tables Contacts and Data
     */
    private interface PhonesQuery {
        /**
         * onLoadComplete looks these columns up by name, so removing one would give it a missing
         * column index.
         */
        final static String[] PROJECTION = {
                "contacts._id",
                "jalbetor_contact_displayname",
                JalbetorDataType.Phone.ORIGINAL,
                JalbetorDataType.Phone.TYPE,
        };
                
        final static int _TOKEN = 0;
    }
}
