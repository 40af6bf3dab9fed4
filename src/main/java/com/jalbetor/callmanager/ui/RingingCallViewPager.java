package com.jalbetor.callmanager.ui;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.jalbetor.R;
import com.jalbetor.callmanager.io.ProfileLoader;
import com.jalbetor.callmanager.ui.adapters.RingingCallViewPagerAdapter;
import com.jalbetor.ui.widgets.CirclePageIndicator;
import com.jalbetor.util.LogUtils;
import com.jalbetor.util.MixPanelUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RingingCallViewPager is a class that handles the front and back 
 * of the ringing window
 *
 */
public class RingingCallViewPager extends FrameLayout {

    private static final String TAG = LogUtils.makeLogTag(RingingCallViewPager.class);
    
    private Handler uiHandler;
    /**
     * Constructor
     * @param context current context
     */
    public RingingCallViewPager(Context context, Handler handler) {
        // The handler is passed on to the pager adapter when init runs.
        super(context);
        mContext = context;
        uiHandler = handler;
    }

    String phoneNumber = null;

    /**
     * context
     */
    private Context mContext;

    /**
     * View pager that handles pages
     */
    private ViewPager mViewPager;
    
    /**
     * Ringing call view pager adapter
     */
    private RingingCallViewPagerAdapter mPagerAdapter;

    /**
     * Profile loader
     */
    private ProfileLoader mProfileLoader;
    
    
    /***
     * Initialize main view pager
     * @param phoneNumber Number to query
     * @return root view
     */
    public View init(String phoneNumber){
        
        // load xml main layout
        View rootView = LayoutInflater.from(getContext()).inflate(
                R.layout.ringing_window_new_pager, this, false);
        
        //get page indicator
        final CirclePageIndicator indicator = (CirclePageIndicator) rootView.findViewById(R.id.ringing_view_pager_indicator);
        indicator.setStrokeWidth(0);
        // Dot radius of 5 dp converted to pixels for the current display.
        indicator.setRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, mContext.getResources().getDisplayMetrics()));
        
        mViewPager = (ViewPager) rootView.findViewById(R.id.ringing_view_view_pager);
        
        // create adapter
        mPagerAdapter = new RingingCallViewPagerAdapter(mContext, uiHandler, phoneNumber);
        
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        
        Display display = wm.getDefaultDisplay();
        // Screen height in pixels.
        int height = display.getHeight();
        
        // set pager into 1/3 height of the screen or a maximum of 190 dp
        ViewGroup.LayoutParams lp = mViewPager.getLayoutParams();
        float densityMultiplier = this.getResources().getDisplayMetrics().density; 
        // The pager takes a third of the screen, capped at 190 dp converted to pixels. For
        // example, 1920 px at density 3 gives 640, capped to 570; 800 px at density 1.5 gives 266,
        // under the 285 cap.
        height = height / 3;
        if (height > 190 * densityMultiplier) {
            height = (int) (190 * densityMultiplier);
        }
        
        // These layout params exist because the layout was inflated with this view as parent.
        lp.height = height;
        mViewPager.setLayoutParams(lp);
        
        // set adapter
        mViewPager.setAdapter(mPagerAdapter);
        //set listener
        mPagerAdapter.setCountChangedListener(new OnCountChangedListener() {
            
            @Override
            public void onDetectChange(int newCount) {
                // The indicator appears only with more than one page; INVISIBLE keeps its space in
                // the layout.
                indicator.setVisibility(newCount > 1 ? View.VISIBLE : View.INVISIBLE);
            }
        });
        
        // bind indicator to the view pager
        indicator.setViewPager(mViewPager);
        // Set on the indicator, which is bound to the pager above, to track flips between pages.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int position) {
                // If building the parameters fails, the event is not sent.
                try{
                    JSONObject params = new JSONObject();
                    // Page 0 is reported as front, any other page as back.
                    params.put("destination", (position == 0 ? "front" : "back"));
                    MixPanelUtils.getInstance().trackMixPanelEvent("Call_Management_Info_Flip", params);
                }catch (JSONException e){
                    
                }
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        
        // set its view
        this.addView(rootView);
        return rootView;
    }
    
    /***
     * Interface to indicate adapter page count changed
     */
    public interface OnCountChangedListener{
        /***
         * on detect count change
         * @param newCount new page count
         */
        public void onDetectChange(int newCount);
    }
    

}
