/*
 * Supplies MainActivity's tab pages to a ViewPager. getItem creates a new page fragment for a
 * position, and getCount fixes how many positions exist. findFragmentByPosition goes through
 * instantiateItem, so callers get the page the pager already holds rather than a fresh one.
 */
package jp.co.melsalor.salonapps.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import jp.co.melsalor.salonapps.fragment.BaseFragment;
import jp.co.melsalor.salonapps.fragment.TabAccessFragment;
import jp.co.melsalor.salonapps.fragment.TabCouponFragment;
import jp.co.melsalor.salonapps.fragment.TabHomeFragment;
import jp.co.melsalor.salonapps.fragment.TabMenuFragment;
import jp.co.melsalor.salonapps.fragment.TabSettingFragment;

/**
 * Pager adapter of MainActivity's five tabs: Home, Coupon, Menu, Access, Setting.
 */
public class TabFragmentPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Must equal the number of pages getItem can tell apart; positions 0 to 4 map to the five
     * cases.
     */
    private static final int TAB_COUNT = 5;

    public TabFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new TabHomeFragment();
            case 1:
                return new TabCouponFragment();
            case 2:
                return new TabMenuFragment();
            case 3:
                return new TabAccessFragment();
            // Position 4 lands here, and so would any position outside 0 to 3.
            default:
                return new TabSettingFragment();
        }
    }

    @Override
    public int getCount() {
        return TAB_COUNT;
    }

    /**
     * instantiateItem returns the fragment already attached at that position when one exists.
     */
    public BaseFragment findFragmentByPosition(ViewPager viewPager, int position) {
        // The cast throws ClassCastException if the fragment held at that position is not a
        // BaseFragment.
        return (BaseFragment) instantiateItem(viewPager, position);
    }
}
