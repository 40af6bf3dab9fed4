/*
 * Presents a website entry: the URL string is both body and payload, and the title and annotation
 * are always null.
 */
package com.jalbetor.profile.widget.presenters;

import android.content.Context;

public class WebsitePresenter extends BaseEntryPresenter {

	private String url;

	public WebsitePresenter(final String urlValue) {
		url = urlValue;
	}

	@Override
	public String getTitle(Context context) {
		return null;
	}

	@Override
	public CharSequence getBody(Context context) {
		return url;
	}

	@Override
	public String getAnnotation(Context context) {
		return null;
	}

	@Override
	public Object getPayload() {
		return url;
	}
}
