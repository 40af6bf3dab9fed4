/*
 * Edit text that turns on subpixel text rendering and, when its layout gives a ttf attribute, uses
 * the typeface the font manager returns for that asset name.
 */
package com.jalbetor.ui.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.jalbetor.base.JalbetorFontManager;

/**
 * Jalbetor edit-text supporting a custom typeface through the ttf attribute
 */
public class JalbetorEditText extends EditText {

	public JalbetorEditText(Context context) {
		super(context);
		// With no attributes only the rendering flag is applied.
		setup(context, null);
	}

	public JalbetorEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context, attrs);
	}

	public JalbetorEditText(Context context, AttributeSet attrs, int defStyle) {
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
			// Read from the app's own resource namespace; if absent the default typeface is kept.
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
