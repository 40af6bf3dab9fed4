/*
 * Opens a contact's page on an external service, preferring the service's app through an
 * ACTION_VIEW intent and falling back to the in-app WebViewActivity when a launch throws.
 * deepLinkContact handles post links for Facebook and Twitter and passes every other service to
 * openContactProfile. openContactProfile covers profile links for more services and sends
 * salesforce, pipedrive and any launch exception to openProfileWebPage. openProfileWebPage picks a
 * web URL from the given URL or the service id, and shows a not-installed dialog for services it
 * cannot map. openCRMProfileUrl builds a CRM redirect URL from the current user's id and access
 * token.
 */
package com.jalbetor.profile.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.jalbetor.JalbetorConfig;
import com.jalbetor.R;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.profile.WebViewActivity;
import com.jalbetor.util.LogUtils;
import com.jalbetor.util.ServiceUtils;
import com.jalbetor.util.Utils;

public class ServicesUtils extends ServiceUtils{
	
	private static final String TAG = LogUtils.makeLogTag(ServicesUtils.class);
	
	/**
	 * %1$d takes the long user id, %2$s the entity id and %3$s the access token. The result is
	 * appended to JalbetorConfig.getApiUrl().
	 */
	private static final String CRM_URL = "/users/%1$d/sources/salesforce/redirect?entityId=%2$s&access_token=%3$s";
	
