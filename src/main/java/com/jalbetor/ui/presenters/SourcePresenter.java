/*
 * Resolves a raw source name to a Type and looks up drawable resources from a pattern filled with
 * that type's lowercase name. Every constant is declared in lowercase and the name is lowercased
 * before matching, so any casing of a known name resolves. The type is computed on first use and
 * cached.
 */
package com.jalbetor.ui.presenters;

import android.content.Context;
import android.content.res.Resources;

import java.util.Locale;

public class SourcePresenter {
	
	public enum Type {
		jalbetor,
		phone,
		facebook,
		facebookmessenger,
		linkedin,
		twitter,
		gmail,
		google,
		googleplus,
		email,
		whatsapp,
		tango,
		skype,
		line,
		hike,
		viber,
		voxxy,
		wechat;
		
		@Override
		public String toString() {
			return String.valueOf(name()).toLowerCase(Locale.ENGLISH);
		} 
		
		public String toLowerString() {
			return String.valueOf(this).toLowerCase(Locale.ENGLISH);
		} 
		
		public String toUpperString() {
			return String.valueOf(this).toLowerCase(Locale.ENGLISH);
		} 
	}
	
	public static final String ICON_STYLE_WHITE = "ic_service_%1$s";
	public static final String ICON_STYLE_GREY = "ic_service_%1$s_grey";
    public static final String ICON_STYLE_BLUE = "ic_service_%1$s_blue";
    /**
     * Gives names such as "ic_contacts_skype" when used with the skype type.
     */
    public static final String ICON_SEARCH_CONTACT = "ic_contacts_%1$s";
	
	private Type type ;
	private String sourceName;
		
	public SourcePresenter(String sourceName) {
		this.sourceName = sourceName;
	}
	
	// **************************************************
	// getter/setter
	// **************************************************
	
	public Type getType() {
		if(type == null && sourceName != null){
			// Example: "WhatsApp" becomes "whatsapp" and resolves to Type.whatsapp; an unknown
			// name throws IllegalArgumentException here, which getIcon catches.
			type = Type.valueOf(sourceName.toLowerCase(Locale.ENGLISH));
		}
		return type;
	}
	
	// **************************************************
	// public methods
	// **************************************************
	
	public int getIcon(String pattern, Context context) {
		// -1 means the lookup threw, for example because the name matched no type; 0 comes from
		// getIdentifier when no drawable has that name.
		int result = -1;

		try {
			String resourceName = String.format(pattern, getType().toLowerString());

			Resources resources = context.getResources();
			result = resources.getIdentifier(resourceName, "drawable", context.getPackageName());
		}catch(Exception e){
			// we ignore this to avoid NPE
		}
		return result;
	}
	
}
