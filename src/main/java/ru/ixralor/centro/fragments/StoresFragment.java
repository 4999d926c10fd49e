/*
 * Hosts a two-page pager with a store map and a store list, loads the stores for the saved city
 * (or only those carrying a given product) through an async command, and feeds the result to both
 * pages. GetStoresCallback fills the shared public stores list in place, sets each store's
 * distance from the last known location, sorts it and asks both pages to refresh; the pages read
 * that list themselves. The action-bar search field filters both pages as the user types, and
 * collapsing it clears the filter. onCreate must create the task state before onActivityCreated
 * can start a load, and the progress bar must already be inflated by then.
 */
package ru.ixralor.centro.fragments;

import android.app.SearchManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Collections;

import ru.ixralor.centro.R;
import ru.ixralor.centro.activities.MainActivity;
import ru.ixralor.centro.adapters.StoresPagerAdapter;
import ru.ixralor.centro.background.CommonAsyncTask;
import ru.ixralor.centro.background.CommonAsyncTaskCallbackWithErrors;
import ru.ixralor.centro.background.CommonAsyncTaskState;
import ru.ixralor.centro.command.Command;
import ru.ixralor.centro.command.CommandResult;
import ru.ixralor.centro.command.GetStoresCommand;
import ru.ixralor.centro.data.Product;
import ru.ixralor.centro.data.Store;
import ru.ixralor.centro.interfaces.RefreshableFragment;
import ru.ixralor.centro.services.GeofenceService;
import ru.ixralor.centro.utils.CacheUtils;
import ru.ixralor.centro.utils.FontUtil;
import ru.ixralor.centro.utils.ScreenOrientationUtil;
import ru.ixralor.centro.utils.SharedPreferencesUtil;
import ru.ixralor.centro.views.SupportViewPager;

public class StoresFragment extends Fragment {
    public static final String EXTRA_PRODUCT_DATA = "EXTRA_PRODUCT_DATA";
    private static final String EXTRA_SAVED_STORES = "EXTRA_SAVED_STORES";
    private static final int MAP_FRAGMENT_ID = 0;
    /**
     * Package-visible so StoresListFragment can pass it to refresh; both ids serve as pager
     * positions and as adapter item indexes.
     */
    static final int LIST_FRAGMENT_ID = 1;

    private SupportViewPager viewPager;
    private TabPageIndicator pageIndicator;
    private StoresPagerAdapter storesPagerAdapter;
    /**
     * Shared with both child pages, which read it on refresh and filter; the callback clears and
     * refills it rather than replacing it.
     */
    public ArrayList<Store> stores;
    private Product product;
    /**
     * Page shown first: the map by default, the list when a product is passed in the arguments.
     */
    private int currentItem = MAP_FRAGMENT_ID;
    private MenuItem searchItem;
    private MenuItem changePageMenuItem = null;
    /**
     * Runs the store-loading tasks; created in onCreate so it exists before onActivityCreated
     * calls getStores.
     */
    private CommonAsyncTaskState state;
    private View progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenOrientationUtil.setScreenOrientation(getActivity());

        state = new CommonAsyncTaskState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((ActionBarActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.activity_stores_label));
        View view = inflater.inflate(R.layout.fragment_map_stores, container, false);
        progressBar = view.findViewById(R.id.progress_bar);
        // Product mode: the list opens first and the load asks only for this product's stores.
        if(getArguments() != null && getArguments().containsKey(EXTRA_PRODUCT_DATA)){
            product = (Product)getArguments().getSerializable(EXTRA_PRODUCT_DATA);
            currentItem = LIST_FRAGMENT_ID;
        }
        viewPager = (SupportViewPager)view.findViewById(R.id.stores_pager);
        pageIndicator = (TabPageIndicator)view.findViewById(R.id.stores_pager_indicator);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        // Loads only when nothing is held yet, so a new view over an instance that already has
        // stores reuses them; an empty result also means a fresh load next time.
        if(stores == null || stores.size() <= 0){
            stores = new ArrayList<Store>();

            if(product != null)
                getStores(SharedPreferencesUtil.getCityId(getActivity()), this.product.getId());
            else
                getStores(SharedPreferencesUtil.getCityId(getActivity()));
        }

        // Made with each view: a retained instance gets a new child fragment manager when its
        // activity is recreated. Pages still held by the manager are found again by the adapter.
        storesPagerAdapter = new StoresPagerAdapter(getChildFragmentManager(), this, getResources());

