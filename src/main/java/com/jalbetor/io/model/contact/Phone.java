/*
 * Holds one phone number in original and normalized numeric form, with verification details, and
 * maps phone types to localized labels. Equality and hashing go through Android PhoneNumberUtils
 * on the normalized value, so numbers the platform matches as the same line compare equal.
 */
package com.jalbetor.io.model.contact;

import android.content.Context;
import android.telephony.PhoneNumberUtils;

import com.jalbetor.R;
import com.jalbetor.io.model.contact.types.PhoneType;

import java.io.Serializable;

public class Phone implements Serializable {

  private static final long serialVersionUID = 8804742203568854767L;
  public static final String PRIVATE_NUMBER = "-2";

  public PhoneType type;
  public String original;
  public long normalized;
  public boolean verified;
  public int verifiedCode;
  public long countryCode;

  /**
   * Any type without its own case falls back to the "other" label. A null type throws from the
   * switch.
   */
  public static String phoneTypeToString(Context ctx, PhoneType type) {
    String resp;
    switch (type) {
      case home:
        resp = ctx.getString(R.string.phone_type_home);
        break;
      case work:
        resp = ctx.getString(R.string.phone_type_work);
        break;
      case mobile:
        resp = ctx.getString(R.string.phone_type_mobile);
        break;
      case other:
        resp = ctx.getString(R.string.phone_type_other);
        break;
      default:
        resp = ctx.getString(R.string.phone_type_other);
        break;
    }
    return resp;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Phone phone = (Phone) o;

    return PhoneNumberUtils.compare(String.valueOf(normalized),
        String.valueOf(phone.normalized));
  }

  @Override
  public int hashCode() {
    // Hashes only the short tail of the number that Android uses for caller-ID matching, not the
    // full value.
    return PhoneNumberUtils.toCallerIDMinMatch(String.valueOf(normalized)).hashCode();
  }
}
