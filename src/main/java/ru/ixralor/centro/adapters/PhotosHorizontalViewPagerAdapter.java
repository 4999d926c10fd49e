/*
 * Pager adapter that builds a PhotoViewFragment for each Photo in the list it was given.
 */
package ru.ixralor.centro.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import ru.ixralor.centro.data.Photo;
import ru.ixralor.centro.fragments.PhotoViewFragment;

/**
 * One page per album photo.
 */
public class PhotosHorizontalViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Kept by reference, so the page count is the size of the caller's list at the time the pager
     * asks.
     */
    private ArrayList<Photo> photos;

    public PhotosHorizontalViewPagerAdapter(FragmentManager fm, ArrayList<Photo> photos) {
        super(fm);
        this.photos = photos;
    }

    @Override
    public Fragment getItem(int position) {
        return PhotoViewFragment.newInstance(photos.get(position));
    }

    @Override
    public int getCount() {
        return photos.size();
    }
}
