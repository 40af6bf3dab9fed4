/*
 * Shows one walkthrough page made of a title, subtitle, second subtitle, footer and an image. The
 * values come from the fragment arguments on first creation and from the saved state after
 * recreation. onCreate fills the fields, onCreateView hides each text view whose string is null
 * and shows only the first image id, and onSaveInstanceState writes all five values back under the
 * same keys so a recreated fragment reads the same data.
 */
package com.jalbetor.ftue;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalbetor.R;
import com.jalbetor.ui.BaseFragment;
import com.jalbetor.ui.widgets.CoreTextView;

public class WalkthroughFragment extends BaseFragment {

    /**
     * Each key is used both in the arguments bundle and in the saved state, so callers must build
     * the arguments with these keys.
     */
    public  static final String WALKTHROUGH_PICTURES_KEY = "WALKTHROUGH_PICTURES_KEY";
    public  static final String WALKTHROUGH_TITLE_KEY = "WALKTHROUGH_TITLE_KEY";
    public  static final String WALKTHROUGH_SUBTITLE_KEY = "WALKTHROUGH_SUBTITLE_KEY";
    public  static final String WALKTHROUGH_SUBSUBTITLE_KEY = "WALKTHROUGH_SUBSUBTITLE_KEY";
    public  static final String WALKTHROUGH_FOOTER_KEY = "WALKTHROUGH_FOOTER_KEY";

    /**
     * Must be non-null, because onCreateView reads its length; only the first element is
     * displayed.
     */
    protected int[] pictureResIds;
    protected String title;
    protected String subtitle;
    protected String subsubtitle;
    protected String footer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null saved state means first creation, so values come from getArguments(), which must
        // have been set by then.
        if (savedInstanceState == null) {
            pictureResIds = getArguments().getIntArray(WALKTHROUGH_PICTURES_KEY);
            title = getArguments().getString(WALKTHROUGH_TITLE_KEY);
            subtitle =  getArguments().getString(WALKTHROUGH_SUBTITLE_KEY);
            subsubtitle =  getArguments().getString(WALKTHROUGH_SUBSUBTITLE_KEY);
            footer =  getArguments().getString(WALKTHROUGH_FOOTER_KEY);
        } else {
            pictureResIds = savedInstanceState.getIntArray(WALKTHROUGH_PICTURES_KEY);
            title = savedInstanceState.getString(WALKTHROUGH_TITLE_KEY);
            subtitle = savedInstanceState.getString(WALKTHROUGH_SUBTITLE_KEY);
            subsubtitle =  savedInstanceState.getString(WALKTHROUGH_SUBSUBTITLE_KEY);
            footer =  savedInstanceState.getString(WALKTHROUGH_FOOTER_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_walkthrough, null);

        CoreTextView titleText = (CoreTextView)view.findViewById(R.id.walkthrough_title);
        // Each text view gets GONE when its string is null, so a missing line takes no space in
        // the layout.
        if (title != null) {
            titleText.setText(title);
        } else{
            titleText.setVisibility(View.GONE);
        }

        CoreTextView subtitleText = (CoreTextView)view.findViewById(R.id.walkthrough_subtitle);
        if (subtitle != null) {
            subtitleText.setText(subtitle);
        } else{
            subtitleText.setVisibility(View.GONE);
        }

        CoreTextView subsubtitleText = (CoreTextView)view.findViewById(R.id.walkthrough_subsubtitle);
        if (subsubtitle != null) {
            subsubtitleText.setText(subsubtitle);
        } else{
            subsubtitleText.setVisibility(View.GONE);
        }

        CoreTextView footerText = (CoreTextView)view.findViewById(R.id.walkthrough_footer);
        if (footer != null) {
            footerText.setText(footer);
        } else{
            footerText.setVisibility(View.GONE);
        }

        ImageView imageView = (ImageView) view.findViewById(R.id.walkthrough_image);
        // An empty array hides the image; when the array holds several ids, only index 0 is used.
        if (pictureResIds.length > 0) {
            imageView.setImageResource(pictureResIds[0]);
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void  onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Every field is stored, nulls included, so the saved-state branch in onCreate finds the
        // same values.
        outState.putIntArray(WALKTHROUGH_PICTURES_KEY, pictureResIds);
        outState.putString(WALKTHROUGH_TITLE_KEY, title);
        outState.putString(WALKTHROUGH_SUBTITLE_KEY, subtitle);
        outState.putString(WALKTHROUGH_SUBSUBTITLE_KEY, subsubtitle);
        outState.putString(WALKTHROUGH_FOOTER_KEY, footer);
    }
}
