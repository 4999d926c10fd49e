/*
 * Pager adapter that builds a ProductViewFragment for each product in the list it was given.
 */
package ru.ixralor.centro.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

import ru.ixralor.centro.data.Product;
import ru.ixralor.centro.fragments.ProductViewFragment;

/**
 * One page per product. A FragmentPagerAdapter, because ProductViewActivity finds the current page
 * by the "android:switcher:" tag only this adapter gives.
 */
public class ProductHorizontalViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Kept by reference and may be null.
     */
    private ArrayList<Product> products;

    /**
     * A null list gives no pages.
     */
    public ProductHorizontalViewPagerAdapter(FragmentManager fm, ArrayList<Product> products) {
        super(fm);
        this.products = products;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when the fragment manager has no fragment under
        // that page's tag, so a product page is built once and then reused.
        return ProductViewFragment.newInstance(products.get(position));
    }

    @Override
    public int getCount() {
        return products == null ? 0 : products.size();
    }
}
