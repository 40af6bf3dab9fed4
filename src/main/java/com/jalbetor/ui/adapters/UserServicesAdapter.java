/*
 * Backs a settings list of connectable services: row 0 is a gauge showing the connected
 * percentage, and each later row shows one ServicePresenter from CapabilityManager. A service row
 * shows an icon, a subtitle and a bonus percentage, plus either a fixed "added" icon for
 * persistent services or an on/off switch. Switching on starts that service's login or add flow.
 * Switching off opens a confirmation dialog that asks the backend to remove the service, stores
 * the returned user and refreshes the list. notifyDataSetChanged reloads the presenter list and
 * reports connected services only when the count of non-expired services changes. The gauge row
 * sits in front of the presenter list, which shifts every position by one.
 */
package com.jalbetor.ui.adapters;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.jalbetor.JalbetorConfig;
import com.jalbetor.R;
import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.base.JalbetorDialogBuilder;
import com.jalbetor.io.BackendException;
import com.jalbetor.io.BackendResponse;
import com.jalbetor.io.capability.CapabilityManager;
import com.jalbetor.io.capability.presenter.ServicePresenter;
import com.jalbetor.io.model.Service;
import com.jalbetor.io.model.Skeleton;
import com.jalbetor.io.model.User;
import com.jalbetor.ui.BaseActivity;
import com.jalbetor.ui.listeners.ServiceAddClickListener;
import com.jalbetor.ui.widgets.AutoResizeTextView;
import com.jalbetor.ui.widgets.CoreTextView;
import com.jalbetor.util.MixPanelUtils;
import com.jalbetor.util.ServiceConnectTracker;
import com.jalbetor.util.ServiceUtils;

import java.util.List;

