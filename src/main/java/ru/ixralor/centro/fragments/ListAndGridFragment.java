/*
 * Base fragment with one AbsListView, so a subclass can use either a list or a grid, plus an empty
 * view and a pull-to-refresh container from the same layout. Item clicks are forwarded to
 * onListItemClick, which does nothing here and is left for subclasses to override. The adapter,
 * the empty view and the refresh listener are set by callers after onCreateView has found the
 * views.
 */
package ru.ixralor.centro.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import ru.ixralor.centro.R;
import ru.ixralor.centro.utils.FontUtil;
import ru.ixralor.centro.views.CentroHeaderTransformer;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ListAndGridFragment extends Fragment implements OnRefreshListener {

    private View emptyView;
    private TextView emptyViewText;
    private ListAdapter adapter;

    private AbsListView absListView;

    private PullToRefreshLayout refreshLayoutListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list_or_grid, container, false);
        absListView = (AbsListView) view.findViewById(R.id.abslistview);
        emptyViewText = (TextView) view.findViewById(R.id.empty_view_text);
        refreshLayoutListView = (PullToRefreshLayout) view.findViewById(R.id.swipe_refresh_listview_container);
        emptyView = view.findViewById(R.id.swipe_refresh_emptyview_container);
        // Registered once here. The field initializer has already run when onCreateView is called,
        // so the listener is not null.
        absListView.setOnItemClickListener(onItemClickListener);
        return view;
    }

    public AbsListView getAbsListView() {
        return absListView;
    }

    /**
     * The field is kept because getListAdapter returns it instead of asking the view. Calling this
     * before onCreateView fails, since absListView is still null then.
     */
    public void setListAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        absListView.setAdapter(adapter);
    }

    public ListAdapter getListAdapter() {
        return adapter;
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The cast holds because this listener is only set on absListView.
            onListItemClick((AbsListView) parent, view, position, id);
        }
    };

    public void onListItemClick(AbsListView l, View v, int position, long id) {

    }

    /**
     * Both arguments are resource ids: a string for the text and a drawable placed above it. The
     * empty view is attached only while the fragment has an activity.
     */
    public void setEmptyView(int title, int drawable) {
        emptyViewText.setCompoundDrawablesWithIntrinsicBounds(0, drawable, 0, 0);
        emptyViewText.setText(title);
        emptyViewText.setTypeface(FontUtil.get(getActivity(), "Proxima-Nova-Regular.ttf"));
        if (getActivity() != null) {
            getAbsListView().setEmptyView(emptyView);
        }
    }


    @Override
    public void onRefreshStarted(View view) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public void setRefreshing(boolean isRefreshing) {
        // false completes the current refresh; true shows the refreshing indicator.
        if (!isRefreshing) {
            refreshLayoutListView.setRefreshComplete();
        } else {
            refreshLayoutListView.setRefreshing(true);
        }
    }

    /**
     * The caller chooses which listener receives pulls; this fragment's own onRefreshStarted is
     * empty. This must run after onCreateView, since refreshLayoutListView is set there.
     */
    public void setSwipeRefreshListener(OnRefreshListener swipeRefreshListener) {
        ActionBarPullToRefresh.from(getActivity())
                .options(Options.create().headerLayout(R.layout.default_header).headerTransformer(new CentroHeaderTransformer()).build())
                .allChildrenArePullable()
                .listener(swipeRefreshListener)
                .setup(refreshLayoutListView);
    }
}
