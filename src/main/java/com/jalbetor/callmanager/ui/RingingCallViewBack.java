/*
 * Builds the back page of the ringing window as a scrolling list of entries. The constructor
 * creates the list adapter, init inflates the layout, binds that adapter to its list and adds the
 * layout as this view's child, and setProfileEntries passes new entries to the same adapter.
 */
package com.jalbetor.callmanager.ui;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.jalbetor.R;
import com.jalbetor.callmanager.ui.adapters.BackListAdapter;
import com.jalbetor.callmanager.ui.entries.BackEntry;
import com.jalbetor.util.LogUtils;

import java.util.List;

public class RingingCallViewBack extends FrameLayout{

    
    private static final String TAG = LogUtils.makeLogTag(RingingCallViewBack.class);

    private Handler uiHandler;
    private Context mContext;
    
    String phoneNumber = null;
    
    private BackListAdapter mListAdapter;
    private ListView listView;

    public RingingCallViewBack(Context context) {
        super(context);
        mContext = context;
        // Created here rather than in init, so setProfileEntries reaches the adapter even if
        // called before init binds it to the list.
        mListAdapter = new BackListAdapter(mContext);
    }
    
    /**
     * Initialize back view
     * @param handler Handler for UI thread
     * @return root view
     */
    public View init(Handler handler){
        uiHandler = handler;
        
        // load xml main layout
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.ringing_window_back, this, false);
        
        // get list
        listView = (ListView) rootView.findViewById(R.id.back_list);
        // The list shows whatever entries setProfileEntries later hands to this adapter.
        listView.setAdapter(mListAdapter);
        
        
        //set its view
        this.addView(rootView);
        
        // The layout was inflated without attaching, so addView above is what makes it a child;
        // the returned view is that same child.
        return rootView;
                
    }
    
    /**
     * set profile entires
     * @param profileEntries
     */
    public void setProfileEntries(List<BackEntry> profileEntries) {
        mListAdapter.setProfileEntries(profileEntries);
    }
}
