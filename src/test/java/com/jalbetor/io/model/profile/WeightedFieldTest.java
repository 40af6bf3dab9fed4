package com.jalbetor.io.model.profile;

import com.jalbetor.io.model.contact.Email;
import com.jalbetor.io.model.contact.types.EmailType;

import junit.framework.TestCase;

import org.junit.Test;

public class WeightedFieldTest extends TestCase {

    @Test
    public void testEquals() throws Exception {
    }

    @Test
    public void testHashCode() throws Exception {
        //TODO: implement the hash code test
    }

    @Test
    public void testGetWeight() throws Exception {
        //TODO: implement the get weight test
    }

    @Test
    public void testSetWeight() throws Exception {
        //TODO: implement the set weight test
    }

    @Test
    public void testGetValue() throws Exception {
        //TODO: implement the get value test
    }

    @Test
    public void testSetField() throws Exception {
        //TODO: implement the set field test
    }

    @Test
    public void testGetSource() throws Exception {
        //TODO: implement the get source test
    }

    @Test
    public void testSetSource() throws Exception {
        //TODO: implement the set source test
    }

    @Test
    public void testNoDuplicates() throws Exception {
        // email3 matches email1 in every field. email4 shares only the address with email2 and
        // differs in source, weight and type. The set is expected to drop both, leaving two
        // entries.
        WeightedField<Email> email1 = new WeightedField<Email>("google", 4, new Email("user.one@example.com", EmailType.other));
        WeightedField<Email> email2 = new WeightedField<Email>("google", 4, new Email("user.two@example.com", EmailType.home));
        WeightedField<Email> email3 = new WeightedField<Email>("google", 4, new Email("user.one@example.com", EmailType.other));
        WeightedField<Email> email4 = new WeightedField<Email>("facebook", 5, new Email("user.two@example.com", EmailType.other));

        WeightedFieldSet<WeightedField<Email>> allEmails = new WeightedFieldSet<WeightedField<Email>>();
        allEmails.add(email1);
        allEmails.add(email2);
        allEmails.add(email3);
        allEmails.add(email4);

        assertEquals(2, allEmails.size());
        assertTrue(allEmails.contains(email1));
        assertTrue(allEmails.contains(email2));
        // Identity checks show that the earlier instances are kept and that later duplicates are
        // not swapped in for them.
        for(WeightedField<Email> email : allEmails) {
            assertFalse(email == email3);
            assertFalse(email == email4);
        }
    }
}
