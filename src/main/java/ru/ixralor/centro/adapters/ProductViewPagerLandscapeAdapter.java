/*
 * Pager adapter whose pages show one product's images while also handing each fragment the whole
 * product list and that product's index.
 */
package ru.ixralor.centro.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

import ru.ixralor.centro.data.Product;
import ru.ixralor.centro.fragments.ProductImageViewerFragment;

public class ProductViewPagerLandscapeAdapter extends ProductViewPagerAdapter {
    private ArrayList<Product> products;
    private int position;

    public ProductViewPagerLandscapeAdapter(FragmentManager fm, ArrayList<Product> products, int position) {
        super(fm, products.get(position).getImagesUrls(), products.get(position));
        this.products = products;
        this.position = position;
    }

    /**
     * With no URLs this adapter has zero pages, so getItem, which needs the product list, is not
     * reached.
     */
    public ProductViewPagerLandscapeAdapter(FragmentManager fm) {
        super(fm, null, null);
    }

    @Override
    public Fragment getItem(int position) {
        // The position argument picks the image, while this.position is the product index given to
        // the constructor.
        return ProductImageViewerFragment.
                newInstance(products, this.position, imageUrls.get(position), true);
    }
}
