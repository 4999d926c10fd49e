/*
 * Shows a grid of news items loaded by a background command and lets the user pull down to reload
 * them. onCreateView finds the views and onViewCreated wires the pull-to-refresh layout with this
 * fragment as its listener. onActivityCreated then builds the task state, list and adapter, adds
 * the click handler and starts the first load, so init must run before getNews and before onResume
 * touches state. Each load runs GetNewsCommand for the saved country id through a CommonAsyncTask
 * registered with state. GetNewsCallback refills the shared list and stops the indicator.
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
import ru.ixralor.centro.activities.NewsViewActivity;
import ru.ixralor.centro.adapters.NewsAdapter;
import ru.ixralor.centro.background.CommonAsyncTask;
import ru.ixralor.centro.background.CommonAsyncTaskCallbackWithErrors;
import ru.ixralor.centro.background.CommonAsyncTaskState;
import ru.ixralor.centro.command.Command;
import ru.ixralor.centro.command.CommandResult;
import ru.ixralor.centro.command.GetNewsCommand;
import ru.ixralor.centro.data.News;
import ru.ixralor.centro.utils.CacheUtils;
import ru.ixralor.centro.utils.FontUtil;
import ru.ixralor.centro.utils.InternetConnectionUtil;
import ru.ixralor.centro.utils.SharedPreferencesUtil;
import ru.ixralor.centro.views.CentroHeaderTransformer;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class NewsListFragment extends Fragment implements OnRefreshListener {

    private GridView gridView;
    private ArrayList<News> newsArray;
    private NewsAdapter adapter;
    private PullToRefreshLayout pullToRefreshLayout;
    private CommonAsyncTaskState state;
    private View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.fragment_news_title);

        View layout = inflater.inflate(R.layout.fragment_news_list, container, false);

        // Spacing is forced to zero in code, so any spacing set in the layout file is overridden.
        gridView = (GridView) layout.findViewById(R.id.look_list_grid_view);
        gridView.setHorizontalSpacing(0);
        gridView.setVerticalSpacing(0);

        pullToRefreshLayout = (PullToRefreshLayout) layout.findViewById(R.id.swipe_refresh_listview_container);

        emptyView = layout.findViewById(R.id.empty_view);
        TextView emptyViewText = (TextView) layout.findViewById(R.id.empty_view_text);
        // The empty view is only looked up here; it is attached to the grid later, in the
        // callback.
        emptyViewText.setTypeface(FontUtil.get(getActivity(), "Proxima-Nova-Regular.ttf"));

        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ActionBarPullToRefresh.from(getActivity())
                .options(Options.create()
                        .headerLayout(R.layout.default_header)
						.headerTransformer(new CentroHeaderTransformer())
                        .build())
                .allChildrenArePullable()
                .listener(this)
                .setup(pullToRefreshLayout);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
        initListeners();
        getNews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // state is paired with onPause's detach, so the task state is attached only while the
        // fragment is resumed.
        state.attach();
    }

    @Override
    public void onPause() {
        super.onPause();
        state.detach();
    }

    // Следим за изменением состояния pull-to-refresh
    @Override
    public void onRefreshStarted(View view) {
        // The connectivity check only shows a toast; the reload below runs whether or not a
        // connection exists.
        InternetConnectionUtil.checkInternetConnectionAndShowToast(getActivity());
        // Setting the flag first makes getNews show the spinner for a user-started refresh.
        CacheUtils.setNewsLoadNeed(true);
        getNews();
    }

    /**
     * Инициализация переменных
     */
    private void init() {
        state = new CommonAsyncTaskState();

        // This list is the one handed to NewsAdapter and to NewsViewActivity on click, so it must
        // be refilled in place and never replaced.
        newsArray = new ArrayList<>();

        adapter = new NewsAdapter(getActivity(), newsArray);
        gridView.setAdapter(adapter);
    }

    /**
     * Инициализация листенеров
     */
    private void initListeners() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The indicator is stopped before leaving, and position indexes newsArray directly
                // because the adapter was built on that list.
                setRefreshing(false);
                NewsViewActivity.start(getActivity(), position, newsArray);
            }
         });
    }

    /**
     * Получить список актуальных новостей
     */
    private void getNews() {
        // The spinner appears only when CacheUtils reports a load is needed, for example after a
        // pull-to-refresh; otherwise the load runs without it.
        setRefreshing(CacheUtils.isNewsLoadNeed());

        Command<ArrayList<News>> command = new GetNewsCommand(SharedPreferencesUtil.getCountryId(getActivity()));
        CommonAsyncTask<ArrayList<News>> task = new CommonAsyncTask<>(getActivity(), command);
        state.addTaskAndExecute(task, new GetNewsCallback());
    }

    /**
     * Включить/выключить pull-to-refresh индикатор
     * @param isRefreshing
     */
    private void setRefreshing(boolean isRefreshing) {
        // false ends the pull-to-refresh animation through setRefreshComplete, and true starts it
        // explicitly.
        if (!isRefreshing)
            pullToRefreshLayout.setRefreshComplete();
        else
            pullToRefreshLayout.setRefreshing(true);
    }

    /**
     * Обработчик загрузки новостей
     */
    private class GetNewsCallback extends CommonAsyncTaskCallbackWithErrors<ArrayList<News>> {

        @Override
        public void onErrorExecute(CommandResult<ArrayList<News>> result) {
            super.onErrorExecute(result);
            setRefreshing(false);
            // On failure the list is left as it was, and the placeholder shows only if the grid
            // holds nothing.
            gridView.setEmptyView(emptyView);
        }

        @Override
        public void onPostExecute(CommandResult<ArrayList<News>> result) {
            super.onPostExecute(result);

            // Clearing and refilling the same instance, rather than assigning a new list, keeps
            // the adapter and later clicks pointing at current data.
            newsArray.clear();
            newsArray.addAll(result.getData());

            adapter.notifyDataSetChanged();

            // The empty view is attached only after a load finishes or fails, so it does not flash
            // while the first request is still running.
            gridView.setEmptyView(emptyView);

            setRefreshing(false);
        }
    }
}
