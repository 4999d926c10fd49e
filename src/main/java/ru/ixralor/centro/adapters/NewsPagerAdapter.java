/*
 * Pages through a copy of the given news items, with one NewsViewFragment per item. Each item is
 * passed as a serializable argument under the key EXTRA_DEAL_DATA, the same key DealsPagerAdapter
 * uses.
 */
package ru.ixralor.centro.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

import ru.ixralor.centro.data.News;
import ru.ixralor.centro.fragments.NewsViewFragment;

public class NewsPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<News> newsArray;

    public NewsPagerAdapter(FragmentManager fragmentManager, ArrayList<News> newsArray) {
        super(fragmentManager);
        this.newsArray = new ArrayList<>(newsArray);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new NewsViewFragment();
        Bundle args = new Bundle();
        // An empty list leaves the fragment without arguments, and getCount then reports no pages.
        if (newsArray.size() > 0) {
            args.putSerializable("EXTRA_DEAL_DATA", newsArray.get(position));
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return newsArray.size();
    }
}
