/*
 * Wraps a work list section in an expandable group and adds a show-more action and an expanded
 * title. getContentWidget creates the inner WorksWidget lazily; getActionTitle, addWorks and
 * resetCache use it directly, so it must exist before they are called.
 */
package com.jalbetor.profile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jalbetor.R;
import com.jalbetor.profile.loader.model.FullContact;

public class WorksGroupWidget extends ExpandableGroupSection {
	private WorksWidget worksWidget;

	public WorksGroupWidget(Context context, AttributeSet attrs) {
		super(context, attrs, 2);
	}

	@Override
	protected SectionWidget getContentWidget() {
		if (worksWidget == null) {
			worksWidget = new WorksWidget(getContext(), null);
			worksWidget.setIcon(R.drawable.ic_entries_work_v2);
		}
		return worksWidget;
	}

	@Override
	protected String getActionTitle(FullContact contact) {

		// Counts the works beyond the row cap: 5 works with maxRows 2 gives 3, formatted with the
		// plural form and upper-cased.
		int remainingItems = contact.getWorks().size()
				- worksWidget.maxRows;

		final String titleFormat = getContext().getString(
				R.string.profile_show_more);
		final String stringTitle = String.format(titleFormat, remainingItems,
				getContext().getResources().getQuantityString(R.plurals.work, remainingItems));

		return stringTitle.toUpperCase();
	}

	@Override
	protected String getExpandedSectionTitle() {
		final String titleFormat = getContext().getString(
				R.string.profile_text_expanded);

		return String.format(titleFormat, getContext().getString(R.string.work));
	}

	public void addWorks(FullContact contact) {
		worksWidget.addWorks(contact);
		// The action appears only when some works are hidden; with 2 works and a cap of 2 it stays
		// GONE.
		final boolean bShowActionSection = contact.getWorks().size() > worksWidget.maxRows;
		getActionSection(contact).setVisibility(
				bShowActionSection ? View.VISIBLE : View.GONE);
	}

	public void resetCache() {
		worksWidget.resetCache();
	}
	
	@Override
	protected void onViewClicked(Object payload) {
	}

}
