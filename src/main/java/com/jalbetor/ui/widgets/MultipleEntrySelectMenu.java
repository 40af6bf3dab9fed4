/*
 * Slides a full-size list of choices up from the bottom of its parent. When a row is tapped, it
 * acts on that row's visible title as a phone number, an email address or other text. Callers fill
 * the list with setOptions or setOptionsWithName and pick the action with setOptionsActionType.
 * They may also supply a Bundle through setAttributes and a contact ID through setContactId before
 * calling show. The largest height ever reported by onSizeChanged is the slide distance that show
 * and hide share, and a row tap runs the current action, records an analytics event and hides the
 * menu at once.
 */
package com.jalbetor.ui.widgets;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.base.JalbetorDialogBuilder;
import com.jalbetor.io.JalbetorRestInterface;
import com.jalbetor.io.model.contact.contact.Email;
import com.jalbetor.io.model.contact.contact.Phone;
import com.jalbetor.io.model.contact.types.EmailType;
import com.jalbetor.io.model.contact.types.PhoneType;
import com.jalbetor.ui.BaseActivity;
import com.jalbetor.util.EmailUtils;
import com.jalbetor.util.MixPanelUtils;
import com.jalbetor.util.PhoneUtils;
import com.jalbetor.util.SMSUtils;

import java.util.ArrayList;
import java.util.List;

public class MultipleEntrySelectMenu extends LinearLayout {

	public static final int HIDE_ANIMATION_DURATION = 300;
	/**
	 * Largest height seen so far. It only grows, so after a shrink from 800 to 400 px the menu
	 * still slides the full 800 px.
	 */
	int height = 0;
	
	/**
	 * Items shown in the list. The adapter recognizes Phone and Email by exact class and renders
	 * anything else as HTML through toString.
	 */
	private List<?> options;
	/**
	 * Chooses what a row tap and the cancel button do. It is read at tap time, so it must be set
	 * before the menu is used.
	 */
	private OptionsActionType optionsType;
	
	private View mainView;
	LayoutInflater li;
	ListView lv;
	CoreButton cancelButton;
	CoreTextView contactName;
	private long contactId = 0;
	public static final String REQUEST_CODE_KEY = "request_code_key";
	public static final String SHARE_TEXT_KEY = "share_text_key";
	/**
	 * Extra values for the inviteBySms action, read under SHARE_TEXT_KEY and REQUEST_CODE_KEY.
	 */
	private Bundle attributes;
	
	public enum OptionsActionType {call,email,sms,inviteByEmail, inviteBySms, verifyBySms, url, emptySms};
	
	public MultipleEntrySelectMenu(Context context) {
		super(context);
		init(context);
	}

	public MultipleEntrySelectMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public boolean isViewVisible() {
		return this.mainView.getVisibility() == View.VISIBLE;
	}
	