	/**
	 * serviceName is matched case-insensitively against string resources. When no app handles the
	 * intent, startActivity throws, and the catch shows serviceUserUrl in the web view.
	 * serviceName must be non-null there, because the web view's title is built from it.
	 */
	public static void deepLinkContact(Context context, String serviceName, String serviceToken, String serviceUserId, String contactDisplayName, String serviceUserUrl) {
		try{
			if (context.getString(R.string.service_facebook).equalsIgnoreCase(serviceName)){
				String uri = "fb://post/" + serviceUserId;
			   	Intent intent = new Intent(Intent.ACTION_VIEW,
					   Uri.parse(uri));
			   	// NEW_TASK lets the launch work from a non-Activity context. CLEAR_TOP brings an
			   	// existing instance forward.
			   	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			   	context.startActivity(intent);
			}else if (context.getString(R.string.service_twitter).equalsIgnoreCase(serviceName)){
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("twitter://status?status_id=" + serviceUserId));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			}else{
				openContactProfile(context, serviceName, serviceToken, serviceUserId, contactDisplayName, serviceUserUrl);
			}
		}catch(Exception e){
			Intent i = new Intent(context, WebViewActivity.class);
			i.putExtra("title_key", Utils.capitalize(serviceName.toLowerCase()));
			i.putExtra("url_key", serviceUserUrl);
			context.startActivity(i);
		}
	}
	
	/**
	 * Each recognized service gets its own app link. An exception while launching, such as no app
	 * handling the intent, hands the request to openProfileWebPage. A name that matches no branch
	 * does nothing.
	 */
	public static void openContactProfile(Context context, String serviceName, String serviceToken, String serviceUserId, String contactDisplayName, String serviceUserUrl) {
		try{
			if (context.getString(R.string.service_facebook).equalsIgnoreCase(serviceName)){
				String uri = "fb://profile/" + serviceUserId;
			   	Intent intent = new Intent(Intent.ACTION_VIEW,
					   Uri.parse(uri));
			   	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			   	context.startActivity(intent);
			} else if (context.getString(R.string.service_facebookmessenger).equalsIgnoreCase(serviceName)){
				// Messenger's own scheme is tried first and the Facebook app's messaging link
				// second. If that also throws, the outer catch falls back to openProfileWebPage.
				try{
					String uri = "fb-messenger://user/" + serviceUserId;
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(uri));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);
				}catch(Exception e){
					String uri = "fb://messaging/" + serviceUserId;
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(uri));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);
				}
			} else if (context.getString(R.string.service_linkedin).equalsIgnoreCase(serviceName)){
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("linkedin://profile/" + serviceUserId));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			} else if (context.getString(R.string.service_twitter).equalsIgnoreCase(serviceName)){
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("twitter://user?user_id=" + serviceUserId));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			} else if (context.getString(R.string.service_google).equalsIgnoreCase(serviceName)){
				// Google has no profile deep link; nothing is opened.
			} else if (context.getString(R.string.service_whatsapp).equalsIgnoreCase(serviceName)){
				// WhatsApp handling is delegated to the parent class's helper, with the display
				// name passed along.
				ServiceUtils.openWhatsApp(context, serviceUserId, contactDisplayName);
			} else if (context.getString(R.string.service_skype).equalsIgnoreCase(serviceName)){
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The explicit component means the launch throws if that Skype activity is absent,
				// which leads to the web-page fallback.
				intent.setClassName("com.skype.raider", "com.skype.raider.Main");
				intent.setData(Uri.parse("skype:" + serviceUserId + "?chat"));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			} else if (context.getString(R.string.service_tango).equalsIgnoreCase(serviceName)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Only a MIME type is set, so serviceUserId is not passed to the chat screen.
                intent.setType("com.android.htccontacts/chat_capability");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            } else if (context.getString(R.string.service_googleplus).equalsIgnoreCase(serviceName)) {
                // The given URL is opened directly rather than an id-based link.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(serviceUserUrl));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            } else if ("salesforce".equalsIgnoreCase(serviceName)) {
				// These CRM services never try an app and go straight to the web page.
				openProfileWebPage(context, serviceName, serviceToken, serviceUserId, serviceUserUrl);
            } else if ("pipedrive".equalsIgnoreCase(serviceName)) {
				openProfileWebPage(context, serviceName, serviceToken, serviceUserId, serviceUserUrl);
            }
		}catch(Exception e){
			openProfileWebPage(context, serviceName, serviceToken, serviceUserId, serviceUserUrl);
		}
	}
	
	/**
	 * A non-empty serviceUserUrl always wins; otherwise the URL is built per service from
	 * serviceUserId. For Facebook the app link is tried first, and the web URL is set only if that
	 * launch throws. Unmapped services show the not-installed dialog and open nothing.
	 */
	public static void openProfileWebPage(Context context, String serviceName, String serviceToken, String serviceUserId, String serviceUserUrl){
		String profileUrl = null;
		if (!TextUtils.isEmpty(serviceUserUrl)){
			profileUrl = serviceUserUrl;
		}else if (context.getString(R.string.service_facebook).equalsIgnoreCase(serviceName)){
			try{
				String uri = "fb://profile/" + serviceUserId;
			   	Intent intent = new Intent(Intent.ACTION_VIEW,
					   Uri.parse(uri));
			   	// When this launch succeeds, profileUrl stays null, so no web view opens
			   	// afterwards.
			   	context.startActivity(intent);
			}catch(Exception e){
				profileUrl = String.format("https://www.facebook.com/%1$s", serviceUserId);
			}
		}else if (context.getString(R.string.service_linkedin).equalsIgnoreCase(serviceName) ){
			if (!TextUtils.isEmpty(serviceUserUrl)){
				profileUrl = serviceUserUrl;
			}else{
				// The LinkedIn web link also carries serviceToken as the authToken parameter.
				profileUrl = String.format("http://www.linkedin.com/profile/view?id=%1$s&authType=NAME_SEARCH&authToken=%2$s", serviceUserId, serviceToken);
			}
		}else if (context.getString(R.string.service_twitter).equalsIgnoreCase(serviceName)){
			profileUrl = String.format("https://twitter.com/intent/user?user_id=%1$s", serviceUserId);
		}else if (context.getString(R.string.service_googleplus).equalsIgnoreCase(serviceName)){
			profileUrl = String.format("https://plus.google.com/%1$s/posts", serviceUserId);
		} else {
            ServiceUtils.showAppNotInstalledDialog(context, serviceName);
        }
		
		// A null URL here means the Facebook app opened or the dialog was shown.
		if (profileUrl != null){
			Intent i = new Intent(context, WebViewActivity.class);
			i.putExtra("title_key", Utils.capitalize(serviceName.toLowerCase()));
			i.putExtra("url_key", profileUrl);
			context.startActivity(i);
		}
	}
	
	/**
	 * Needs a current user and loaded data in JalbetorCentral, since both are dereferenced
	 * directly. serviceName only sets the title, and the path always names salesforce.
	 */
	public static void openCRMProfileUrl(Context context, String serviceName, String serviceId){
		long userId = JalbetorCentral.getInstance().getCurrentUser().userId;
		
		String accessToken = JalbetorCentral.getInstance().getData().accessToken;
		
		// With user id 42, entity "abc" and token "t", this gives the API URL followed by
		// /users/42/sources/salesforce/redirect?entityId=abc&access_token=t.
		String profileUrl = JalbetorConfig.getApiUrl() + String.format(CRM_URL, userId, serviceId, accessToken);
		
		Intent i = new Intent(context, WebViewActivity.class);
		i.putExtra("title_key", Utils.capitalize(serviceName.toLowerCase()));
		i.putExtra("url_key", profileUrl);
		context.startActivity(i);
	}
	
}
