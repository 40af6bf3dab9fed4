/*
 * Supplies the icons for a contact's communication services to a list or grid. Given a contact,
 * addConnectedServicesToCommsHub rebuilds two parallel lists, source names and ServiceData, from
 * the contact's sources that appear in the shared sources cloud. It then reports both lists to the
 * listener. getView turns each source name into a drawable looked up by a name built from
 * ICON_STYLE_NORMAL.
 */
package com.jalbetor.ui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalbetor.R;
import com.jalbetor.io.internal.Source;
import com.jalbetor.io.model.Service;
import com.jalbetor.io.model.interfaces.FullContact;
import com.jalbetor.util.SourcesCloudHelper;

import java.util.ArrayList;

/**
 * Connection to a person's contact options
 */
public class CommHubAdapter extends BaseAdapter {
    private final CommsHubFinishedLoadingListener mListener;
    /**
     * Kept index-aligned with oSources: each entry is added together with its source name, so
     * position i in both lists describes the same service.
     */
    private ArrayList<ServiceData> oServiceData;
    private ArrayList<String> oSources;
    private final Context mContext;
    /**
     * Positional format argument; for the source "mail", getIconForSource builds
     * "ic_service_mail_comm_hub".
     */
    public static final String ICON_STYLE_NORMAL = "ic_service_%1$s_comm_hub";
	private FullContact mContact;
	
	/**
	 * Leaves the contact, listener and service data null; getServiceData returns null until
	 * setContact or addServiceData runs.
	 */
	public CommHubAdapter(Context context, ArrayList<String> sources) {
        oSources = sources;
        mContext = context;
        mListener = null;
		mContact = null;
    }
	
	public CommHubAdapter(Context context, ArrayList<String> sources, FullContact contact, CommsHubFinishedLoadingListener listener) {
        oSources = sources;
        mContext = context;
		mContact = contact;
		mListener = listener;
		addConnectedServicesToCommsHub();	
    }
	
	/**
	 * The contact must be non-null; both lists are replaced with ones built from its sources.
	 */
	public void setContact(FullContact contact) {
		mContact = contact;
		addConnectedServicesToCommsHub();
	}	
	public ArrayList<ServiceData> getServiceData() {
		return oServiceData;
	}		
		
    public interface CommsHubFinishedLoadingListener {
        void onLoadComplete(ArrayList<String> sources, ArrayList<ServiceData>serviceData);
    }
	public static class ServiceData {
		public Service service;
		public String contactDisplayName;
		public ServiceData(Service aService, String aContactDisplayName) {
			service = aService;
			contactDisplayName = aContactDisplayName;
		}
	}
    
    /**
     * Lowercases the source name before formatting, so "Mail" and "mail" map to the same drawable
     * name. getIdentifier gives 0 when no such drawable exists, and -1 is returned only if an
     * exception is thrown.
     */
    private int getIconForSource(int position) {
        int id = -1;
        try {
            String sStyle = ICON_STYLE_NORMAL;
            String res = String.format(sStyle, getItem(position).toString().toLowerCase());
            Resources r = mContext.getResources();
            id = r.getIdentifier(res, "drawable", mContext.getPackageName());
        }
        catch(Exception ex) {
        }

        return id;
    }		
	
    @Override
    public int getCount() {
        return oSources.size();
    }

    @Override
    public Object getItem(int position) {
        return oSources.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View mView = convertView;
        // Recycles the row view when one is passed; only the icon is set for each position.
        if (mView == null) {
            mView = LayoutInflater.from(mContext).inflate(R.layout.item_profile_comm_hub, parent, false);
        }

        ImageView image = (ImageView) mView.findViewById(R.id.comm_hub_image);
        image.setImageResource(getIconForSource(position));

        return mView;
    }

	public void addSource(String aSource) {
		if(oSources == null) {
			oSources = new ArrayList<String>();
		}
		oSources.add(aSource);
	}
	public void addServiceData(ServiceData aServiceData) {
		if(oServiceData == null) {
			oServiceData = new ArrayList<ServiceData>();
		}
		oServiceData.add(aServiceData);
	}	
	private void addConnectedServicesToCommsHub() {
		oSources = new ArrayList<String>();
		oServiceData = new ArrayList<CommHubAdapter.ServiceData>();
		// Sources in the cloud are keyed by the hashCode of their name, so the lookup below uses
		// sourceStr.hashCode().
		SparseArray<Source> ValidSources = SourcesCloudHelper.getInstance().getSourcesCloud();
		
		if (mContact.getContactSources() != null) {
			for (String sourceStr : mContact.getContactSources()) {
				Source source = null;
				if (sourceStr != null)
					source = ValidSources.get(sourceStr.hashCode());
				// A null name or a name missing from the cloud is skipped. Only visibility values
				// 0 and 3 get a regular icon, and "google" never does, even when visible.
				if (source != null) {
					//  we add the sources to the comms hub icons 
					if ((source.getVisible() == 0 || source.getVisible() == 3) 
							&& !sourceStr.equalsIgnoreCase("google")) {
						Service s = new Service(sourceStr, "");
						s.serviceUserId = mContact.getSourceItemId(sourceStr);
						addSource(sourceStr);
						addServiceData(new ServiceData(s, mContact.getDisplayName()));
					}
					// Independent of the visibility check, so a facebook source always adds the
					// messenger entry. It ends up with two icons when it is also visible, or one
					// otherwise.
					if (sourceStr.equalsIgnoreCase("facebook")) {
						//  special case for FACEBOOK, we add a second icon for the facebook messenger
						Service s = new Service("facebookmessenger", "");
						s.serviceUserId = mContact.getSourceItemId(sourceStr);
						addSource("facebookmessenger");
						addServiceData(new ServiceData(s, mContact.getDisplayName()));						
					}
				}				
				
			}
			// Called only when the contact has a source list and a listener is set. With a null
			// list, both lists stay empty and no callback is made.
			if (mListener != null)
				mListener.onLoadComplete(oSources, oServiceData);
		}
	}
	
}
