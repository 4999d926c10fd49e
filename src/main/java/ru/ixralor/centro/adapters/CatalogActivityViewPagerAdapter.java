/*
 * Pages through a catalog's subcategories, with one ProductsGridFragment per subcategory built
 * from the catalog id and that subcategory. The page count and tab titles read the same list, so
 * their indices line up.
 */
package ru.ixralor.centro.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import ru.ixralor.centro.data.Catalog;
import ru.ixralor.centro.fragments.ProductsGridFragment;

public class CatalogActivityViewPagerAdapter extends FragmentStatePagerAdapter {

    private Catalog catalog;

    public CatalogActivityViewPagerAdapter(FragmentManager fm, Catalog catalog) {
        super(fm);
        this.catalog = catalog;
    }

    @Override
    public Fragment getItem(int position) {
        return ProductsGridFragment.newInstanceSubcategory(catalog.getId(), catalog.getSubcategories().get(position));
    }

    @Override
    public int getCount() {
        return catalog.getSubcategories().size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are upper-cased using the device's default locale.
        return catalog.getSubcategories().get(position).getTitle().toUpperCase();
    }
}
