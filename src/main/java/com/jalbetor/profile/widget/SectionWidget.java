/*
 * Builds a horizontal row with an icon column on the left and a vertical list of entry views on
 * the right, which subclasses fill through addContent and empty through removeContent. The
 * constructor reads the row cap and icon from layout attributes before init runs, so the icon
 * exists when the column is built. Each added entry either gets a shared click listener that hands
 * its payload to onViewClicked, or is disabled when the section is not interactible. The section
 * hides itself whenever nothing is shown.
 */
package com.jalbetor.profile.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalbetor.R;
import com.jalbetor.io.model.contact.contact.Picture;
import com.jalbetor.profile.widget.entries.BaseEntryView;
import com.jalbetor.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public abstract class SectionWidget extends LinearLayout {

	/**
	 * Read by addContent as each entry is added, so changing it later does not rewire entries
	 * already in place; the default listener also checks it again at click time.
	 */
	protected boolean isInteractible = true;

	public void setInteractible(boolean isInteractible) {
		this.isInteractible = isInteractible;
	}

	private static final String TAG = LogUtils.makeLogTag("SectionWidget");

	/**
	 * Shared by every section for remote icons: it keeps the current image while loading, caches
	 * in memory and on disk, and decodes in RGB_565 with power-of-two downsampling to save memory.
	 */
	private static final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.item_contact_loading)
			.resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

	protected int iconId;
	/**
	 * Cap on the entries shown in the content container; 0 means no cap, and the value is
	 * DEFAULT_MAX_ROWS when the layout gives none.
	 */
	protected int maxRows;

	private OnClickListener onEntryClickListener;

	protected LinearLayout mContentContainer;
	private ImageView mIcon;
	private boolean state = false;
	private ArrayList<View> mContentViews;

	private static final int DEFAULT_MAX_ROWS = 2;

	public SectionWidget(Context context, AttributeSet attrs) {
		super(context, attrs);

		applyCustomAttributes(context, attrs);

		// Runs before mContentViews exists, so init overrides must not touch that list; subclass
		// fields with initializers are also not yet set at this point.
		init(context, attrs);

		mContentViews = new ArrayList<View>();
	}

	/**
	 * Builds the icon column at a fixed width and puts mContentContainer beside it at full width;
	 * iconId must already hold the attribute value, which is why applyCustomAttributes runs first.
	 */
	protected void init(Context context, AttributeSet attrs) {
		final Resources res = getResources();

		setOrientation(HORIZONTAL);

		final int iconSideSize = res
				.getDimensionPixelSize(R.dimen.section_widget_icon_width);
		final int iconMarginSize = res
				.getDimensionPixelSize(R.dimen.section_widget_icon_size);
		int iIconPaddingTop = res
				.getDimensionPixelSize(R.dimen.section_padding_icon);

		RelativeLayout mIconContainer = new RelativeLayout(context);
		LayoutParams leftLayoutParams = new LayoutParams(iconSideSize,
				LayoutParams.WRAP_CONTENT);

		RelativeLayout.LayoutParams oInnerLayout = new RelativeLayout.LayoutParams(
				iconMarginSize, iconMarginSize);
		// -1 is RelativeLayout.TRUE, which centres the icon horizontally inside the column.
		oInnerLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		oInnerLayout.setMargins(0, iIconPaddingTop, 0, 0);

		mIcon = new ImageView(context);
		mIcon.setImageResource(iconId);
		mIconContainer.addView(mIcon, oInnerLayout);

		addView(mIconContainer, leftLayoutParams);

		mContentContainer = new LinearLayout(context);
		mContentContainer.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams rightLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		addView(mContentContainer, rightLayoutParams);
	}

	protected void applyCustomAttributes(Context context, AttributeSet attrs) {
		Resources.Theme theme = context.getTheme();
		TypedArray typedArray = theme.obtainStyledAttributes(attrs,
				R.styleable.SectionWidget, 0, 0);

		try {
			// Indexes 0 and 1 follow the order of the SectionWidget styleable entries; recycle in
			// finally returns the array even if reading fails.
			maxRows = typedArray.getInteger(0, DEFAULT_MAX_ROWS);
			iconId = typedArray.getResourceId(1, 0);
		} finally {
			typedArray.recycle();
		}
	}

	protected void setIcon(int resId) {
		iconId = resId;
		if (mIcon != null) {
			mIcon.setImageResource(iconId);
		}
	}

	/**
	 * Prefers the small URL and falls back to the large one when the small one is empty; does
	 * nothing for a null picture or when no icon view was built, as in group sections.
	 */
	protected void setIcon(Picture picture) {
		if (mIcon != null) {
			if (picture != null) {
				String url = picture.smallUrl;
				if (TextUtils.isEmpty(url)) {
					url = picture.largeUrl;
				}

				ImageLoader.getInstance().displayImage(url, mIcon, options);
			}
		}
	}

	/**
	 * Toggles the container between natural height and 200 pixels; the height is picked from the
	 * old state before it flips, so the first call sets 200 and the next restores WRAP_CONTENT.
	 * The first tracked entry gets the same parameters.
	 */
	public void switchSize() {

		LinearLayout.LayoutParams leftLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, state ? LayoutParams.WRAP_CONTENT
						: 200);
		state = !state;

		mContentContainer.setLayoutParams(leftLayoutParams);
		mContentViews.get(0).setLayoutParams(leftLayoutParams);
	}

	protected void addContent(View view) {
		if (isInteractible) {
			view.setOnClickListener(getOnEntryClickListener());
		} else {
			view.setEnabled(false);
			view.setClickable(false);
			if (view instanceof BaseEntryView) {
				((BaseEntryView) view).getBody().setMovementMethod(null);
				((BaseEntryView) view).getBody().setLinksClickable(false);
			}
		}

		mContentViews.add(view);

		// Every entry is tracked in mContentViews but shown only while the container holds fewer
		// than maxRows children; with maxRows 2, a third entry is kept in the list yet never
		// attached.
		if (maxRows == 0 || maxRows > mContentContainer.getChildCount()) {
			mContentContainer.addView(view);
		}

		// A section with no shown entries collapses, so empty input leaves it GONE.
		setVisibility(mContentContainer.getChildCount() == 0 ? GONE : VISIBLE);
	}

	protected void removeContent() {
		mContentViews.clear();
		mContentContainer.removeAllViews();

		setVisibility(GONE);
	}

	/**
	 * Created once and shared by all entries, so a subclass's createOnEntryClickListener runs at
	 * most once per section.
	 */
	private OnClickListener getOnEntryClickListener() {
		if (onEntryClickListener == null) {
			onEntryClickListener = createOnEntryClickListener();
		}
		return onEntryClickListener;
	}

	protected OnClickListener createOnEntryClickListener() {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isInteractible && v instanceof BaseEntryView) {
					onViewClicked(((BaseEntryView) v).getPayload());
				}
			}
		};
	}

	/**
	 * Returns null here; subclasses that support a full-size view override it.
	 */
	public SectionWidget getExpandedCopy() {
		return null;
	}

	protected abstract void onViewClicked(Object value);

}
