package com.jalbetor.util;

import com.jalbetor.io.model.contact.types.JalbetorDataType;

public class MimeTypesUtils {
    /**
     * Order matters: index i is mapped to JalbetorDataType.values()[i], so these entries must
     * stay aligned with the enum's declaration order.
     */
    private static String[] NativeDataType = new String[]{
            "vnd.android.cursor.item/name",
            "vnd.android.cursor.item/phone_v2",
            "vnd.android.cursor.item/email_v2",
            "vnd.android.cursor.item/contact_event",
            "vnd.android.cursor.item/nickname",
            "vnd.android.cursor.item/postal-address_v2",
            "vnd.android.cursor.item/organization",
            "vnd.android.cursor.item/photo",
            "vnd.android.cursor.item/website"
    };

    /**
     * Returns JalbetorDataType.name when nothing matches, including for null, because
     * equalsIgnoreCase(null) is false.
     */
    public static Enum<JalbetorDataType> getFields(String mimeNative){
        JalbetorDataType cdt = JalbetorDataType.name;
        for ( int i = 0; i < NativeDataType.length; i++ )
        {
                if ( NativeDataType[i].equalsIgnoreCase(mimeNative) )
                {
                    cdt = JalbetorDataType.values()[i];
                    break;
                }
        }
        return cdt;
    }
}
