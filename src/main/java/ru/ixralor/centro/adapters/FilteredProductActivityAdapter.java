/*
 * Pager with a single page: a FilteredProductFragment built from the current filter and titled
 * with the filter_page_adapter_title string. The filter can be replaced through setFilter, and any
 * page that getItem builds afterwards uses the new filter.
 */
package ru.ixralor.centro.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import ru.ixralor.centro.R;
import ru.ixralor.centro.data.Filter;
import ru.ixralor.centro.fragments.FilteredProductFragment;

public class FilteredProductActivityAdapter extends FragmentStatePagerAdapter {

    private Filter filter;
    private Context context;
    private static final int COUNT = 1;

    public FilteredProductActivityAdapter(FragmentManager fm, Context context, Filter filter) {
        super(fm);
        this.context = context;
        setFilter(filter);
    }

    @Override
    public Fragment getItem(int position) {
        return FilteredProductFragment.newInstance(getFilter());
    }

    @Override
    public int getCount() {
        return COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(R.string.filter_page_adapter_title);
    }

    public Filter getFilter() {
        return filter;
    }

    public void setFilter(Filter filter) {
        // Only the field changes here; no pager refresh is triggered.
        this.filter = filter;
    }
}
