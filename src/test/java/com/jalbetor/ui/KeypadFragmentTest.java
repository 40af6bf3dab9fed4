/*
 * Tests the keypad's contact search. Typed digits should match a contact either by the keypad
 * digits of its name or by its phone number. type presses keys one at a time and waits for the
 * loaders between presses. shows is the polled condition: a visible list holding exactly the
 * expected contact, with no offer to create a new one.
 */
package com.jalbetor.ui;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbetor.R;
import com.jalbetor.ui.adapters.KeypadAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KeypadFragmentTest {

    /**
     * The keypad grid as four rows of three buttons: 1 2 3, 4 5 6, 7 8 9, and a bottom row with 0
     * in the middle.
     */
    private static final int[] ROWS = {R.id.number_row_1, R.id.number_row_2, R.id.number_row_3, R.id.number_row_4};
    private static final int[] BUTTONS = {R.id.number_btn_1, R.id.number_btn_2, R.id.number_btn_3};

    /** Presses the keys one by one, each once the search of the one before has answered, as a hand does. */
    private static void type(final Fragment keypad, String digits) throws Throwable {
        for (char c : digits.toCharArray()) {
            // Maps a digit to a grid index: '1' to '9' become 0 to 8, so '5' is 4, row 4/3 = 1 and
            // button 4%3 = 1 (second row, middle). '0' becomes 10, row 3 and button 1.
            int key = c == '0' ? 10 : c - '1';
            keypad.getView().findViewById(ROWS[key / 3]).findViewById(BUTTONS[key % 3])
                    .findViewById(R.id.keypad_button_container).performClick();
            // Waiting for the loaders after each press means every search answers before the next
            // key is pressed.
            HomeHost.waitFor(() -> !keypad.getLoaderManager().hasRunningLoaders());
        }
    }

    private static boolean shows(ListView list, String name) {
        KeypadAdapter adapter = (KeypadAdapter) list.getAdapter();
        // A visible list, no create-new-contact entry and exactly one item, whose display name
        // must match.
        return list.getVisibility() == View.VISIBLE && !adapter.isNeedToCreateNewContact()
                && adapter.getCount() == 1 && name.equals(adapter.getItem(0).getDisplayName());
    }

    @Test
    public void typedDigitsFindAContactByT9NameAndByNumber() throws Throwable {
        HomeActivity home = HomeHost.start(0);
        HomeHost.contact("Ann", "Smith", "+16502530000", 0);
        HomeHost.contact("Bob", "Jones", "+16505550101", 0);
        final Fragment keypad = home.getAdapter().findFragment(0);
        final ListView list = (ListView) keypad.getView().findViewById(R.id.keypad_calls_list_view);

        // 266 is "Ann" on the keypad, so the name's digits find Ann Smith while Bob Jones does not
        // match.
        type(keypad, "266");
        HomeHost.waitFor(() -> shows(list, "Ann Smith"));

        // The long press on the delete key is expected to clear the typed number, so the number
        // search below starts from empty.
        keypad.getView().findViewById(R.id.remove_keyboard_number).performLongClick();
        HomeHost.waitFor(() -> !keypad.getLoaderManager().hasRunningLoaders());
        // 650555 starts Bob's national number 6505550101 but not Ann's 6502530000.
        type(keypad, "650555");
        HomeHost.waitFor(() -> shows(list, "Bob Jones"));
    }

    @Test
    public void zerosInsideTheTypedNumberStayInTheSearch() throws Throwable {
        HomeActivity home = HomeHost.start(0);
        HomeHost.contact("Cy", "Lee", "+16502000101", 0);
        final Fragment keypad = home.getAdapter().findFragment(0);
        final ListView list = (ListView) keypad.getView().findViewById(R.id.keypad_calls_list_view);

        // 65020001 sits inside 6502000101, so the zeros after 650 and after 2 must reach the
        // search for the number to match.
        type(keypad, "65020001");
        HomeHost.waitFor(() -> shows(list, "Cy Lee"));
    }

    @Test
    public void aNameWithASharpSIsDrawnWhenItsMatchFollowsTheSharpS() throws Throwable {
        HomeActivity home = HomeHost.start(0);
        // On the keypad 2662 spells "Anna", the part after "Weiß", so the match starts past the ß.
        HomeHost.contact("Weiß", "Anna", "+16502530000", 0);
        final Fragment keypad = home.getAdapter().findFragment(0);
        final ListView list = (ListView) keypad.getView().findViewById(R.id.keypad_calls_list_view);

        type(keypad, "2662");
        HomeHost.waitFor(() -> shows(list, "Weiß Anna"));
        // populateItems lays out the list rows under Robolectric so getChildAt can reach the row's
        // views.
        shadowOf(list).populateItems();
        TextView name = (TextView) list.getChildAt(0).findViewById(R.id.keypad_contact_name);
        assertEquals("Weiß Anna", name.getText().toString());
    }
}
