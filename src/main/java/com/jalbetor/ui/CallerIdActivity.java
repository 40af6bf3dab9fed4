/*
 * Shows the caller-ID sign-up step, whose next menu item moves on to SignUpServicesActivity. Each
 * user action records a named event through trackEvent.
 */
package com.jalbetor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import android.view.Menu;
import android.view.MenuItem;
import com.jalbetor.R;
import com.jalbetor.util.Utils;

public class CallerIdActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Utils.hasHoneycomb()){
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		}

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle(R.string.sign_up_caller_id);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.ic_launcher);
		
		setContentView(R.layout.activity_caller_id);
	}

	/**
	 * Fires on every focus gain, so returning from a dialog logs the view event again.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		if (hasFocus)
			this.trackEvent("Signup_CallerID_View", null);
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.signup, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Home only records the event and returns true, so nothing else handles it. Next opens the
	 * services step with a right-to-left slide and finishes this screen, so back will not return
	 * to it.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = true;
		switch (item.getItemId()) {
	        case android.R.id.home:
	        	this.trackEvent("Signup_CallerID_Back_Click", null);
	            break;
	        case R.id.menu_signup_next:
	        	this.trackEvent("Signup_CallerID_Click", null);
	        	Intent intent = new Intent(this, SignUpServicesActivity.class);
	    		this.startActivity(intent);
				overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
	    		
	    		finish();
	    		break;
	    	default:
	    		res = super.onOptionsItemSelected(item);
	    		break;
		}
		
		return res;
	}
	
	/**
	 * super is not called, so the system back key records the event and leaves this screen open.
	 */
	public void onBackPressed() {
		this.trackEvent("Signup_CallerID_NativeBack_Click", null);
	}

}
