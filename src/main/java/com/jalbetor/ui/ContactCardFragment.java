/*
 * Shows one part of the user's contact card in a list, chosen by cardType: the global, personal or
 * work part of a ContactCards object loaded through DataApi. The card is reloaded in both
 * onActivityCreated and onResume, and one ContactCardAdapter is kept while its raw contact is
 * swapped. The options menu opens the edit screen, and the share button starts ShareCardActivity
 * with the card id of the part on screen. setCardType may run before the fragment is attached, in
 * which case onCreateView sets the share label.
 */
package com.jalbetor.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.jalbetor.R;
import com.jalbetor.data.DataApi;
import com.jalbetor.io.model.ContactCards;
import com.jalbetor.io.model.contact.CardRawContact;
import com.jalbetor.ui.adapters.ContactCardAdapter;
import com.jalbetor.ui.widgets.JalbetorButton;
import com.jalbetor.util.MixPanelUtils;

import org.json.JSONObject;

public class ContactCardFragment extends BaseListFragment implements View.OnClickListener{

    /**
     * TYPE_ALL selects the global part, TYPE_PERSONAL the personal part, and any other value the
     * work part.
     */
    public static final int TYPE_ALL = 0;
    public static final int TYPE_PERSONAL = 1;
    public static final int TYPE_BUSINESS = 2;

    /**
     * Stays 0 (TYPE_ALL) until setCardType is called.
     */
    private int cardType;
    private DataApi dataApi;
    private ContactCardAdapter mAdapter;
    private ContactCards contactCard;
    private JalbetorButton shareButton;
    /**
     * Kept from onAttach and used as the Intent context when sharing.
     */
    private Activity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataApi = new DataApi(getActivity());
        // Without this, onCreateOptionsMenu is not called and the edit item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_contact_card, container, false);

        final ListView favoritesList = (ListView) root.findViewById(android.R.id.list);
        favoritesList.setItemsCanFocus(true);
        favoritesList.setCacheColorHint(Color.WHITE);
        favoritesList.setSelector(android.R.color.transparent);

        shareButton = (JalbetorButton) root.findViewById(R.id.share_button);
        shareButton.setOnClickListener(this);
        // By this point the hosting adapter has set cardType and getActivity is non-null, so the
        // label matches the card part.
        setShareButtonText();

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so changes saved on the edit screen appear on return. On first
        // display loadData runs twice: once from onActivityCreated and once here.
        loadData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // dataApi from onCreate is ready here; this first load creates the adapter.
        loadData();
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.contact_card, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled;
        if (item.getItemId() == R.id.menu_edit) {
            MixPanelUtils.getInstance(getSherlockActivity()).trackMixPanelEvent("CC_Edit_Click", null);
            // On return from the edit screen, onResume reloads the card.
            final Intent intent = new Intent(getActivity(), ContactCardEditActivity.class);
            startActivity(intent);
            handled = true;
        } else if (item.getItemId() == android.R.id.home) {
            MixPanelUtils.getInstance(getSherlockActivity()).trackMixPanelEvent("CC_Back_Click", null);
            handled = super.onOptionsItemSelected(item);
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;

    }

    /**
     * If the adapter already exists, the list switches to the new part at once; otherwise the next
     * loadData picks up the type.
     */
    public void setCardType(final int type) {
        this.cardType = type;
        setShareButtonText();
        if (mAdapter != null) {
            mAdapter.setRawContact(getRawContact());
            mAdapter.notifyDataSetChanged();
        }
    }

    private void setShareButtonText() {
       // getString needs an attached fragment; before attachment the label is left for
       // onCreateView.
       if (getActivity() != null) {
           // Any type other than 0 or 1 gets the business label.
           shareButton.setText( cardType == TYPE_ALL ? getString(R.string.contact_card_share_all):
                   cardType == TYPE_PERSONAL ? getString(R.string.contact_card_share_personal) :
                           getString(R.string.contact_card_share_business));
       }
    }


    private void loadData() {

        // The card is read again on each call rather than cached.
        contactCard = dataApi.loadContactCard();
        final CardRawContact rawContact = getRawContact();

        if (mAdapter == null) {
            mAdapter = new ContactCardAdapter(getSherlockActivity(), rawContact);

        } else {
            mAdapter.setRawContact(rawContact);
        }

        // Set on every call, even when the same adapter is kept.
        setListAdapter(mAdapter);
    }

    private CardRawContact getRawContact() {
        // Example: TYPE_BUSINESS (2) fails both checks and returns the work part. contactCard must
        // already be set by loadData.
        return cardType == TYPE_ALL ? contactCard.global :
                cardType == TYPE_PERSONAL ? contactCard.personal :
                        contactCard.work;
    }

    @Override
    public void onClick(final View v) {
        try {
            // Any exception here, such as the JSONException that put declares, is swallowed so the
            // share screen still opens.
            String typeName = cardType == TYPE_ALL ? "All" : cardType == TYPE_PERSONAL ? "Personal" : "Business";
            MixPanelUtils.getInstance().trackMixPanelEvent("CC_Share_Click", new JSONObject().put("Type", typeName) );
        } catch (Exception e) { }
        final Intent intent = new Intent(mActivity, ShareCardActivity.class);
        // ShareCardActivity receives ContactCardActivity's class name and the card id of the part
        // now shown.
        intent.putExtra("parent_activity", ContactCardActivity.class.getName());
        intent.putExtra("card_id", getRawContact().cardId);
        startActivity(intent);
    }
}
