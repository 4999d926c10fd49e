/*
 * Grid adapter for a two-pane layout: tapping a product marks it selected in the grid and shows
 * its images in a ProductViewPager instead of opening a new screen. The selection is held in
 * currentSelectedProduct and mirrored by each product's selected flag, which the base class reads
 * to show the selection frame. The first product is selected automatically when a product row is
 * drawn with nothing selected.
 */
package ru.ixralor.centro.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import ru.ixralor.centro.data.Deal;
import ru.ixralor.centro.data.Product;
import ru.ixralor.centro.views.ProductViewPager;

public class ProductGridLandscapeAdapter extends ProductGridAdapter {
    private Product currentSelectedProduct = null;
    private ProductViewPager viewPager;
    private FragmentManager fm;

    public ProductGridLandscapeAdapter(Context context, FragmentManager fm, Fragment fragment, ProductViewPager viewPager, ArrayList<Product> products, ArrayList<Deal> deals) {
        super(context, fragment, products, deals);
        this.viewPager = viewPager;
        this.fm = fm;
    }

    @Override
    protected OnProductClickListener getProductClickListener(Product product) {
        return new OnProductLandscapeClickListener(product);
    }

    @Override
    protected View getProductsView(int position, View convertView, ViewGroup parent) {
        if (currentSelectedProduct == null
                && products != null
                && products.size() > 0) {
            selectProduct(products.get(0));
        }
        return super.getProductsView(position, convertView, parent);
    }

    /**
     * Does nothing when the product equals the current one. Otherwise it builds a pager adapter
     * over that product's images, moves the selected flag from the old product to the new one, and
     * records the new one.
     */
    private void selectProduct(Product product) {
        if (!product.equals(currentSelectedProduct)) {
            ProductViewPagerLandscapeAdapter adapter = new ProductViewPagerLandscapeAdapter(fm, products, products.indexOf(product));
            viewPager.setAdapter(adapter);
            if (currentSelectedProduct != null) {
                currentSelectedProduct.setSelected(false);
            }
            product.setSelected(true);
            currentSelectedProduct = product;
        }
    }

    /**
     * Passes the current product when the list still contains it and the first product otherwise;
     * selectProduct acts only if the product it gets differs from the current one. A null or empty
     * list leaves the selection as it is.
     */
    public void resumeSelecting() {
        if (products != null && products.size() > 0) {
            if (currentSelectedProduct == null || !products.contains(currentSelectedProduct)) {
                selectProduct(products.get(0));
            } else {
                selectProduct(products.get(products.indexOf(currentSelectedProduct)));
            }
        }
    }


    public class OnProductLandscapeClickListener extends OnProductClickListener {
        public OnProductLandscapeClickListener(Product product) {
            super(product);
        }

        @Override
        public void onClick(View view) {
            // Ignores canClickOnItems and redraws the grid so the selection frame moves at once.
            selectProduct(product);
            notifyDataSetChanged();
        }
    }
}
