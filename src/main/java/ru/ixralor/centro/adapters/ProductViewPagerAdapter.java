/*
 * Supplies one image-viewer fragment for each image URL of a single product, so the pager shows
 * exactly as many pages as there are URLs.
 */
package ru.ixralor.centro.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import ru.ixralor.centro.data.Product;
import ru.ixralor.centro.fragments.ProductImageViewerFragment;

public class ProductViewPagerAdapter extends FragmentStatePagerAdapter {
    protected List<String> imageUrls;
    protected Product product;

    public ProductViewPagerAdapter(FragmentManager fm, ArrayList<String> productImagesUrls, Product product) {
        super(fm);
        imageUrls = productImagesUrls;
        this.product = product;
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        if (imageUrls == null)
            imageUrls = new ArrayList<String>();
    }

    @Override
    public Fragment getItem(int position) {
        return ProductImageViewerFragment.newInstance(product, imageUrls.get(position));
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

}
