/*
 * Pages through a caller-owned list of ready-made Fragment instances; removeFragment deletes from
 * that same list and then asks the pager to rebuild its pages.
 */
package app.com.kk_patient.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * 按列表显示 Fragment 的分页适配器，支持删除某一页
 */
public class FragmentListPagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments;

    public FragmentListPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    /**
     * Returns the stored instance rather than creating a new one, so each page's Fragment object
     * comes straight from the list.
     */
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE: 删除后所有页重新创建，不会留下已删除的页
        return POSITION_NONE;
    }

    /**
     * 删除一页并刷新
     */
    public void removeFragment(int position) {
        fragments.remove(position);
        notifyDataSetChanged();
    }
}
