package com.jalbetor.ui.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

import com.jalbetor.base.JalbetorFontManager;

/**
 * Custom button which supports defining custom typeface to be applied on the button.
 * Providing the attribute ttf to the XML layout and set the new typeface to use.
 * Example: app:ttf="Lato-Regular.ttf"
 */
public class JalbetorButton extends Button {

	public JalbetorButton(Context context) {
		super(context);
		setup(context, null);
	}

	public JalbetorButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context, attrs);
	}

	public JalbetorButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup(context, attrs);
	}

	private void setup(Context context, AttributeSet attrs) {

		// Turn on subpixel text rendering
		int mFlags = getPaintFlags();
		mFlags |= Paint.SUBPIXEL_TEXT_FLAG;
		setPaintFlags(mFlags);

		// Manipulate typeface
		if (attrs != null) {
			// The font file name comes from the app namespace attribute ttf; when it is absent the
			// default typeface stays. The one-argument constructor passes null attrs, so it never
			// sets a font.
			String sTTFName = attrs.getAttributeValue(
					"http://schemas.android.com/apk/res/com.jalbetor",
					"ttf"
			);

			if (sTTFName != null) {
				setTypeface(JalbetorFontManager.getInstance()
						.getFont(context.getAssets(), sTTFName));
			}

		}
	}
}
