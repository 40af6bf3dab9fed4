/*
 * Mutable name-and-type pair whose equality and hash both compare the two fields by value,
 * treating null as equal only to null.
 */
package com.jalbetor.io.model;

public class ContactGroup {


    private String name;
    private String type;

    public ContactGroup(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object obj) {
        // Class equality via getClass means a subclass instance never equals a plain ContactGroup.
        if (obj == null || this.getClass()!= obj.getClass())
            return false;
        ContactGroup cg = (ContactGroup) obj;

        // A null name matches only a null name; otherwise String.equals decides.
        boolean isNamesEquals = name == null ?name== cg.name?true:false :name.equals(cg.name);
        boolean isTypesEquals = type == null ?type==cg.type?true:false :type.equals(cg.type);

        return isNamesEquals && isTypesEquals;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Example: name "a", type null gives 31*1+97=128, then 31*128+0=3968.
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        return result;
    }


}
