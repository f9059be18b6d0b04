package jp.co.melsalor.salonapps.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import jp.co.melsalor.salonapps.fragment.PhotoSlideFragment;
import jp.co.melsalor.salonapps.model.Image_Top;

/**
 * Pager adapter of Home's top slider. The pages wrap round the image list: the page count is
 * practically endless, and page p shows image p % size, so the caller can start in the middle and
 * the timer can keep moving forward.
 */
public class PhotoSlidePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * The list starts empty, so the count is 0 until initItem is called.
     */
    private List<Image_Top> imageList = new ArrayList<>();

    public PhotoSlidePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * The list is replaced by reference, not copied. An empty list makes the pager empty.
     */
    public void initItem(List<Image_Top> imageList) {
        this.imageList = imageList;
    }

    @Override
    public Fragment getItem(int position) {
        // Pages wrap around the list. With 4 images, page 10 shows image 2.
        int index = position % imageList.size();
        return PhotoSlideFragment.newInstance(imageList.size(), index, imageList.get(index));
    }

    @Override
    public int getCount() {
        // An empty list gives 0 pages, so getItem never takes a modulo by zero.
        return imageList.isEmpty() ? 0 : Integer.MAX_VALUE;
    }
}
