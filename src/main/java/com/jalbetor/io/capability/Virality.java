/*
 * One enabled flag drives every display getter. Each getter returns the flag unchanged except
 * isShowCrmInWalkthroughFTUE, which returns its negation, so enabling virality turns that one off
 * and the rest on. A new instance starts disabled.
 */
package com.jalbetor.io.capability;

public class Virality {

    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isShowInviteOnProfile() {
        return enabled;
    }

    public boolean isShowInviteSectionFTUE() {
        return enabled;
    }

    public boolean isShowInviteOnBottomMenu() {
        return enabled;
    }

    public boolean isShowSpammerNotification() {
        return enabled;
    }

    public boolean isShowYelpNotification() {
        return enabled;
    }

    public boolean isShowJoinedNotification() {
        return enabled;
    }

    public boolean isShowLoveJalbetor() {
        return enabled;
    }

    public boolean isShowNPS() {
        return enabled;
    }

    public boolean isShowCrmInWalkthroughFTUE() {
        return !enabled;
    }

}
