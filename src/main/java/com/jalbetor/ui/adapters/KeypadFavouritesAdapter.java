package com.jalbetor.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalbetor.R;
import com.jalbetor.ui.widgets.JalbetorTextView;
import com.jalbetor.ui.widgets.RecyclingImageView;
import com.jalbetor.util.PhoneUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class KeypadFavouritesAdapter extends CursorAdapter {

    private LayoutInflater inflater;
    private DisplayImageOptions options;
    

    public KeypadFavouritesAdapter(Context context) {
        super(context, null, false);
        mContext = context;
        // Inflates the cell layout once in newView. bindView only fills it in, and the cursor
        // adapter decides when to reuse a cell.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.item_contact_picture)
                .showImageOnFail(R.drawable.item_contact_picture)
                .resetViewBeforeLoading()
                .cacheInMemory()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .build();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(R.layout.item_list_group, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String idContact = cursor.getString(0);
        // The contact id is stored as the tag even when null, so a tag read on a recycled cell
        // never shows a stale id.
        view.setTag(idContact);

        if(idContact != null) {
            RecyclingImageView imageView = (RecyclingImageView) view.findViewById(R.id.profile);
            String photoPath = cursor.getString(2);
            // Cancels any load still pending for this recycled image view before the new photo is
            // chosen.
            ImageLoader.getInstance().cancelDisplayTask(imageView);

            if (photoPath != null) {
                if(photoPath.startsWith("content://")) {
                    imageView.setImageURI(Uri.parse(photoPath));
                } else {
                	ImageLoader mImageLoader = ImageLoader.getInstance();
                    mImageLoader.displayImage(photoPath, imageView, options);
                }
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                imageView.setImageResource(R.drawable.item_contact_picture);
            }

            JalbetorTextView contactNameView = (JalbetorTextView) view.findViewById(R.id.contact_name);

            String contactName = cursor.getString(1);
            if(contactName != null){
                contactNameView.setVisibility(View.VISIBLE);
                // Each space becomes a line break, so "Ana Maria" shows on two lines.
                contactNameView.setText(contactName.replaceAll(" ", "\n"));
            }
            else {
                contactNameView.setVisibility(View.GONE);
            }
            
            // Captured per bind, so the click dials this row's number and does nothing when the
            // column is null.
            final String phoneNumber = cursor.getString(4);
            view.findViewById(R.id.blue_selector).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    if (phoneNumber != null) {
                        PhoneUtils.makePhoneCall(mContext, phoneNumber, PhoneUtils.FROM_KEYPAD_SCREEN);
                    }
				}
			});
            
        }
    }
    
    
}
