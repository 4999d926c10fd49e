package ru.ixralor.centro.adapters;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

import ru.ixralor.centro.R;
import ru.ixralor.centro.fragments.StoresFragment;
import ru.ixralor.centro.fragments.StoresListFragment;
import ru.ixralor.centro.fragments.StoresMapFragment;

/**
 * Two fixed pages: the map at 0 and the list at 1. Titles and fragments must stay in the same
 * order.
 */
public class StoresPagerAdapter extends FragmentPagerAdapter {

    /**
     * This must equal the number of fragments added in the constructor, or getItem goes out of
     * range.
     */
    private final static int PAGES_COUNT = 2;
    private ArrayList<Fragment> fragments;
    private String[] titles;

    public StoresPagerAdapter(FragmentManager fm, StoresFragment parentFragment, Resources resources) {
        super(fm);

        titles = new String[] {
                resources.getString(R.string.activity_stores_map_label),
                resources.getString(R.string.activity_stores_list_label)
        };

        fragments = new ArrayList<Fragment>();

        // Each fragment is created once here and passed the parent fragment, and getItem hands
        // back these same instances, or those that instantiateItem found restored.
        fragments.add(StoresMapFragment.newInstance(parentFragment));
        fragments.add(StoresListFragment.newInstance(parentFragment));
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A page the system brought back is shown instead of the one made here, so it takes its
        // place for getItem.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.set(position, fragment);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        return PAGES_COUNT;
    }
}
