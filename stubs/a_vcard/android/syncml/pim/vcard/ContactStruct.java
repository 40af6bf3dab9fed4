/*
 * Stand-in for a_vcard's ContactStruct, because no registry serves the a_vcard library: the
 * contact that VCardComposer writes, with its phones and contact methods (android.provider.Contacts
 * kinds and types).
 */
package a_vcard.android.syncml.pim.vcard;

import android.provider.Contacts;

import java.util.ArrayList;
import java.util.List;

public class ContactStruct {

    public String name;
    public String company;
    final List<Item> items = new ArrayList<Item>();

    static class Item {
        int kind;
        int type;
        String data;
        boolean isPrimary;
    }

    public void addPhone(int type, String data, String label, boolean isPrimary) {
        addContactmethod(Contacts.KIND_PHONE, type, data, label, isPrimary);
    }

    public void addContactmethod(int kind, int type, String data, String label, boolean isPrimary) {
        Item item = new Item();
        item.kind = kind;
        item.type = type;
        item.data = data;
        item.isPrimary = isPrimary;
        items.add(item);
    }
}
