/*
 * Shows a fixed list of four birthday messages and, when one is tapped, opens an SMS or email
 * compose screen addressed to the recipient passed in the arguments. onCreate restores the
 * recipient and its type from saved state or the arguments, and onSaveInstanceState writes them
 * back so they survive recreation. onItemClick chooses SMS when the type equals the Phone class
 * name and email otherwise. The inner adapter supplies the message texts that onItemClick later
 * reads back by position.
 */
package com.jalbetor.ui;

import android.content.ActivityNotFoundException;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spanned;
import android.text.SpannedString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorDialogBuilder;
import com.jalbetor.io.model.contact.contact.Phone;
import com.jalbetor.ui.widgets.CoreButton;
import com.jalbetor.ui.widgets.CoreTextView;
import com.jalbetor.util.EmailUtils;
import com.jalbetor.util.MixPanelUtils;
import com.jalbetor.util.SMSUtils;

public class HappyBirthdayMessageFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	/**
	 * These keys serve both the fragment arguments and the saved state; the type value is compared
	 * with Phone's class name to choose SMS or email.
	 */
	public static final String RECIPIENT_KEY = "recipoient_key";
	public static final String RECIPIENT_TYPE_KEY = "recipoient_type_key";
	/**
	 * Both the SMS and email helpers receive this request code, so either launch uses the same
	 * code.
	 */
	public static final int SEND_REQUEST_CODE = 777;

	private HappyBirthdayMessageAdapter mAdapter;

	private String recipient;
	private String recipientType;

    private ViewGroup root;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins after recreation, while the first creation reads the arguments; one of
        // the two bundles must be non-null, since getString is called on it.
        Bundle state = savedInstanceState == null ? getArguments() : savedInstanceState;

        recipient = state.getString(RECIPIENT_KEY);
        recipientType = state.getString(RECIPIENT_TYPE_KEY);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(RECIPIENT_KEY, recipient);
        outState.putString(RECIPIENT_TYPE_KEY, recipientType);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = (ViewGroup) inflater.inflate(R.layout.activity_happy_birthday, container, false);


        ListView mListView = (ListView)root.findViewById(android.R.id.list);
		mListView.setOnItemClickListener(this);
		mListView.setItemsCanFocus(true);
		mListView.setCacheColorHint(Color.WHITE);
		mListView.setSelector(android.R.color.transparent);

		final CoreTextView titleTextView = (CoreTextView)root.findViewById(R.id.title);
		titleTextView.setText(getString(R.string.happy_birthday_choose_a_message));

		final CoreButton cancelButton = (CoreButton)root.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onCancel();
			}
		});

		mAdapter = new HappyBirthdayMessageAdapter();
		mListView.setAdapter(mAdapter);

        return root;
	}

	private void onCancel() {
		// The back stack is popped only when it has an entry, so with an empty stack Cancel does
		// nothing.
		if(getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getActivity().getSupportFragmentManager().popBackStack();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MixPanelUtils.getInstance().trackMixPanelEvent("Happy_Birthday_Message_Click", null);
		// recipientType must be set here, since equalsIgnoreCase is called on it; any type other
		// than Phone's class name falls through to email.
		if (recipientType.equalsIgnoreCase(Phone.class.getName())) {
			try {
				// The last row is the custom entry: with a count of 4, position 3 sends a single
				// space so the user writes their own text, while positions 0 to 2 send that row's
				// message.
				SMSUtils.sendSMSForResult(getActivity(), recipient,
						position + 1 != mAdapter.getCount() ? (String) mAdapter.getItem(position) : " ", SEND_REQUEST_CODE);
			} catch (ActivityNotFoundException e) {
				JalbetorDialogBuilder
						.createDialog(getActivity(), null, getString(R.string.no_sms), getString(R.string.dialog_alert_capitalized_ok));
			}
		} else {
			// For the custom row the body starts empty, so the email contains only the signature.
			StringBuilder emailBodyString = new StringBuilder(position + 1 != mAdapter.getCount() ? (String) mAdapter.getItem(position) : "");
			emailBodyString.append(getString(R.string.happy_birthday_message_signature));
			Spanned emailBody = new SpannedString(emailBodyString.toString());
			EmailUtils.sendEmailForResult(getActivity(),
					getString(R.string.happy_birthday_message_subject),
					emailBody, new String[] { recipient }, SEND_REQUEST_CODE);

		}

	}

	private class HappyBirthdayMessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count is fixed, and onItemClick treats index count minus one as the custom row.
			return 4;
		}

		@Override
		public Object getItem(int position) {
			// Positions 0 to 2 map to the three preset messages; any other position, including 3,
			// returns the custom-message label.
			return position == 0 ? getString(R.string.happy_birthday_message_1) : position == 1 ? getString(R.string.happy_birthday_message_2)
					: position == 2 ? getString(R.string.happy_birthday_message_3) : getString(R.string.happy_birthday_message_custom);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.template_centered_text_entry, null);
			}
			// Even rows get one gray and odd rows another; the background is set on every call
			// because a recycled view keeps its previous color.
			convertView
					.setBackgroundResource(position % 2 == 0 ? R.color.bg_item_gray
							: R.color.bg_item_light_gray);

			String itemText = (String) getItem(position);

			CoreTextView messageText = (CoreTextView) convertView
					.findViewById(R.id.message_text);
			messageText.setText(itemText);

			int mediumMargin = (int) getResources().getDimension(
					R.dimen.profile_entry_margin_medium);
			int doubleMediumMargin = (int) getResources().getDimension(
					R.dimen.profile_entry_margin_medium_double);

			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) messageText.getLayoutParams();

			// The custom row is recognised by matching its text, not its position, and gets double
			// top and bottom margins.
			if (getString(R.string.happy_birthday_message_custom).equals(
					itemText)) {
				lp.setMargins(mediumMargin, doubleMediumMargin, mediumMargin,
						doubleMediumMargin);
			} else {
				lp.setMargins(mediumMargin, mediumMargin, mediumMargin,
						mediumMargin);
			}


			return convertView;
		}

	}

	@Override
	public void onBackPressed() {
		// The event is tracked before the base class handles the back press.
		MixPanelUtils.getInstance().trackMixPanelEvent("Happy_Birthday_Native_Back_Click", null);
		super.onBackPressed();
	}

}
