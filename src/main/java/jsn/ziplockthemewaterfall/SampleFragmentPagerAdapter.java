package jsn.ziplockthemewaterfall;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class SampleFragmentPagerAdapter extends FragmentPagerAdapter{
    /**
     * The pager always has two pages.
     */
    final int PAGE_COUNT = 2;

    /** Constructor of the class */
    public SampleFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public int getPAGE_COUNT() {
        return PAGE_COUNT;
    }

    /** This method will be invoked when a page is requested to create */
    @Override
    public Fragment getItem(int position) {
        // Position 0 gives PageFragment1 and position 1 gives PageFragment. Any other position
        // returns null.
        switch(position) {  
        case 0:
            return new PageFragment1();

        case 1:
            return new PageFragment();

        default:
            return null;
        }
    }

    /** Returns the number of pages */
    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    /** Pages have no title */
    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }
}
