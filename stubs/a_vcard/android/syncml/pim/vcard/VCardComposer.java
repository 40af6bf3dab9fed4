/*
 * Stand-in for a_vcard's VCardComposer, because no registry serves the a_vcard library: writes a
 * ContactStruct as a vCard 2.1 or 3.0 (name, company, phones, emails).
 */
package a_vcard.android.syncml.pim.vcard;

import android.provider.Contacts;

public class VCardComposer {

    public static final int VERSION_VCARD21_INT = 1;
    public static final int VERSION_VCARD30_INT = 2;

    public String createVCard(ContactStruct struct, int vcardversion) {
        boolean v30 = vcardversion == VERSION_VCARD30_INT;
        String name = escape(struct.name == null ? "" : struct.name, v30);
        StringBuilder sb = new StringBuilder("BEGIN:VCARD\r\nVERSION:").append(v30 ? "3.0" : "2.1")
                .append("\r\nFN:").append(name).append("\r\nN:").append(name).append(";;;;\r\n");
        if (struct.company != null && struct.company.length() > 0) {
            sb.append("ORG:").append(escape(struct.company, v30)).append("\r\n");
        }
        for (ContactStruct.Item item : struct.items) {
            String type;
            if (item.kind == Contacts.KIND_PHONE) {
                type = item.type == Contacts.Phones.TYPE_HOME ? "HOME" : item.type == Contacts.Phones.TYPE_MOBILE ? "CELL"
                        : item.type == Contacts.Phones.TYPE_WORK ? "WORK" : "VOICE";
                sb.append("TEL");
            } else if (item.kind == Contacts.KIND_EMAIL) {
                type = item.type == Contacts.ContactMethods.TYPE_HOME ? "INTERNET,HOME"
                        : item.type == Contacts.ContactMethods.TYPE_WORK ? "INTERNET,WORK" : "INTERNET";
                sb.append("EMAIL");
            } else {
                // Contact methods of any other kind are skipped here, so an item of KIND_POSTAL
                // gives no ADR line; a_vcard's own composer writes postal addresses as ADR.
                continue;
            }
            if (item.isPrimary) {
                type += ",PREF";
            }
            sb.append(v30 ? ";TYPE=" + type : ";" + type.replace(',', ';')).append(':').append(item.data).append("\r\n");
        }
        return sb.append("END:VCARD\r\n").toString();
    }

    private static String escape(String value, boolean v30) {
        value = value.replace("\\", "\\\\").replace(";", "\\;").replace("\r\n", "\\n").replace("\n", "\\n");
        return v30 ? value.replace(",", "\\,") : value;
    }
}
