/*
 * Pages through a copy of the given deals, with one DealViewFragment per deal; each deal is stored
 * as a serializable argument under EXTRA_DEAL_DATA.
 */
package ru.ixralor.centro.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

import ru.ixralor.centro.data.Deal;
import ru.ixralor.centro.fragments.DealViewFragment;

public class DealsPagerAdapter extends FragmentPagerAdapter {
	private ArrayList<Deal> deals;

	public DealsPagerAdapter(FragmentManager fragmentManager, ArrayList<Deal> deals) {
		super(fragmentManager);
		// Because the list is copied, later changes to the caller's list do not change the pages
		// or the page count.
		this.deals = new ArrayList<>(deals);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = new DealViewFragment();
		Bundle args = new Bundle();
		// With an empty list the fragment gets no arguments, and getCount then reports 0.
		if (deals.size() > 0) {
			args.putSerializable("EXTRA_DEAL_DATA", deals.get(position));
			fragment.setArguments(args);
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return deals.size();
	}
}
