/*
 * Shows collections of looks in a grid with pull-to-refresh and opens the image viewer for a
 * tapped look. onActivityCreated builds the lists, the adapter and the click listener, then starts
 * the first load. A pull marks the lookbook load as needed in CacheUtils and loads again. Each
 * result replaces both the looks list and a parallel list of their strings, so one grid position
 * indexes both. Requests go through a CommonAsyncTaskState that is attached in onResume and
 * detached in onPause.
 */
package ru.ixralor.centro.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.ixralor.centro.R;
import ru.ixralor.centro.activities.ImageViewActivity;
import ru.ixralor.centro.adapters.LooksAdapter;
import ru.ixralor.centro.background.CommonAsyncTask;
import ru.ixralor.centro.background.CommonAsyncTaskCallbackWithErrors;
import ru.ixralor.centro.background.CommonAsyncTaskState;
import ru.ixralor.centro.command.Command;
import ru.ixralor.centro.command.CommandResult;
import ru.ixralor.centro.command.GetCollectionsCommand;
import ru.ixralor.centro.data.Look;
import ru.ixralor.centro.utils.CacheUtils;
import ru.ixralor.centro.utils.FontUtil;
import ru.ixralor.centro.utils.InternetConnectionUtil;
import ru.ixralor.centro.utils.SharedPreferencesUtil;
import ru.ixralor.centro.views.CentroHeaderTransformer;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class LookListFragment extends Fragment implements OnRefreshListener {

    private GridView gridView;

    /**
     * Backs the adapter. It is cleared and refilled in place, so the adapter keeps working on the
     * same list.
     */
    private ArrayList<Look> looks;
    /**
     * Kept in the same order as looks: entry i is looks.get(i).toString(). The viewer receives
     * this list together with the tapped position.
     */
    private ArrayList<String> looksUrls;

    private LooksAdapter adapter;

    private CommonAsyncTaskState state;

    private PullToRefreshLayout pullToRefreshLayout;
    private View emptyView;

    public LookListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.collections_activity_title));
        View view = inflater.inflate(R.layout.fragment_look_list, container, false);
        gridView = (GridView) view.findViewById(R.id.look_list_grid_view);
        pullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.swipe_refresh_listview_container);
        emptyView = view.findViewById(R.id.empty_view);
        TextView emptyViewText = (TextView) view.findViewById(R.id.empty_view_text);
        // Only the font is set here; the text comes from the layout.
        emptyViewText.setTypeface(FontUtil.get(getActivity(), "Proxima-Nova-Regular.ttf"));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Wired once the view exists. This fragment is the listener, so a pull calls
        // onRefreshStarted.
        ActionBarPullToRefresh.from(getActivity())
                .options(Options.create().headerLayout(R.layout.default_header).headerTransformer(new CentroHeaderTransformer()).build()).allChildrenArePullable()
                .listener(this)
                .setup(pullToRefreshLayout);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: init creates the state, the lists and the adapter that initListeners and
        // getLooks rely on.
        init();
        initListeners();
        getLooks();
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
    public void onRefreshStarted(View view) {
        // The check only shows a toast; the reload runs either way.
        InternetConnectionUtil.checkInternetConnectionAndShowToast(getActivity());
        // Setting the flag first makes getLooks show the refresh indicator for this reload.
        CacheUtils.setLookbookLoadNeed(true);
        getLooks();
    }

    private void init() {
        state = new CommonAsyncTaskState();
        looks = new ArrayList<>();
        looksUrls = new ArrayList<>();
        adapter = new LooksAdapter(getActivity(), looks);
        gridView.setAdapter(adapter);
    }

    private void initListeners() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ends any visible refresh indicator before switching to the viewer.
                setRefreshing(false);
                ImageViewActivity.start(getActivity(), position, looksUrls);
            }
        });
    }

    private void getLooks() {
        // The indicator is shown only when CacheUtils reports a load is needed, for example after
        // a pull; otherwise the load runs without it.
        setRefreshing(CacheUtils.isLookbookLoadNeed());
        // Collections are fetched by the country id stored in shared preferences.
        Command<ArrayList<Look>> getCollectionsCommand = new GetCollectionsCommand(SharedPreferencesUtil.getCountryId(getActivity()));
        CommonAsyncTask<ArrayList<Look>> task = new CommonAsyncTask<>(getActivity(), getCollectionsCommand);
        state.addTaskAndExecute(task, new GetCollectionsCallback());
    }

    private class GetCollectionsCallback extends CommonAsyncTaskCallbackWithErrors<ArrayList<Look>> {
        @Override
        public void onErrorExecute(CommandResult<ArrayList<Look>> result) {
            super.onErrorExecute(result);
            // On error the previously loaded looks stay in the grid. The empty view is set only
            // once a result arrives, so it does not appear during the first load.
            gridView.setEmptyView(emptyView);
            setRefreshing(false);
        }

        @Override
        public void onPostExecute(CommandResult<ArrayList<Look>> result) {
            super.onPostExecute(result);
            // Both lists are cleared before refilling, which keeps them the same length and order
            // after a refresh.
            looks.clear();
            looksUrls.clear();
            for (Look l : result.getData()) {
                looks.add(l);
                looksUrls.add(l.toString());
            }
            adapter.notifyDataSetChanged();
            gridView.setEmptyView(emptyView);
            setRefreshing(false);
        }
    }

    /**
     * false completes the pull-to-refresh; true shows its indicator.
     */
    private void setRefreshing(boolean refreshing) {
        if (!refreshing) {
            pullToRefreshLayout.setRefreshComplete();
        } else {
            pullToRefreshLayout.setRefreshing(true);
        }
    }
}
