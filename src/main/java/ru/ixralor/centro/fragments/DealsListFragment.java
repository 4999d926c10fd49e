/*
 * Lists deals for the city id saved in preferences and opens the deal viewer at the tapped
 * position, passing the whole list. The adapter is bound to the same list that the load callback
 * clears and refills, so a notify is enough to redraw. After a successful load, the geofence
 * service is started in ADD mode if the fragment still has an activity, the stores cache needs no
 * load, and the geofence refresh preference is set. The task state is attached in onResume but
 * detached only in onDestroy.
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
import ru.ixralor.centro.activities.DealViewActivity;
import ru.ixralor.centro.adapters.DealsAdapter;
import ru.ixralor.centro.background.CommonAsyncTask;
import ru.ixralor.centro.background.CommonAsyncTaskCallbackWithErrors;
import ru.ixralor.centro.background.CommonAsyncTaskState;
import ru.ixralor.centro.command.Command;
import ru.ixralor.centro.command.CommandResult;
import ru.ixralor.centro.command.GetDealsCommand;
import ru.ixralor.centro.data.Deal;
import ru.ixralor.centro.services.GeofenceService;
import ru.ixralor.centro.utils.CacheUtils;
import ru.ixralor.centro.utils.InternetConnectionUtil;
import ru.ixralor.centro.utils.SharedPreferencesUtil;

public class DealsListFragment extends ListAndGridFragment {

	private DealsAdapter adapter;
	private ArrayList<Deal> deals;
	private CommonAsyncTaskState state;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.activity_deal_title));
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setSwipeRefreshListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		state = new CommonAsyncTaskState();
		deals = new ArrayList<Deal>();
		adapter = new DealsAdapter(getActivity(), deals);
		setListAdapter(adapter);

		// The city id is read from preferences on each load, so a refresh picks up a changed city.
		getDeals(SharedPreferencesUtil.getCityId(getActivity()));
	}

	@Override
	public void onResume() {
		super.onResume();
		state.attach();
	}

	@Override
	public void onListItemClick(AbsListView l, View v, int position, long id) {
		setRefreshing(false);
		// The position lines up with deals because the adapter shows this list in the same order.
		DealViewActivity.start(getActivity(), position, deals);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		state.detach();
	}

	@Override
	public void onRefreshStarted(final View view) {
		InternetConnectionUtil.checkInternetConnectionAndShowToast(getActivity());
		// The flag is set before getDeals so that it switches the refresh indicator on.
		CacheUtils.setDealsLoadNeed(true);
		getDeals(SharedPreferencesUtil.getCityId(getActivity()));
	}

	private void getDeals(int cityId) {
		setRefreshing(CacheUtils.isDealsLoadNeed());
		// The command takes the city id as a string, e.g. 12 becomes "12".
		Command<ArrayList<Deal>> command = new GetDealsCommand(String.valueOf(cityId));
		CommonAsyncTask<ArrayList<Deal>> task = new CommonAsyncTask<ArrayList<Deal>>(getActivity(), command);
		state.addTaskAndExecute(task, new GetDealsCallback());
	}

	private class GetDealsCallback extends CommonAsyncTaskCallbackWithErrors<ArrayList<Deal>> {
		@Override
		public void onErrorExecute(CommandResult<ArrayList<Deal>> result) {
			super.onErrorExecute(result);
			setRefreshing(false);
			// Deals from an earlier load stay in the list under the empty view.
			setEmptyView(R.string.deal_empty_text, R.drawable.empty_view_logo);
		}

		@Override
		public void onPostExecute(CommandResult<ArrayList<Deal>> result) {
			super.onPostExecute(result);
			deals.clear();
			deals.addAll(result.getData());
			adapter.notifyDataSetChanged();
			setEmptyView(R.string.deal_empty_text, R.drawable.empty_view_logo);
			setRefreshing(false);

			// getActivity() is null once the fragment is detached, so it is checked first. If
			// stores still need loading, or the preference is off, no geofences are added.
			if (getActivity() != null && !CacheUtils.isStoresLoadNeed()
					&& SharedPreferencesUtil.getRefreshGeofences(getActivity())) {
				GeofenceService.start(getActivity(), GeofenceService.Action.ADD);
			}

		}
	}
}
