/*
 * Converts between an int bit mask and an EnumSet of Flag, with each Flag owning one bit. The
 * constructors decode an int into the set, setFlag and dropFlag edit the set, and
 * getContactFlagsValue encodes the set back into an int.
 */
package com.jalbetor.io.model;

import java.util.EnumSet;

/**
 * User interaction flags
 */
public class ContactFlags {

    private EnumSet<Flag> contactFlags;

    public ContactFlags() {
        this.initFlags(0);
    }

    public ContactFlags(int flags) {
        this.initFlags(flags);
    }

    /**
     * Returns the live set, so changes made through it also change this object's flags.
     */
    public EnumSet<Flag> getContactFlags() {
        return contactFlags;
    }

    /**
     * For example, flags 5 (binary 101) yields EDIT_CONTACT_BANNER_SHOWN and
     * NEW_CONTACT_BANNER_SHOWN. Bits that match no Flag are ignored.
     */
    private void initFlags(int flags) {
        this.contactFlags = EnumSet.noneOf(Flag.class);
        for (Flag flag : Flag.values()) {
            long flagValue = flag.getContactFlagValue();
            if ((flags & flagValue) == flagValue) {
                this.contactFlags.add(flag);
            }
        }
    }

    public boolean contains(Flag flag) {
        return this.contactFlags.contains(flag);
    }

    public void setFlag(Flag flag) {
        this.contactFlags.add(flag);
    }

    public void dropFlag(Flag flag) {
        this.contactFlags.remove(flag);
    }

    /**
     * Rebuilds the mask by ORing each present flag's bit. For example, LINK (2) and FAVORITE (8)
     * give 10.
     */
    public int getContactFlagsValue() {
        int value = 0;
        for (Flag status : this.contactFlags) {
            // The compound assignment narrows the long bit back to int; every defined bit lies
            // within the low five bits.
            value |= status.getContactFlagValue();
        }
        return value;
    }

    /**
     * Each constant's bit value is what the encode and decode steps use, so changing a value
     * changes how existing ints decode.
     */
    public enum Flag {
        EDIT_CONTACT_BANNER_SHOWN(1),
        LINK_CONTACT_BANNER_SHOWN(1 << 1),
        NEW_CONTACT_BANNER_SHOWN(1 << 2),
        FAVORITE_CONTACT_BANNER_SHOWN(1 << 3),
        FAVORITE_CONTACT_BANNER_SHOWN_TWICE(1 << 4);

        private final int contactFlagValue;

        Flag(int statusFlagValue) {
            contactFlagValue = statusFlagValue;
        }

        public long getContactFlagValue() {
            return contactFlagValue;
        }
    }

}