        // On tablets the tab strip is hidden, and only here is the page listener attached that
        // keeps the change-page icon in step with the pager.
        if(getResources().getBoolean(R.bool.is_tablet)) {
            pageIndicator.setVisibility(View.GONE);
            pageIndicator.setOnPageChangeListener(changePageListener);
        }

        viewPager.setAdapter(storesPagerAdapter);
        pageIndicator.setTypeface(FontUtil.get(getActivity(), "Proxima-Nova-Regular.ttf"));
        pageIndicator.setViewPager(viewPager);
        // Pager and indicator both move to the start page, so product mode opens on the list.
        viewPager.setCurrentItem(currentItem);
        pageIndicator.setCurrentItem(currentItem);
    }

    @Override
    public void onPause() {
        // Collapsing here runs the collapse listener, which clears the filter and unlocks the
        // drawer locked on expand.
        collapseSearchView();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(EXTRA_SAVED_STORES, stores);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
//        disable menu items, when navigation drawer is open
        if(getActivity() instanceof MainActivity)
            hideMenuItems(menu, !((MainActivity) getActivity()).navigationDrawerFragment.isDrawerOpen());

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.stores, menu);
        changePageMenuItem = menu.findItem(R.id.action_change_page);
        // The menu can be built after the pager has already moved, so the icon is set from the
        // pager's actual page.
        setChangePageMenuIcon(viewPager.getCurrentItem());

