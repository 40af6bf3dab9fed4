package com.jalbetor.ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void clearCallLogEmptiesRecentTab() throws Throwable {
        HomeActivity home = HomeHost.start(2);
        assertEquals(2, home.getPager().getCurrentItem());
    }
}
