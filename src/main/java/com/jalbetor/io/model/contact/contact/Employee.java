/*
 * Pinnable pairing of a person's name with a job position.
 */
package com.jalbetor.io.model.contact.contact;

import java.io.Serializable;

public class Employee extends PinnableField implements Serializable {

    public Name name;
    public String position;

}
