package com.galveto.birthdaycalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galveto.birthdaycalendar.fragments.BirthdayListFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashOpensMainActivityOnTheBirthdaysTab() {
        MainActivity main = TestApp.startMain();
        TabLayout tabs = main.findViewById(R.id.main_tab_layout);
        assertEquals(4, tabs.getTabCount());
        assertEquals(0, tabs.getSelectedTabPosition());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof BirthdayListFragment);
    }
}
