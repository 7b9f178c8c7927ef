/*
 * Supplies the two pages of the calendar inbox tabs: index 0 builds a DECalendarInboxNew fragment
 * and index 1 a DECalendarInboxAnswer fragment, with the count fixed at two to match.
 */
package com.zalrato.parents.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zalrato.parents.views.DECalendarInboxAnswer;
import com.zalrato.parents.views.DECalendarInboxNew;

public class DECalendarInboxTabsPagerAdapter extends FragmentPagerAdapter {
 
    public DECalendarInboxTabsPagerAdapter(FragmentManager fm) {
        super(fm);
    }
 
    @Override
    public Fragment getItem(int index) {
 
        // Each call creates a new fragment instance; any index other than 0 or 1 returns null.
        switch (index) {
       case 0:
            return new DECalendarInboxNew();
        case 1:
            return new DECalendarInboxAnswer();
        }
        return null;
    }
 
    @Override
    public int getCount() {
        // get item count - equal to number of tabs
        return 2;
    }
 
}