	public void init(Context context) {
		li = LayoutInflater.from(context); 
		// The menu content is inflated without a parent and then added to this layout, so the
		// animations move only this inner view while the widget itself stays in place.
		mainView = li.inflate(R.layout.widget_multiple_entry_select_menu, null);
		
		contactName = (CoreTextView) mainView.findViewById(R.id.contact_name);
		// The name header stays hidden until setOptionsWithName supplies a name.
		contactName.setVisibility(GONE);
		
		lv = (ListView) mainView.findViewById(R.id.options_list);
		
		cancelButton = (CoreButton) mainView.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only call, email and sms have a cancel event name; for the other types nothing
				// is tracked.
				String event = null;
				switch (optionsType) {
				case call: 
					event = "Profile_Call_Bar_MultipleSelector_Cancel_Click";
					break;
				case email: 
					event = "Profile_Email_Bar_MultipleSelector_Cancel_Click";
					break;
				case sms:
					event = "Profile_Sms_Bar_MultipleSelector_Cancel_Click";
				}
				if (event != null) {
					MixPanelUtils.getInstance(getContext()).trackMixPanelEvent(event, null);
				}
				hide(HIDE_ANIMATION_DURATION);
			}			
		});
		
		mainView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
		addView(mainView);
		// Starts gone; the show animation makes it visible when it begins.
		mainView.setVisibility(View.GONE);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		if (height < h) {
			height = h;
		}
	}
	
	public void show(int time) {
		// Moves from height pixels below the resting place up to it. Fill-after keeps the final,
		// untranslated position once the animation ends.
		TranslateAnimation anim = new TranslateAnimation(0, 0, height, 0);
		anim.setDuration(time);
		anim.setFillAfter(true);
		anim.setAnimationListener(showAnimationListener);
		
		this.mainView.startAnimation(anim);
	}

	
	public void hide(int time) {
		TranslateAnimation anim = new TranslateAnimation(0, 0, 0, height);
		anim.setDuration(time);
		// No fill-after is needed, because the end listener sets the view GONE.
		anim.setFillAfter(false);
		anim.setAnimationListener(hideAnimationListener);
		
		this.mainView.startAnimation(anim);
	}

	private Animation.AnimationListener showAnimationListener = new Animation.AnimationListener() { 
        @Override public void onAnimationStart(Animation animation) { 
        	// Visibility is set as the animation starts, because the view is GONE after init or
        	// after a previous hide.
        	mainView.setVisibility(View.VISIBLE);
        } 
        @Override public void onAnimationRepeat(Animation animation) {} 
        @Override public void onAnimationEnd(Animation animation) {
			
        }
	};
	
	private Animation.AnimationListener hideAnimationListener = new Animation.AnimationListener() {
		@Override public void onAnimationStart(Animation animation) { } 
		@Override public void onAnimationRepeat(Animation animation) {} 
		@Override public void onAnimationEnd(Animation animation) {
			mainView.setVisibility(View.GONE);
        }
	
	};
	
	public void setOptions(List<?> options) {
		// Clearing the name keeps a header left by an earlier setOptionsWithName call from showing
		// with the new list.
		contactName.setText("");
		contactName.setVisibility(GONE);
		this.options = options;
		// A fresh adapter replaces any earlier one, so the list shows exactly these options.
		MenuOptionsListAdapter adapter = new MenuOptionsListAdapter(this.options);
		lv.setAdapter(adapter);
	}
	
	public void setOptionsWithName(List<?> options, String name) {
		contactName.setVisibility(VISIBLE);
		contactName.setText(name);
		this.options = options;
		MenuOptionsListAdapter adapter = new MenuOptionsListAdapter(this.options);
		lv.setAdapter(adapter);
	}
	
	public void setOptionsActionType(OptionsActionType optionType) {
		this.optionsType = optionType;
	}
	
	
	public void setAttributes(Bundle attributes)
	{
		this.attributes = attributes;
	}
	
	/**
	 * Sets the contact ID that is passed along when a call is placed from this menu.
	 */
	public void setContactId(long contactId)
	{
		this.contactId = contactId;
	}
	
	private class MenuOptionsListAdapter extends BaseAdapter {

		public class OptionsEntryViewHolder {
			CoreTextView title;
			CoreTextView subtitle;
			ImageView icon;
		}
		
		private List<?> options;
		
		public MenuOptionsListAdapter(List<?> options) {
			this.options = options;
		}

		@Override
		public int getCount() {
			return options.size();
		}

		@Override
		public Object getItem(int position) {
			return options.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled; a non-null convertView already carries its holder as the plain
			// tag set in the branch below.
			View row = convertView; 
			
			final Object item = options.get(position); 
			
			OptionsEntryViewHolder holder;
			
			if (row == null) {
				row = li.inflate(R.layout.template_double_line_entry, null);
				
				holder = new OptionsEntryViewHolder();
				
				holder.title = (CoreTextView) row.findViewById(R.id.entry_first_line_text);
				holder.subtitle = (CoreTextView) row.findViewById(R.id.entry_second_line_text);
				holder.icon = (ImageView) row.findViewById(R.id.entry_icon);
				
				row.setTag(holder);
				// A second, keyed tag stores 1 under template_id_key, separate from the holder
				// kept as the plain tag.
				row.setTag(R.id.template_id_key, 1);
				
			} else {
				holder = (OptionsEntryViewHolder) row.getTag();
			}
			
			// The match is on the exact class, so subclasses of Phone or Email fall into the
			// generic HTML branch.
			if (item.getClass().equals(Phone.class)) {
				Phone p = (Phone) item;
				holder.title.setText(PhoneUtils.formatNumber(getContext(), p.original));
				// The subtitle shows the phone type unless it is null or other; for example, type
				// other gives an empty subtitle.
				String s = p.type != null && p.type != PhoneType.other ? p.type.toString() : "";
				holder.subtitle.setText(s);
				holder.icon.setImageResource(R.drawable.ic_entries_phone_blue);
			} else if (item.getClass().equals(Email.class)) {
				Email e = (Email) item;
				holder.title.setText(e.email);
				String s = e.type != null && e.type != EmailType.other ? e.type.toString() : "";
				holder.subtitle.setText(s);
				holder.icon.setImageResource(R.drawable.ic_entries_email_blue);
			} else 
			{
				holder.title.setText(Html.fromHtml(item.toString()));
				// For generic items, the first row is labeled as the image source and every later
				// row as the data source.
				if(position == 0)
					holder.subtitle.setText(getContext().getString(R.string.image_html_attribute_dialog_image_source));
				else
					holder.subtitle.setText(getContext().getString(R.string.image_html_attribute_dialog_data_source));
				// The link movement method lets links inside the HTML title be tapped.
				holder.title.setLinksClickable(true);
				holder.title.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
				row.findViewById(R.id.template_separator).setVisibility(View.GONE);
				holder.icon.setVisibility(View.GONE);
			}
						
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The action works from the displayed title, not the item. For a Phone this is
					// the formatted number, and for HTML items it is the rendered text.
					String recipient = holder.title.getText().toString();
					String event = null;
					
					if (optionsType == OptionsActionType.call) {
						event = "Profile_Call_Bar_MultipleSelector_Call_Click";
						// contactId is 0 unless setContactId was called.
						PhoneUtils.makePhoneCallWithContactId(getContext(), recipient, contactId, PhoneUtils.FROM_PROFILE_MULTIPLE_PHONE_NUMBERS_ENTRY);
					} 
					else if (optionsType == OptionsActionType.email) {
						event = "Profile_Email_Bar_MultipleSelector_Email_Click";
						if (getContext() != null)
						{
							
							EmailUtils.sendEmail(getContext(), "", EmailUtils.getEmailSignature(getContext()), new String[]{recipient}, 1);
						}
					}
					else if (optionsType == OptionsActionType.sms) {
						event = "Profile_Sms_Bar_MultipleSelector_Sms_Click";
						// sms and verifyBySms cast the hosting context to BaseActivity to reach
						// sendVerifySMS, so the menu must live in one.
						Context context = getContext();
						if(context != null)
						{
							((BaseActivity)context).sendVerifySMS(recipient);
						}						
					}
					else if (optionsType == OptionsActionType.emptySms) {
						SMSUtils.sendSMS(getContext(),recipient,"");
					}
					else if (optionsType == OptionsActionType.inviteByEmail) {
						// With a single recipient, the comma join yields just that address, so the
						// length check only skips an empty title.
						List<String> emails = new ArrayList<String>();
						emails.add(recipient);
						StringBuilder sb = new StringBuilder();
						for (String item : emails) {
							if (sb.length() > 0) {
								sb.append(',');
							}
							sb.append(item);
						}
						String parseEmails = sb.toString();
						if (parseEmails.length() > 0) {
							JalbetorRestInterface jalbetorRestService = JalbetorApplication.getInterface();
							Context context = getContext();
							if(context != null)
							{
								// The server reply goes to the hosting BaseActivity's
								// inviteResponse handler.
								jalbetorRestService.sendInviteEmail(parseEmails, ((BaseActivity)context).inviteResponse);
							}
						}							
					} else if (optionsType == OptionsActionType.inviteBySms) {
						
						try
						{
							// attributes must be set before a tap in this mode. A missing share
							// text falls back to the sms_invite_no_verify string.
							String smsText = attributes.getString(SHARE_TEXT_KEY);
							if(smsText == null)
							{
								smsText = getContext().getString(R.string.sms_invite_no_verify);
							}
							// getInt gives 0 for an absent key. Without a request code, or when
							// the context is not an Activity, the SMS is sent without waiting for
							// a result.
							int requestCode = attributes.getInt(REQUEST_CODE_KEY);
							if(requestCode != 0 && Activity.class.isInstance(getContext()))
							{
								SMSUtils.sendSMSForResult((Activity)getContext(), recipient, smsText, requestCode);
							}
							else
							{
								SMSUtils.sendSMS(getContext(), recipient, smsText);
							}
						}
						catch(ActivityNotFoundException ex)
						{
							// Raised when no app can handle the SMS request; the user sees an
							// alert instead.
							JalbetorDialogBuilder.createDialog(getContext(), "", getContext().getString(R.string.no_sms), getContext().getString(R.string.dialog_alert_capitalized_ok));
						}
					}
					else if(optionsType == OptionsActionType.verifyBySms)
					{
						((BaseActivity)getContext()).sendVerifySMS(recipient);
					}
					
					MixPanelUtils.getInstance(getContext()).trackMixPanelEvent(event, null);
					// A zero duration makes the hide immediate, with the view set GONE when the
					// animation ends.
					MultipleEntrySelectMenu.this.hide(0);
				}

			});
			
			return row;
		}
		
	}

}
