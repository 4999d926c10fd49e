/*
 * Owns the drawer's list and the ActionBarDrawerToggle, and reports the chosen section to the host
 * through NavigationDrawerCallbacks. onCreate sets the position from saved state or the launching
 * intent, and selectItem pushes it to the host at once, before the list or drawer exist.
 * onCreateView later marks the same row. setUp, which the activity must call after its layout is
 * set, wires the drawer and the action bar. When the reviews row is left out, the rows after
 * collections shift by one, and onCreate and getSectionTitles both use isNoReviews to stay in step
 * with MainActivity.
 */
package ru.ixralor.centro.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.ixralor.centro.R;
import ru.ixralor.centro.activities.MainActivity;
import ru.ixralor.centro.utils.FontUtil;

/**
 * The drawer of MainActivity: a list of its sections. A selection closes the drawer and is passed
 * to the activity through NavigationDrawerCallbacks.
 */
public class NavigationDrawerFragment extends Fragment {

    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * Implemented by the hosting activity.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    private NavigationDrawerCallbacks callbacks;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private ListView drawerListView;
    private View fragmentContainerView;
    /**
     * Index in the visible list, so with the reviews row hidden settings is 7, not 8.
     */
    private int currentSelectedPosition = 0;

    public NavigationDrawerFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement the
        // callbacks.
        callbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a selection after detach does not reach the old activity; selectItem checks
        // for null.
        callbacks = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved position wins; otherwise the one MainActivity.start(Context, int) passed, so the
        // splash screen's settings button lands on settings.
        if (savedInstanceState != null) {
            currentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
        } else {
            currentSelectedPosition = getActivity().getIntent().getIntExtra(MainActivity.EXTRA_DRAWER_POSITION, 0);
            // Without the reviews row, settings is the row at 7; MainActivity maps 7 back to 8.
            if (isNoReviews() && currentSelectedPosition == 8) {
                // E.g. a launch with 8 while isNoReviews holds becomes 7, the last visible row.
                currentSelectedPosition = 7;
            }
        }
        // At this point onAttach has set callbacks, but drawerListView and drawerLayout are still
        // null, so only the host is told.
        selectItem(currentSelectedPosition);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lets this fragment receive the home button through onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        drawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        drawerListView.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_activated_1, getSectionTitles()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled, so the font is set on every call rather than once per new
                // view.
                View view = super.getView(position, convertView, parent);
                ((TextView) view).setTypeface(FontUtil.get(getContext(), "Proxima-Nova-Regular.ttf"));
                return view;
            }
        });
        // Marks the row chosen in onCreate, which ran before this list existed.
        drawerListView.setItemChecked(currentSelectedPosition, true);
        return drawerListView;
    }

    /**
     * Titles in MainActivity's order. The reviews row is left out where MainActivity opens settings
     * for position 7 instead.
     */
    private ArrayList<String> getSectionTitles() {
        // Order must match MainActivity's positions: the first seven titles take 0 to 6, then
        // reviews at 7 and settings at 8, or settings at 7 without reviews.
        ArrayList<String> titles = new ArrayList<String>();
        titles.add(getString(R.string.activity_deal_title));
        titles.add(getString(R.string.activity_catalog_title));
        titles.add(getString(R.string.fragment_news_title));
        titles.add(getString(R.string.activity_stores_label));
        titles.add(getString(R.string.fragment_check_price_title));
        titles.add(getString(R.string.fragment_wishlist_title));
        titles.add(getString(R.string.collections_activity_title));
        if (!isNoReviews()) {
            titles.add(getString(R.string.activity_reviews_label));
        }
        titles.add(getString(R.string.activity_main_menu_settings_label));
        return titles;
    }

    /**
     * Same languages as MainActivity's remap of position 7.
     */
    private boolean isNoReviews() {
        // Requires the host to be MainActivity, not just any NavigationDrawerCallbacks
        // implementer; the language codes are passed on to its check.
        return ((MainActivity) getActivity()).isNoReviews("pl", "lt", "lv");
    }

    /**
     * Safe before setUp: without a drawer layout the drawer counts as closed.
     */
    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(fragmentContainerView);
    }

    /**
     * Call only after setUp; before it, drawerLayout is null. The same holds for setLocked.
     */
    public void openDrawer() {
        drawerLayout.openDrawer(fragmentContainerView);
    }

    /**
     * Locked means closed and not openable by a swipe or the home button.
     */
    public void setLocked(boolean locked) {
        drawerLayout.setDrawerLockMode(locked ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Must be called by the activity once its layout is set.
     *
     * @param fragmentId   id of this fragment in the activity's layout
     * @param drawerLayout the DrawerLayout holding this fragment
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // The container view is what the DrawerLayout opens and closes, so it must be the view
        // holding this fragment.
        fragmentContainerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        // Needs an ActionBarActivity host with a support action bar; the up arrow serves as the
        // drawer indicator once the toggle syncs.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer events can arrive after this fragment is removed, when getActivity()
                // would return null.
                if (!isAdded()) {
                    return;
                }
                // Sections hide or show their menu items by the drawer state.
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }
                getActivity().supportInvalidateOptionsMenu();
            }
        };

        // syncState shows the drawer indicator; posted so it runs after the activity's state is
        // restored.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });
        // The toggle both animates the indicator and relays opening and closing to the overrides
        // above.
        drawerLayout.setDrawerListener(drawerToggle);
    }

    /**
     * Marks the row, closes the drawer and tells the activity. Before onCreateView or setUp the
     * missing parts are skipped.
     */
    public void selectItem(int position) {
        // Stored first, so onSaveInstanceState keeps it even when the list, drawer or host is not
        // there yet.
        currentSelectedPosition = position;
        if (drawerListView != null) {
            drawerListView.setItemChecked(position, true);
        }
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(fragmentContainerView);
        }
        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreate, where it takes precedence over the intent extra.
        outState.putInt(STATE_SELECTED_POSITION, currentSelectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) {
            // Lets the toggle redraw its indicator for the new configuration; the toggle is null
            // before setUp.
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button opens and closes the drawer.
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private ActionBar getActionBar() {
        // The cast fails if the host is not an ActionBarActivity.
        return ((ActionBarActivity) getActivity()).getSupportActionBar();
    }
}
