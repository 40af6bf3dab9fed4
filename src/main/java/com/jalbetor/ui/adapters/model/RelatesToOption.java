package com.jalbetor.ui.adapters.model;

/**
 * One row of the "relates to" spinner: the title it shows, and the CRM record and its type that a
 * note saved with it is attached to.
 */
public class RelatesToOption {

    public final String title;
    public final String originParentId;
    public final RelatesToType type;

    public RelatesToOption(String title, String originParentId, RelatesToType type) {
        this.title = title;
        this.originParentId = originParentId;
        this.type = type;
    }
}
