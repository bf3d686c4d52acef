package app.com.kk_patient.adapter;

import android.support.v4.app.Fragment;

import java.util.List;

/**
 * Fragment pager for the three main tabs; titles are indexed by position.
 */
public class MainPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

    private List<Fragment> fragments;
    /**
     * There must be at least as many titles as fragments, or getPageTitle(int) goes out of range.
     */
    private String[] titles = new String[]{"工作台", "病人", "我的"};

    public MainPagerAdapter(android.support.v4.app.FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE: pages are rebuilt on every data change
        return POSITION_NONE;
    }
}
