/*
 * Shows the catalogs for the city id stored in shared preferences and opens the tapped one in its
 * own screen. onActivityCreated builds the task state, an empty list and an adapter bound to that
 * same list, then starts the first load. The callback refills the list in place and notifies the
 * adapter. Pull-to-refresh marks the catalogs cache as needing a load before requesting again. The
 * task state is attached in onResume and detached in onPause.
 */
package ru.ixralor.centro.fragments;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.util.ArrayList;

import ru.ixralor.centro.R;
import ru.ixralor.centro.activities.CatalogActivity;
import ru.ixralor.centro.adapters.CatalogAdapter;
import ru.ixralor.centro.background.CommonAsyncTask;
import ru.ixralor.centro.background.CommonAsyncTaskCallbackWithErrors;
import ru.ixralor.centro.background.CommonAsyncTaskState;
import ru.ixralor.centro.command.Command;
import ru.ixralor.centro.command.CommandResult;
import ru.ixralor.centro.command.GetCatalogsCommand;
import ru.ixralor.centro.data.Catalog;
import ru.ixralor.centro.utils.CacheUtils;
import ru.ixralor.centro.utils.InternetConnectionUtil;
import ru.ixralor.centro.utils.SharedPreferencesUtil;

public class CatalogsFragment extends ListAndGridFragment {

	private ArrayList<Catalog> catalogs;
	private CatalogAdapter adapter;
	private CommonAsyncTaskState state;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.activity_catalog_title));
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Registers this fragment so that a pull gesture reaches onRefreshStarted.
		setSwipeRefreshListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Created here because onActivityCreated runs before onResume, so state is non-null when
		// attach is called.
		state = new CommonAsyncTaskState();
		catalogs = new ArrayList<Catalog>();
		// The adapter holds this exact list instance, so the callback must mutate it in place
		// rather than replace it.
		adapter = new CatalogAdapter(getActivity(), catalogs);
		setListAdapter(adapter);

		getCatalogs();
	}

	@Override
	public void onResume() {
		super.onResume();
		state.attach();
	}

	@Override
	public void onPause() {
		super.onPause();
		state.detach();
	}

	@Override
	public void onRefreshStarted(final View view) {
		InternetConnectionUtil.checkInternetConnectionAndShowToast(getActivity());
		// The connectivity result is not used, so the load is attempted either way. The flag is
		// set first so getCatalogs turns the refresh indicator on.
		CacheUtils.setCatalogsLoadNeed(true);
		getCatalogs();
	}

	@Override
	public void onListItemClick(AbsListView l, View v, int position, long id) {
		setRefreshing(false);
		// position indexes catalogs directly because the adapter displays the same list in the
		// same order.
		CatalogActivity.startWithExtra(getActivity(), catalogs.get(position));
	}

	private void getCatalogs() {
		// The indicator is shown only when the cache flag asks for a load; with the flag false, it
		// is switched off instead.
		setRefreshing(CacheUtils.isCatalogsLoadNeed());
		Command<ArrayList<Catalog>> command = new GetCatalogsCommand(getActivity(), SharedPreferencesUtil.getCityId(
				getActivity()));
		CommonAsyncTask<ArrayList<Catalog>> task = new CommonAsyncTask<ArrayList<Catalog>>(getActivity(), command);
		state.addTaskAndExecute(task, new GetCatalogsCallback());
	}

	/**
	 * Inner class so it can reach the fragment's list, adapter and view helpers.
	 */
	private class GetCatalogsCallback extends CommonAsyncTaskCallbackWithErrors<ArrayList<Catalog>> {
		@Override
		public void onErrorExecute(CommandResult<ArrayList<Catalog>> result) {
			super.onErrorExecute(result);
			// The list is left as it was, so catalogs from an earlier load stay visible under the
			// empty view.
			setRefreshing(false);
			setEmptyView(R.string.catalog_empty_text, R.drawable.empty_view_shoe_icon);
		}

		@Override
		public void onPostExecute(CommandResult<ArrayList<Catalog>> result) {
			super.onPostExecute(result);
			// Clear followed by addAll swaps the contents; an empty result leaves an empty list,
			// and the empty view is then shown.
			catalogs.clear();
			catalogs.addAll(result.getData());
			adapter.notifyDataSetChanged();
			setEmptyView(R.string.catalog_empty_text, R.drawable.empty_view_shoe_icon);
			setRefreshing(false);
		}
	}

}
