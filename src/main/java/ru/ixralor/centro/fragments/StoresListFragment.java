/*
 * Shows the parent's stores as a list: on resume and on each refresh it copies the parent's stores
 * list into its own, sorts it and hands it to a StoreAdapter. Tapping a row asks the parent to
 * switch to the map and fly to that store, passing the row position. Search text goes to the
 * adapter's filter, and a filter that arrives before the view exists builds the adapter early so
 * onCreateView keeps it. The parent is read through getParentFragment, so it works the same after
 * the system recreates the page.
 */
package ru.ixralor.centro.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

import ru.ixralor.centro.R;
import ru.ixralor.centro.adapters.StoreAdapter;
import ru.ixralor.centro.data.Store;
import ru.ixralor.centro.interfaces.FilterableFragment;
import ru.ixralor.centro.interfaces.RefreshableFragment;
import ru.ixralor.centro.utils.FontUtil;

public class StoresListFragment extends ListFragment implements RefreshableFragment, FilterableFragment {
    /**
     * Set by newInstance; this class itself reaches the parent through getParentFragment.
     */
    public WeakReference<StoresFragment> parentFragment;
    /**
     * Own copy handed to the adapter; refresh clears and refills this same object.
     */
    private ArrayList<Store> stores = new ArrayList<Store>();
    private StoreAdapter adapter;
    private TextView emptyText;
    private View emptyView;
    /**
     * refresh does nothing unless this is true; onResume then refreshes on its own.
     */
    private boolean isResume;

    public static StoresListFragment newInstance(StoresFragment parentFragment){
        StoresListFragment result = new StoresListFragment();
        result.parentFragment = new WeakReference<StoresFragment>(parentFragment);
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stores_list, container, false);

        // An adapter that filter built before the view existed is kept, with its filter.
        if (adapter == null)
            adapter = new StoreAdapter(getActivity(), stores);
        setListAdapter(adapter);

        emptyView = view.findViewById(R.id.store_list_empty_view_container);
        emptyText = (TextView)emptyView.findViewById(R.id.store_list_empty_view_text);
        emptyText.setTypeface(FontUtil.get(getActivity(), "Proxima-Nova-Regular.ttf"));

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getListView().setDividerHeight(0);
        getListView().setDivider(null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initListeners();
        getListView().setBackgroundColor(getResources().getColor(android.R.color.white));
    }

    @Override
    public void onResume() {
        super.onResume();
        isResume = true;

        // Pulls the current data every time the page becomes visible.
        if(getParentFragment() != null)
            ((StoresFragment)getParentFragment()).refresh(StoresFragment.LIST_FRAGMENT_ID);
    }

    @Override
    public void onPause() {
        super.onPause();
        isResume = false;
    }

    private void initListeners(){
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(getParentFragment() != null) {
                    ((StoresFragment) getParentFragment())
                            .targetOnStore(stores.get(position), position);
                }
            }
        });
    }

    @Override
    public void refresh() {
        if(getParentFragment() != null && isResume()) {

            // Copies rather than shares, so clearing the parent's list in its callback does not
            // empty this page's adapter.
            stores.clear();
            stores.addAll(((StoresFragment) getParentFragment()).stores);
            // Sorted again with the same ordering the parent uses, so this list and the parent's
            // agree.
            Collections.sort(stores);
            // Gives the adapter fresh data to filter against, not only to display.
            adapter.setOriginalData(stores);
            adapter.notifyDataSetChanged();

            // The empty message is attached only in product mode; an empty city list shows no
            // message.
            if(stores.size() == 0) {
                if (((StoresFragment) getParentFragment()).getArguments() != null
                        && ((StoresFragment) getParentFragment()).getArguments().containsKey(StoresFragment.EXTRA_PRODUCT_DATA))
                    getListView().setEmptyView(emptyView);
            }
        }
    }

    @Override
    public void filter(String constraint) {
        // A filter can arrive before onCreateView; the adapter made here carries the filter and is
        // reused there.
        if (adapter == null) {
            if (getActivity() != null) {
                adapter = new StoreAdapter(getActivity(), stores);
                adapter.getFilter().filter(constraint);
            }
        } else {
            adapter.getFilter().filter(constraint);
        }
    }

    private boolean isResume(){
        return this.isResume;
    }
}