//        search components
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchItem = menu.findItem(R.id.cashmachines_action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        // Without an action view there is no search field and no filtering.
        if (null != searchView) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            searchView.setIconifiedByDefault(false);
            searchView.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

            setSearchView(searchView);

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false lets the SearchView run its default submit action; filtering
                    // already happened on each change.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    // Every keystroke filters both pages at once.
                    filter(query);
                    return false;
                }
            });

            MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    // An empty constraint brings back every marker and list row.
                    filter("");

                    if(getActivity() instanceof MainActivity)
                        ((MainActivity)getActivity()).navigationDrawerFragment.setLocked(false);

                    // Returning true lets the collapse go ahead; expand below likewise.
                    return true;
                }

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    if(getActivity() instanceof MainActivity)
                        ((MainActivity)getActivity()).navigationDrawerFragment.setLocked(true);

                    return true;
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()){
            case R.id.action_change_page:
                result = true;
                // Works because the two page ids are 0 and 1: page 0 becomes 1 and page 1 becomes
                // 0.
                viewPager.setCurrentItem(viewPager.getCurrentItem() ^ 1); // ^ - инвертирование единицы и нуля
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Attached only on tablets (see onActivityCreated); updates the change-page icon whenever a
     * page is selected.
     */
    ViewPager.OnPageChangeListener changePageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            setChangePageMenuIcon(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private void setSearchView(SearchView searchView){
        // Restyles parts of the support SearchView found by their internal ids: white hint, custom
        // search icons and a custom field background.
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete)searchView.findViewById(R.id.search_src_text);
        searchAutoComplete.setHintTextColor(getResources().getColor(android.R.color.white));

        ImageView searchViewButton = (ImageView)searchView.findViewById(R.id.search_button);
        searchViewButton.setImageResource(R.drawable.search);

        ImageView searchViewMagIcon = (ImageView)searchView.findViewById(R.id.search_mag_icon);
        searchViewMagIcon.setImageResource(R.drawable.search);

        View searchPlate = searchView.findViewById(R.id.search_plate);
        searchPlate.setBackgroundResource(R.drawable.activity_stores_find_text_background);
    }

    /**
     * The icon offers the other page: on the map it shows the list icon and title, on the list the
     * map ones; any other position leaves the item as it is.
     */
    private void setChangePageMenuIcon(int currentPage){
        if(changePageMenuItem != null) {
            switch (currentPage) {
                case MAP_FRAGMENT_ID:
                    changePageMenuItem.setIcon(R.drawable.shops_list);
                    changePageMenuItem.setTitle(R.string.activity_stores_action_change_page_list_title);
                    break;
                case LIST_FRAGMENT_ID:
                    changePageMenuItem.setIcon(R.drawable.shops_map);
                    changePageMenuItem.setTitle(R.string.activity_stores_action_change_page_map_title);
                    break;
            }
        }
    }

    /**
     * Sets every item to the given visibility, so passing true shows them all.
     */
    private void hideMenuItems(Menu menu, boolean isVisible){
        for(int i = 0; i < menu.size(); i++){
            menu.getItem(i).setVisible(isVisible);
        }
    }

    /**
     * City-only load; the id is sent as a string, and the result goes to GetStoresCallback.
     */
    private void getStores(int cityId){
        showProgress(true);
        Command<ArrayList<Store>> command = new GetStoresCommand(String.valueOf(cityId));
        CommonAsyncTask<ArrayList<Store>> task = new CommonAsyncTask<ArrayList<Store>>(getActivity(), command);
        state.addTaskAndExecute(task, new GetStoresCallback());
    }

    /**
     * Same load limited to one product; both ids are sent as strings.
     */
    private void getStores(int cityId, long productId){
        showProgress(true);
        Command<ArrayList<Store>> command = new GetStoresCommand(String.valueOf(cityId), String.valueOf(productId));
        CommonAsyncTask<ArrayList<Store>> task = new CommonAsyncTask<ArrayList<Store>>(getActivity(), command);
        state.addTaskAndExecute(task, new GetStoresCallback());
    }

    private void showProgress(boolean inProgress){
        progressBar.setVisibility(inProgress ? View.VISIBLE : View.GONE);
    }

    /**
     * Tries the last known fix from the "fused" provider, then GPS, then network; with no fix it
     * returns a bare Location whose provider is "fake", which callers test by name. It never
     * returns null.
     */
    public Location getMyLocation(){
        Location result = null;

        if(getActivity() != null) {
            LocationManager locManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            result = locManager.getLastKnownLocation("fused");

            if (result == null) {
                result = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                if (result == null)
                    result = locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        }

        return result != null ? result : new Location("fake");
    }

    /**
     * Switches to the map with a smooth scroll, then flies to the store; newPosition is used as
     * the index of that store's marker.
     */
    public void targetOnStore(Store store, int newPosition) {
        viewPager.setCurrentItem(MAP_FRAGMENT_ID, true);
        ((StoresMapFragment)storesPagerAdapter.getItem(MAP_FRAGMENT_ID)).animateCamera(store, newPosition);
    }

    /**
     * The casts rely on page MAP_FRAGMENT_ID being the map and LIST_FRAGMENT_ID the list.
     */
    public void filter(String constraint){
        ((StoresMapFragment)storesPagerAdapter.getItem(MAP_FRAGMENT_ID)).filter(constraint);
        ((StoresListFragment)storesPagerAdapter.getItem(LIST_FRAGMENT_ID)).filter(constraint);
    }

    public void refresh(int fragmentId){
        ((RefreshableFragment)storesPagerAdapter.getItem(fragmentId)).refresh();
    }

    private void collapseSearchView() {
        if(searchItem != null && MenuItemCompat.isActionViewExpanded(searchItem))
            MenuItemCompat.collapseActionView(searchItem);
    }

    /**
     * On error only the spinner is hidden; the stores list and the pages keep what they had.
     */
    private class GetStoresCallback extends CommonAsyncTaskCallbackWithErrors<ArrayList<Store>>{
        @Override
        public void onErrorExecute(CommandResult<ArrayList<Store>> result) {
            super.onErrorExecute(result);
            showProgress(false);
        }

        @Override
        public void onPostExecute(CommandResult<ArrayList<Store>> result) {
            super.onPostExecute(result);
            // Cleared in place so the list object the pages already refer to stays the same.
            stores.clear();

            Location myLocation = getMyLocation();
            for(Store store : result.getData()){
                // With no real fix the distance is set to -1 instead of measuring from the
                // placeholder location.
                if(myLocation.getProvider().equalsIgnoreCase("fake"))
                    store.setDistance(-1f);
                else
                    store.setDistance(myLocation.distanceTo(store.getLocation()));
                stores.add(store);
            }
            // Nearest first, the order of the list page, so that a list position is also the
            // index of that store's marker on the map.
            Collections.sort(stores);

            // The task can finish after the fragment is detached, and geofences need an activity.
            // A product's stores are only some of the city's, so they are not registered.
            if(getActivity() != null && product == null) {
                // Geofences are started only when no deals load is pending and the saved refresh
                // flag is set.
                if(!CacheUtils.isDealsLoadNeed()) {
                    if (SharedPreferencesUtil.getRefreshGeofences(getActivity()))
                        GeofenceService.start(getActivity(), GeofenceService.Action.ADD, stores);
                }
            }

            // Each page ignores this unless it is resumed (the map also needs its map ready); a
            // skipped page pulls the data itself on its next onResume.
            refresh(MAP_FRAGMENT_ID);
            refresh(LIST_FRAGMENT_ID);
            // Hidden last, after both pages have been told to redraw.
            showProgress(false);
        }
    }
}
