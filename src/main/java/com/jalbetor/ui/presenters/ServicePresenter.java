/*
 * Turns a Service's serviceName into a Type constant and uses that constant's lowercase name to
 * build drawable resource names from a pattern. It also produces a display name for the service.
 * The Type is resolved on first use and cached, unless setType supplies one beforehand.
 */
package com.jalbetor.ui.presenters;

import android.content.Context;
import android.content.res.Resources;

import com.jalbetor.io.model.Service;
import com.jalbetor.util.NameNormalizer;

import java.util.Locale;

public class ServicePresenter {
	
	public enum Type {
		jalbetor,
		phone,
		facebook,
		linkedin,
		twitter,
		google,
		googlePlus,
		email;
		
		@Override
		public String toString() {
			// Lowercases the constant name, so googlePlus prints as "googleplus".
			return String.valueOf(name()).toLowerCase(Locale.ENGLISH);
		} 
		
		public String toLowerString() {
			return String.valueOf(this).toLowerCase(Locale.ENGLISH);
		} 
		
		public String toUpperString() {
			return String.valueOf(this).toLowerCase(Locale.ENGLISH);
		} 
	}
	
	/**
	 * Each pattern has one slot for the type's lowercase name; for example ICON_STYLE_GREY with
	 * facebook gives "ic_service_facebook_grey".
	 */
	public static final String ICON_STYLE_WHITE = "ic_service_%1$s";
	public static final String ICON_STYLE_GREY = "ic_service_%1$s_grey";
	public static final String ICON_STYLE_BLUE = "ic_service_%1$s_blue";
	
	private Type type ;
	private Service service;
		
	public ServicePresenter(Service service) {
		this.service = service;
	}
	
	// **************************************************
	// getter/setter
	// **************************************************
	
	public Type getType() {
		if(type == null && service.serviceName != null){
			// valueOf matches declared names exactly and is case-sensitive, so serviceName must
			// read "googlePlus", not "googleplus"; an unmatched name throws
			// IllegalArgumentException.
			type = Type.valueOf(service.serviceName);
		}
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}
	
	// **************************************************
	// public methods
	// **************************************************
	
	public int getIcon(String pattern, Context context) {
		// Stays -1 when anything in the block throws, such as a null or unmatched type;
		// getIdentifier itself returns 0 when no drawable has that name.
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
	
	public String getMessage() {
		return getFormattedServiceName();
	}
	
	public String getFormattedServiceName() {
		// Replaces each lowercase "plus" left in the capitalized name with "+".
		return NameNormalizer.capitalize(service.serviceName).replace("plus", "+");
	}
	
}
