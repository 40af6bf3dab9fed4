package com.jalbetor.io.model.contact.contact;

import android.text.TextUtils;

import com.jalbetor.R;

import java.io.Serializable;

/**
 * Special objects to represent picture information.
 */
public class Picture extends PinnableField implements Serializable {

	private static final long serialVersionUID = 46543445L;

	public String smallUrl;
	public String largeUrl;
	public String source;
    public String attributionHtml;

	/*--------------------- Static functions ----------------------*/

	/**
	 * Get the default resource if the picture is unavailable or private
	 * @param isPrivate Check if the contact is private
     * @param isSpammer Check if the contact is spammer
	 * @return The resource default or specific resource
	 */
	public static int getDefaultResource(boolean isSpammer, boolean isPrivate){

        // Private and spammer contacts both get the spy placeholder.
        if(isPrivate||isSpammer)
    	    return R.drawable.item_contact_picture_spy_portrait;
        else
    	    return R.drawable.item_contact_picture_portrait;
	}

	/*--------------------- Public functions ----------------------*/
	
	/**
	 * Check the picture is empty of not
	 * @return <tt>true</tt> if the picture is empty | <tt>false</tt> otherwise
	 */
	public boolean isEmpty(){
		// Empty only when both URLs are blank; source and attribution are ignored.
		return TextUtils.isEmpty(smallUrl) && TextUtils.isEmpty(largeUrl);  
	}

	@Override
	public boolean equals(Object o){
		if (this == o) return true;
	    if (!(o instanceof Picture)) return false;
	    
	    Picture that = (Picture) o;
	    
	    // Equality depends on the two URLs only.
	    if (!(this.largeUrl != null ? this.largeUrl.equals(that.largeUrl) : that.largeUrl == null) || 
	    	!(this.smallUrl != null ? this.smallUrl.equals(that.smallUrl) : that.smallUrl == null))
			return false;

        // Side effect: when equal, the other picture takes this one's pin time if it is later, so
        // that instance keeps the later pin.
        if(this.pinTime>that.pinTime){
            that.pinTime = this.pinTime;
        }
		
		return true;
	}

	@Override
	public int hashCode(){
		int result = (largeUrl!=null?largeUrl.hashCode():0);
		result = 31 * result + (smallUrl!=null?smallUrl.hashCode():0);
		return result;
	}
}
