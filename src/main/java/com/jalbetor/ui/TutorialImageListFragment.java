/*
 * Builds one tutorial page that shows a title and a vertical stack of message images, each
 * optionally overlaid with up to two lines of text. onCreate fills a table that maps a drawable
 * resource id to its caption pair. onCreateView, which the fragment lifecycle calls after
 * onCreate, inflates one message row per entry of the inherited pictureResIds. It looks up each
 * row's captions by that same id and appends the row to the list with a small top margin.
 */
package com.jalbetor.ui;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalbetor.R;
import com.jalbetor.ui.widgets.JalbetorTextView;

public class TutorialImageListFragment extends TutorialImageFragment {

	private static final float MESSAGE_TOP_MARGIN = 5;

	/**
	 * Caption pair for one message image; a null field keeps the matching text line hidden.
	 */
	private class TwoString {
		String firstLineText;
		String secondLineText;

		public TwoString(String firstLine, String secondLine) {
			this.firstLineText = firstLine;
			this.secondLineText = secondLine;
		}
	}

	/**
	 * Keyed by drawable resource id so onCreateView can match captions to pictureResIds entries;
	 * images with no entry show no text.
	 */
	private SparseArray<TwoString> messages;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		messages = new SparseArray<TutorialImageListFragment.TwoString>();
		// The location message has a null second line, so only its first line becomes visible.
		messages.put(R.drawable.tutorial_message_location, new TwoString(getString(R.string.landing_tutorial_message_location), null));
		messages.put(R.drawable.tutorial_message_facebook, new TwoString(getString(R.string.landing_tutorial_message_facebook), getString(R.string.landing_tutorial_message_facebook_time)));
		messages.put(R.drawable.tutorial_message_job, new TwoString(getString(R.string.landing_tutorial_message_job_position), getString(R.string.landing_tutorial_message_job_product)));
		messages.put(R.drawable.tutorial_message_twitter, new TwoString(getString(R.string.landing_tutorial_message_twitter), getString(R.string.landing_tutorial_message_twitter_time)));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_tutorial_image_list, null);
		JalbetorTextView titleView = (JalbetorTextView) rootView.findViewById(R.id.tutorial_step_title);
		titleView.setText(title);
		LinearLayout messageList = (LinearLayout) rootView.findViewById(R.id.image_list_layout);
		for (int i = 0; i < pictureResIds.length; i++) {
			View messageView = inflater.inflate(R.layout.tutorial_message_layout, null);
			messageView.setBackgroundResource(pictureResIds[i]);
			JalbetorTextView firstLineView = (JalbetorTextView) messageView.findViewById(R.id.first_line_text);
			// Both lines start hidden and are shown only when a caption exists, so rows without
			// captions show just the image.
			firstLineView.setVisibility(View.GONE);
			JalbetorTextView secondLineView = (JalbetorTextView) messageView.findViewById(R.id.second_line_text);
			secondLineView.setVisibility(View.GONE);

			TwoString text = messages.get(pictureResIds[i]);
			if (text != null) {
				if (text.firstLineText != null) {
					firstLineView.setVisibility(View.VISIBLE);
					firstLineView.setText(text.firstLineText);
				}

				if (text.secondLineText != null) {
					secondLineView.setVisibility(View.VISIBLE);
					secondLineView.setText(text.secondLineText);
				}
			}

			messageList.addView(messageView);
			// Read after addView because the row, inflated with a null parent, gets its
			// LinearLayout params from the list when it is added; margins set on that object apply
			// at the next layout.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) messageView.getLayoutParams();

			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Converts the 5 dp margin to pixels using the display density, for example 10 px at a
			// density of 2.0.
			params.setMargins(0, (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MESSAGE_TOP_MARGIN, dm)), 0, 0);
		}

		return rootView;
	}

}