import org.jraf.android.backport.switchwidget.Switch;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserServicesAdapter extends BaseAdapter {
	
	private static final int ADDITIONAL_OPTIONS_COUNT_POST = 2;
	private static final int	ADDITIONAL_OPTIONS_COUNT_SINGUP = 1;
	private static final String TPN_SERVICE = "tpn";
	/**
	 * The denominator for each row's bonus percentage; it is read only in the constructor.
	 */
	private int iTotalPercent = 0;
	/**
	 * The baseline that notifyDataSetChanged compares against, so the count taken at construction
	 * is never reported on its own.
	 */
	private int serviceCount;
	
	private List<ServicePresenter> aServicePresenter;
	
	private LayoutInflater mInflater;
	private BaseActivity myActivity;

	public UserServicesAdapter(BaseActivity activity) {
		// Makes the same call with the same arguments as notifyDataSetChanged, so both build the
		// list the same way.
		aServicePresenter = CapabilityManager.getInstance().getAllowServices(true, false, true);
		iTotalPercent = CapabilityManager.getInstance().getTotalPercent();
		mInflater = LayoutInflater.from(activity);
		myActivity = activity;
		serviceCount = 0;
		// The constructor tolerates a missing central instance or user; in that case serviceCount
		// stays 0.
		if (JalbetorCentral.getInstance() != null) {
			User currentUser = JalbetorCentral.getInstance().getCurrentUser();
			if (currentUser != null && currentUser.getAlphabeticallySortedServices() != null) {
				for (Service currentService : currentUser.getAlphabeticallySortedServices()) {
					if (!currentService.isExpired()) {
                        serviceCount++;
					}
				}
			}
		}
	}
	
	@Override
	public int getCount() {
		// There is a hidden information option inside the adapter
		return aServicePresenter.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than a data object; getView reads presenters
		// directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Reloads the presenters and recounts non-expired services. Connected services go to MixPanel
	 * only when the count changed since the last check. Unlike the constructor, this expects
	 * JalbetorCentral and a current user to be present. iTotalPercent is not reloaded here.
	 */
	@Override
	public void notifyDataSetChanged() {
		aServicePresenter = CapabilityManager.getInstance().getAllowServices(true, false, true);
		int servCount = 0;
		User currentUser = JalbetorCentral.getInstance().getCurrentUser();
		if (currentUser.getAlphabeticallySortedServices() != null) {
			for (Service currentService : currentUser.getAlphabeticallySortedServices()) {
				if (!currentService.isExpired()) {
                    servCount++;
				}
			}
		}
		// If construction counted 2 non-expired services and 3 are found now, the connected list
		// is reported and 3 becomes the new baseline; a later call that also finds 3 reports
		// nothing.
		if (serviceCount != servCount) {
			serviceCount = servCount;
			MixPanelUtils.getInstance(myActivity).addConnectedServices(JalbetorCentral.getInstance().getCurrentUser().getAlphabeticallySortedServices());
		}
		// Called last so that views rebind against the reloaded presenter list.
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		boolean bHidePercents = true;
		ViewHolder holder;
		
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.item_settings_sources, null);
			holder = new ViewHolder();
			holder.title = (CoreTextView) convertView.findViewById(R.id.source_name);
			holder.subtitle = (CoreTextView) convertView.findViewById(R.id.source_user_number);
			holder.percents = (CoreTextView) convertView.findViewById(R.id.source_percents);
			holder.icon = (ImageView) convertView.findViewById(R.id.source_icon);
			holder.addedIcon = (ImageView) convertView.findViewById(R.id.source_added_icon);
			holder.gaugeText = (AutoResizeTextView) convertView.findViewById(R.id.gauge_text);
			holder.sourceSwitch = (Switch) convertView.findViewById(R.id.source_switch);
			holder.sourceLayout = convertView.findViewById(R.id.source_layout);
			holder.textLayout = convertView.findViewById(R.id.text_item);
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder)convertView.getTag();
			// Removes the old listener before the switch state is set below, so a recycled switch
			// does not fire the previous row's listener during rebinding.
			holder.sourceSwitch.setOnCheckedChangeListener(null);
		}

		// Hides both layouts first and then shows only the one this position uses, because a
		// recycled view may have shown either.
		holder.sourceLayout.setVisibility(View.GONE);
		holder.textLayout.setVisibility(View.GONE);
		if(position == 0) {
			holder.textLayout.setVisibility(View.VISIBLE);
			// Shows the value from getGaugePercent followed by a percent sign.
			holder.gaugeText.setText(String.format("%d%%", getGaugePercent()));
		}
		else {
			// Subtracts one for the gauge row, so position 1 shows presenter 0.
			final int iServicePosition = position-1;
			holder.sourceLayout.setVisibility(View.VISIBLE);
			ServicePresenter oServicePresenter = aServicePresenter.get(iServicePosition);
			holder.title.setText(oServicePresenter.getHumanName());
			
			String subtitle = "";
			// The expired text shows only for a service that is both active and expired; otherwise
			// the full name shows if non-empty, and an empty subtitle is hidden.
			if(oServicePresenter.getService().isActive() && oServicePresenter.getService().isExpired())
				subtitle = JalbetorApplication.getAppContext().getString(R.string.settings_service_expired);
			else {
				if ((!TextUtils.isEmpty(oServicePresenter.getService().fullName))) {
					subtitle = oServicePresenter.getService().fullName;
				} 
			}
			holder.subtitle.setText(subtitle);
			holder.subtitle.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
			
			// A persistent or active service gets the enabled icon, and any other service gets the
			// disabled icon.
			int resId = (oServicePresenter.isPersistent() || oServicePresenter.getService().isActive()) ?
				oServicePresenter.getEnabledResourceId() :
				oServicePresenter.getDisabledResourceId();
			holder.icon.setImageResource(resId);

			// The percentage is hidden for persistent or active services; for other services it
			// shows only when getPercent is above zero.
			bHidePercents = (oServicePresenter.isPersistent() || oServicePresenter.getService().isActive()) ? true : (oServicePresenter.getPercent() > 0 ? false : true);
			// With getPercent 10 and iTotalPercent 30, 1000 / 30 is 33.33, rounded up to "+34%".
			holder.percents.setText("+" + (int)Math.ceil((float)(oServicePresenter.getPercent() * 100) / iTotalPercent) + "%");
			holder.percents.setVisibility(bHidePercents ? View.GONE : View.VISIBLE);
			
			// Persistent services show a fixed "added" icon and no switch, so the user cannot
			// disconnect them here.
			if(oServicePresenter.isPersistent()) {
				holder.addedIcon.setVisibility(View.VISIBLE);
				holder.sourceSwitch.setVisibility(View.GONE);
                // For the email service, the row shows the username label and user ID of an active
                // "tpn" service when one exists, and otherwise the account email; either way its
                // subtitle is forced visible.
                if (myActivity.getString(R.string.service_email).equalsIgnoreCase(oServicePresenter.getSanitizeId())) {
                    if (JalbetorCentral.getInstance().getCurrentUser().getService(TPN_SERVICE) != null &&
                        JalbetorCentral.getInstance().getCurrentUser().getService(TPN_SERVICE).isActive()) {
                        holder.title.setText(myActivity.getString(R.string.settings_username));
                        holder.subtitle.setText(JalbetorCentral.getInstance().getCurrentUser().getService(TPN_SERVICE).serviceUserId);
                    }
                    else {
                        holder.subtitle.setText(JalbetorCentral.getInstance().getCurrentUser().email);
                    }
                    holder.subtitle.setVisibility(View.VISIBLE);
                }
			}
			else {
				holder.addedIcon.setVisibility(View.GONE);
				holder.sourceSwitch.setVisibility(View.VISIBLE);
				holder.sourceSwitch.setChecked(oServicePresenter.getService().isActive());
				// The listener is attached after setChecked, so restoring the saved state does not
				// start an add or remove flow.
				holder.sourceSwitch.setOnCheckedChangeListener(new ServiceCheckedChangeListener(oServicePresenter.getService(), myActivity));
			}
		}
		
		return convertView;
	}

	
	private int getGaugePercent() {
		return CapabilityManager.getInstance().getConnectedPercent();
	}
	
	public static boolean areAllServicesConnected() {
		return CapabilityManager.getInstance().isAllServicesConnected();
	}

	public static boolean areAllSocialServicesConnected() {
		return CapabilityManager.getInstance().isAllSocialServicesConnected();
	}

    /**
     * Filled once per inflated view in getView and stored as the view's tag.
     */
    public static class ViewHolder {
		CoreTextView title;
		CoreTextView subtitle;
		ImageView icon;
		ImageView addedIcon;
		CoreTextView percents;
		Switch sourceSwitch;
		View sourceLayout;
		AutoResizeTextView gaugeText;
		View textLayout;
	}

    /**
     * One instance is created per bind for the service shown in that row.
     */
    private class ServiceCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    	private Service service;
    	private BaseActivity activity;
    	private ServiceAddClickListener serviceAddClickListener;
        private ServiceConnectTracker tracker;
    	
    	public ServiceCheckedChangeListener(Service service, BaseActivity activity) {
    		
    		this.service = service;
    		this.activity = activity;
    		// Handles the add flow for services that have no dedicated login method on the
    		// activity.
    		this.serviceAddClickListener = new ServiceAddClickListener(service, activity);
            this.tracker = new ServiceConnectTracker(activity);
    	}
    	
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
			if(isChecked) {
				
				addService();
			}
			else {
				
				removeService();
			}
		}
		
		private void addService() {
			
			if ((activity != null) && (service != null)) {
				
				// Facebook and Google+ are matched by name, case-insensitively, and use the
				// activity's own login methods after a tracking call; every other service goes
				// through the add listener with a null view.
				if (JalbetorCentral.getInstance().getString(R.string.service_facebook).equalsIgnoreCase(service.serviceName)) {

                    tracker.trackServiceLoginClick(service.serviceName);
					activity.loginFacebook();
				}
                else if (JalbetorCentral.getInstance().getString(R.string.service_googleplus).equalsIgnoreCase(service.serviceName)) {

                    tracker.trackServiceLoginClick(service.serviceName);
                    activity.loginGooglePlus();
                }
                else {

                    serviceAddClickListener.onClick(null);
                }
			}
		}
		
		private void removeService() {
			
			if ((activity != null) && (service != null)) {
				
				// The presenter is looked up only to get the service's display name for the
				// dialog.
				ServicePresenter oServicePresenter = CapabilityManager.getInstance().getServiceAvailablesBySanitizeName(service.serviceName);
				String serviceName = oServicePresenter.getHumanName();
				
				String title = serviceName;
				// The display name fills both format arguments of the message.
				String bodyText = String.format(activity.getString(R.string.dialog_remove_service_message), serviceName, serviceName);
				String confirmLabel = activity.getString(R.string.confirm);
				String disableLabel = activity.getString(R.string.cancel);
				
				Dialog dialog = JalbetorDialogBuilder.createDialog(
						activity, 
						title, 
						bodyText, 
						confirmLabel, 
						disableLabel, 
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (JalbetorCentral.getInstance().getString(R.string.service_facebook).equalsIgnoreCase(service.serviceName)){
									activity.logoutFacebook();
								}
								// Sends the removal request, then hides the dialog, shows progress
								// and tracks the confirmation as the following statements run.
								JalbetorApplication.getInterface().removeService(
										JalbetorCentral.getInstance().getCurrentUser().userId, 
										ServiceUtils.getServiceId(service.serviceName), 
										new Callback<BackendResponse<User>>(){

											@Override
											public void failure(RetrofitError error) {
												
												// On failure the list rebinds, so the switch goes
												// back to the service's unchanged active state.
												hideLoadProgress();
												notifyDataSetChanged();
											}

											@Override
											public void success(BackendResponse<User> serviceResponse, Response response) {
												
												try {

													// Stores the returned user in the shared skeleton; a
													// BackendException from getData is printed, and the
													// finally block still hides the progress.
													if (serviceResponse.getData() != null) {
														
														Skeleton oData = JalbetorCentral.getInstance().getData();
														oData.user = serviceResponse.getData();
														JalbetorCentral.getInstance().setData(oData);
													}
												}
												catch (BackendException oE) {

													oE.printStackTrace();
												}
												finally{
													
													hideLoadProgress();
												}
                                                // Refreshes whether or not storing the user
                                                // succeeded.
                                                notifyDataSetChanged();
											}
										});
								
								activity.hideInteractiveDialog();
                                showLoadProgress();
                                tracker.trackServiceLogoutConfirm(service.serviceName, true);
							}
						}, new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								// Rebinding on cancel sets the switch back to checked, because the
								// service was not removed.
								activity.hideInteractiveDialog();
                                notifyDataSetChanged();
                                tracker.trackServiceLogoutConfirm(service.serviceName, false);
							}
						});
				// Not cancelable, so the dialog can only close through confirm or cancel, each of
				// which rebinds the list.
				dialog.setCancelable(false);
				activity.setInteractiveDialog(dialog);

                tracker.trackServiceLogoutClick(service.serviceName);
			}
		}

        /**
         * Posted through runOnUiThread so that callers on any thread can show progress.
         */
        private void showLoadProgress() {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.showLoadProgress("", activity.getString(R.string.dialog_loading));
                }
            });
        }

        private void hideLoadProgress() {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.hideLoadProgress();
                }
            });
        }
    }

	/**
	 * Broadcasts the flag as the EXTRA_TEXT boolean; nothing is sent when the activity is null.
	 */
	public void setAutoUploadInfo(boolean b) {
		Intent intent = new Intent(JalbetorConfig.HOME_BROADCAST_UPLOAD_INFO);
		intent.putExtra(Intent.EXTRA_TEXT, b);
		if(myActivity!=null){
			myActivity.sendBroadcast(intent);
		}
	}
	

}
