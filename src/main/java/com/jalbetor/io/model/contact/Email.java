/*
 * Holds one email address and its type. The address is compared and hashed in lower case, so the
 * same address written in different case counts as one entry in sets and maps.
 */
package com.jalbetor.io.model.contact;

import com.jalbetor.io.model.contact.types.EmailType;

import java.io.Serializable;

public class Email implements Serializable {
  private static final long serialVersionUID = 8859524969030995990L;

  public EmailType type;
  public String email;

  public Email() {
  }

  public Email(String email) {
    this.email = email;
  }

  public Email(String email, EmailType type) {
    this.email = email;
    this.type = type;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Email email1 = (Email) o;

    if (email != null ? !(email1.email != null && email.toLowerCase().equals(email1.email.toLowerCase()))
        : email1.email != null) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return email != null ? email.toLowerCase().hashCode() : 0;
  }
}
