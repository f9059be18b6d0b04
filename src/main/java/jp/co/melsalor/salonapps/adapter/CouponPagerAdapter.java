/*
 * Supplies a ViewPager with one CouponItemFragment per coupon in the list given to initItem. Pages
 * are created in getItem. findFragmentByPosition goes through instantiateItem, so it returns the
 * fragment the manager already holds for that page and creates one only if none exists. The list
 * starts empty, so the pager has no pages until initItem is called.
 */
package jp.co.melsalor.salonapps.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.List;

import jp.co.melsalor.salonapps.fragment.CouponItemFragment;
import jp.co.melsalor.salonapps.model.Coupon;

public class CouponPagerAdapter extends FragmentStatePagerAdapter {

    private List<Coupon> couponList = new ArrayList<>();

    /**
     * Constructor
     * @param fm
     */
    public CouponPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Initialize items
     * @param couponList
     */
    public void initItem(List<Coupon> couponList) {
        // Keeps the caller's list itself, so getCount reports that list's size at the time it is
        // called.
        this.couponList = couponList;
    }

    @Override
    public Fragment getItem(int position) {

        CouponItemFragment f = null;

        if (couponList.size() < 1) {
            return f;
        }
        Coupon coupon = couponList.get(position);
        // Each fragment is given the total count and its own index, e.g. the second of three
        // coupons gets 3 and 1.
        f = CouponItemFragment.newInstance(coupon, couponList.size(), position);

        return f;
    }

    @Override
    public int getCount() {
        return couponList.size();
    }

    public CouponItemFragment findFragmentByPosition(ViewPager viewPager, int position) {
        return (CouponItemFragment) instantiateItem(viewPager, position);
    }

}
