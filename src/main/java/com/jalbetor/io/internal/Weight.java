/*
 * Holds one integer weight for each of twelve named categories, such as work, phone, email and
 * picture, and each weight has a plain getter. The fields are public and are zero unless assigned.
 * The class does no validation or combining of its own.
 */
package com.jalbetor.io.internal;

public class Weight
{
    public int work;

    /**
     * Despite the label, name here is an int weight, not text.
     */
    public int name;

    public int phone;

    public int email;

    public int event;

    public int statusUpdate;

    public int about;

    public int education;

    public int address;

    public int picture;

    public int url;

    public int mutualContacts;

    public int getWork()
    {
        return work;
    }

    public int getName()
    {
        return name;
    }

    public int getPhone()
    {
        return phone;
    }

    public int getEmail()
    {
        return email;
    }

    public int getEvent()
    {
        return event;
    }

    public int getStatusUpdate()
    {
        return statusUpdate;
    }

    public int getAbout()
    {
        return about;
    }

    public int getEducation()
    {
        return education;
    }

    public int getAddress()
    {
        return address;
    }

    public int getPicture()
    {
        return picture;
    }

    public int getUrl()
    {
        return url;
    }

    public int getMutualContacts()
    {
        return mutualContacts;
    }


}
