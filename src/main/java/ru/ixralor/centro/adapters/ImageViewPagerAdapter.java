/*
 * Pages through image URLs, one ImageViewFragment per URL. The list constructor copies its
 * argument, and the single-URL constructor builds a one-page list.
 */
package ru.ixralor.centro.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

import ru.ixralor.centro.fragments.ImageViewFragment;

public class ImageViewPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<String> imageUrls;

	public ImageViewPagerAdapter(FragmentManager fm, ArrayList<String> imageUrls) {
		super(fm);
		this.imageUrls = new ArrayList<>(imageUrls);
	}

	public ImageViewPagerAdapter(FragmentManager fm, String imageUrl) {
		super(fm);
		// A lone URL becomes a one-element list, so getItem and getCount work the same way for
		// both constructors.
		imageUrls = new ArrayList<>();
		imageUrls.add(imageUrl);
	}

    @Override
    public Fragment getItem(int position) {
        return ImageViewFragment.newInstance(imageUrls.get(position));
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }
}
