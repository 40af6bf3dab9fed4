/*
 * Shows the members of a group being edited, each with a photo, a multi-line name, one service
 * icon and a delete button. The service icon belongs to the first source in the contact's JSON
 * source list that appears in the cloud source map and is also a service of the current user.
 * Tapping delete reads the position stored on the button and removes that item from the array. The
 * source map is read once, in the constructor.
 */
package com.jalbetor.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.io.internal.Source;
import com.jalbetor.io.model.EditedGroupContact;
import com.jalbetor.io.model.Service;
import com.jalbetor.ui.presenters.SourcePresenter;
import com.jalbetor.ui.widgets.JalbetorTextView;
import com.jalbetor.ui.widgets.RecyclingImageView;
import com.jalbetor.util.MixPanelUtils;
import com.jalbetor.util.SourcesCloudHelper;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class ListEditGroupAdapter extends ArrayAdapter<EditedGroupContact> implements View.OnClickListener{

	ImageLoader mImageLoader;
	DisplayImageOptions options;

	private LayoutInflater inflater;
	/**
	 * Keyed by the hashCode of a source name, matching the lookup in getView. It is fetched once,
	 * so later changes to the cloud sources are not seen.
	 */
	private SparseArray<Source> validSources;
	private Gson gson = new Gson();

	public ListEditGroupAdapter(Context context, int itemLayoutId) {
		super(context, itemLayoutId);
		inflater = LayoutInflater.from(context);

		validSources = SourcesCloudHelper.getInstance().getSourcesCloud();

		mImageLoader = ImageLoader.getInstance();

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
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView =  inflater.inflate(R.layout.item_list_group, parent, false);

			holder = new ViewHolder();
			holder.imageView = (RecyclingImageView) convertView.findViewById(R.id.profile);
			holder.serviceView = (ImageView) convertView.findViewById(R.id.service_icon);
			holder.contactNameView = (JalbetorTextView) convertView.findViewById(R.id.contact_name);
			holder.removeContact = (ImageButton) convertView.findViewById(R.id.delete_contact);

			// The tap-to-call area from the shared layout is hidden because rows here are only
			// removable.
			convertView.findViewById(R.id.blue_selector).setVisibility(View.GONE);
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder) convertView.getTag();
		}

        EditedGroupContact contact = getItem(position);
		if (contact != null) {
			String photoUriLowRes = contact.getContactPhotoUriLow();
			// Cancels any pending load on the recycled image view before the new photo is
			// assigned.
			mImageLoader.cancelDisplayTask(holder.imageView);
			if (photoUriLowRes != null) {
				if(photoUriLowRes.startsWith("content://")) {
					holder.imageView.setImageURI(Uri.parse(photoUriLowRes));
				} else {
					mImageLoader.displayImage(photoUriLowRes, holder.imageView, options);
				}
				holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				holder.imageView.setImageResource(R.drawable.item_contact_picture);
			}

			// A null name becomes an empty string, and spaces become line breaks so long names
			// wrap.
			String contactName = contact.getDisplayName() != null ? contact.getDisplayName().replaceAll(" ", "\n") : "";
			if(contactName != null){
				holder.contactNameView.setVisibility(View.VISIBLE);
				holder.contactNameView.setText(contactName);
			}
			else {
				holder.contactNameView.setVisibility(View.GONE);
			}

			// Hidden by default each bind, so a recycled row shows an icon only if this contact
			// qualifies.
			holder.serviceView.setVisibility(View.GONE);

			String contactSources = contact.getSourceName();
			// The source name holds a JSON array of strings. Gson returns null for a null string,
			// which skips the loop.
			String[] sources = gson.fromJson(contactSources, String[].class);
			if(sources != null) {
				for (String source : sources) {
					Source validSource = null;
					// Null entries are not looked up and so never qualify.
					if (source != null)
						validSource = validSources.get(source.hashCode());

					Service service = JalbetorCentral.getInstance().getCurrentUser().getService(source);
					if (validSource != null && service != null) {
						int icon;
						SourcePresenter sp = new SourcePresenter(source);
						// The icon is resolved by putting the source name into the pattern and
						// looking it up as a resource.
						icon = sp.getIcon("ic_service_%1$s", getContext());
						holder.serviceView.setVisibility(View.VISIBLE);
						holder.serviceView.setImageResource(icon);
						// Stops at the first qualifying source, so only one icon is shown.
						break;
					}
				}
			}
			holder.removeContact.setVisibility(View.VISIBLE);
			// The position tag is rebound every time, so a recycled button deletes the row it now
			// shows.
			holder.removeContact.setTag(position);
			holder.removeContact.setOnClickListener(this);
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Reads the position stored in getView and removes the item there, then notifies the list
		// to redraw.
		Integer indexDeletedContact = (Integer) v.getTag();
		if(indexDeletedContact != null) {
			MixPanelUtils.getInstance(getContext()).trackMixPanelEvent("List_Edit_DeleteContact_Click", null);
			remove(getItem(indexDeletedContact));
			notifyDataSetChanged();
		}
	}

	class ViewHolder {
		RecyclingImageView imageView;
		ImageView serviceView;
		JalbetorTextView contactNameView;
		ImageButton removeContact;
	}

}
