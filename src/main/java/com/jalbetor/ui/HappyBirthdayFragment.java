/*
 * Lets the user pick a recipient for a birthday greeting from a single list of phones followed by
 * emails. The phones and emails arrive as serializable fragment arguments and are saved again on
 * rotation. A tap logs an analytics event and replaces this fragment with
 * HappyBirthdayMessageFragment, passing the chosen address and its type. The back stack then
 * returns the user here, and the cancel button pops it.
 */
package com.jalbetor.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalbetor.R;
import com.jalbetor.io.model.contact.contact.Email;
import com.jalbetor.io.model.contact.contact.Phone;
import com.jalbetor.ui.adapters.HappyBirthdayAdapter;
import com.jalbetor.ui.widgets.CoreButton;
import com.jalbetor.ui.widgets.CoreTextView;
import com.jalbetor.util.MixPanelUtils;

import java.util.ArrayList;

public class HappyBirthdayFragment extends BaseFragment implements AdapterView.OnItemClickListener
{
	public static final String PHONES_KEY = "phones_key";
	public static final String EMAILS_KEY = "emails_key";

	private ArrayList<Phone> phones;
	private ArrayList<Email> emails;

	private HappyBirthdayAdapter mAdapter;
	private ViewGroup             root;
	private ListView              mListView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		// After recreation, the lists come from the saved state written in onSaveInstanceState.
		// Otherwise they come from the arguments, which must then hold both keys.
		Bundle arguments = savedInstanceState == null ? getArguments() : savedInstanceState;
		phones = (ArrayList<Phone>)arguments.getSerializable(PHONES_KEY);
		emails = (ArrayList<Email>)arguments.getSerializable(EMAILS_KEY);

		// The adapter is built here, before onCreateView attaches it to the list, so the list gets
		// the same phones and emails that chooseRecipient indexes.
		mAdapter = new HappyBirthdayAdapter((BaseActivity)getActivity(), phones, emails);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Both lists are saved under the same keys onCreate reads, so either source works on
		// restore.
		outState.putSerializable(PHONES_KEY, phones);
		outState.putSerializable(EMAILS_KEY, emails);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		root = (ViewGroup)inflater.inflate(R.layout.activity_happy_birthday, container, false);

		mListView = (ListView)root.findViewById(android.R.id.list);
		mListView.setOnItemClickListener(this);
		mListView.setItemsCanFocus(true);
		mListView.setCacheColorHint(Color.WHITE);
		mListView.setSelector(android.R.color.transparent);
		mListView.setAdapter(mAdapter);

		CoreTextView titleTextView = (CoreTextView)root.findViewById(R.id.title);
		titleTextView.setText(getString(R.string.happy_birthday_select_address));

		CoreButton cancelButton = (CoreButton)root.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Popping only when an entry exists avoids a no-op pop when this fragment is the
				// root.
				if(getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
					getActivity().getSupportFragmentManager().popBackStack();
				}
			}
		});

		return root;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		chooseRecipient(position);
	}

	private void chooseRecipient(int position)
	{
		String recipient = "";
		// Positions count phones first, then emails. With 3 phones and 2 emails, position 4 gives
		// emails.get(4 - 3), the second email.
		if(position < phones.size()) {
			recipient = phones.get(position).original;
		} else {
			recipient = emails.get(position - phones.size()).email;
		}
		String recipientType = "";
		// The type is the fully qualified class name of Phone or Email, and the message fragment
		// receives it as a string.
		if (position < phones.size()) {
			recipientType = Phone.class.getName();
		} else {
			recipientType = Email.class.getName();
		}

		MixPanelUtils.getInstance().trackMixPanelEvent(position < phones.size() ? "Happy_Birthday_Sms_Click" : "Happy_Birthday_Email_Click", null);

		Bundle data = new Bundle();
		// These key strings are passed as they are, so the receiving fragment must read exactly
		// these spellings.
		data.putString("recipoient_key", recipient);
		data.putString("recipoient_type_key", recipientType);

		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.nothing, R.anim.nothing, R.anim.slide_out_to_bottom);
		// getId is the container this fragment sits in, so the message fragment takes its place.
		// Adding to the back stack lets back return to this list.
		ft.replace(getId(), Fragment.instantiate(getActivity(), HappyBirthdayMessageFragment.class.getName(), data));
		ft.addToBackStack(null);
		ft.commit();
	}

	@Override
	public void onBackPressed()
	{
		MixPanelUtils.getInstance().trackMixPanelEvent("Happy_Birthday_Native_Back_Click", null);

		super.onBackPressed();
	}
}
