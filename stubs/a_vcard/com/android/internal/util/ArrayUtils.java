/*
 * Stand-in for a_vcard's ArrayUtils, because no registry serves the a_vcard library.
 */
package a_vcard.com.android.internal.util;

public class ArrayUtils {

    public static <T> boolean contains(T[] array, T value) {
        for (T element : array) {
            if (element == null ? value == null : element.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
