/*
 * Company reference from an origin field. isEmpty is true when either the origin id or the origin
 * name is missing, whatever name holds.
 */
package com.jalbetor.io.model.contact.contact;

import android.text.TextUtils;

import java.io.Serializable;

public class CompanyInfo implements Serializable {
    public String originFieldId;
    public String originFieldName;
    public String name;

    public CompanyInfo() {
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(originFieldId) || TextUtils.isEmpty(originFieldName);
    }
}
