/*
 * Hosts the app's main screen: a navigation drawer whose selections swap one section fragment at a
 * time into R.id.container. onCreate finds the drawer fragment in the layout and wires it to the
 * DrawerLayout; selections then come back through onNavigationDrawerItemSelected, which reuses a
 * section's fragment when the fragment manager already holds it under that section's tag. The back
 * key is routed through the drawer: from any section it returns to deals, and on deals it first
 * opens the drawer before allowing the default back behaviour. The title is kept in activityTitle
 * so restoreActionBar can reapply it.
 */
package ru.ixralor.centro.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureFragment;

import java.util.Locale;

import ru.ixralor.centro.R;
import ru.ixralor.centro.fragments.CatalogsFragment;
import ru.ixralor.centro.fragments.DealsListFragment;
import ru.ixralor.centro.fragments.LookListFragment;
import ru.ixralor.centro.fragments.NavigationDrawerFragment;
import ru.ixralor.centro.fragments.NewsListFragment;
import ru.ixralor.centro.fragments.ProductsGridFragment;
import ru.ixralor.centro.fragments.ReviewsAlbumFragment;
import ru.ixralor.centro.fragments.SettingsAndAboutFragment;
import ru.ixralor.centro.fragments.StoresFragment;
import ru.ixralor.centro.utils.ScreenOrientationUtil;

public class MainActivity extends HockeyActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Tags under which each section's fragment is added to R.id.container, so reselecting a
     * section can look up the live instance with findFragmentByTag instead of building a new one.
     */
    private static final String DEALS_FRAGMENT_TAG = "deals";
    private static final String CATALOGS_FRAGMENT_TAG = "catalogs";
    private static final String NEWS_FRAGMENT_TAG = "news";
    private static final String STORES_FRAGMENT_TAG = "stores";
    private static final String CHECK_PRICE_FRAGMENT_TAG = "check_price";
    private static final String WISHLIST_FRAGMENT_TAG = "wishlist";
    private static final String COLLECTIONS_FRAGMENT_TAG = "collections";
    private static final String REVIEWS_FRAGMENT_TAG = "reviews";
    private static final String SETTINGS_FRAGMENT_TAG = "settings";

    public static final String EXTRA_DRAWER_POSITION = "EXTRA_DRAWER_POSITION";

	/**
	 * NEW_TASK lets a non-activity context start this screen, and CLEAR_TOP removes any activities
	 * stacked above an existing MainActivity so the user lands on it.
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

    /**
     * Unlike the other start overload, no flags are set here; the drawer position travels only as
     * the EXTRA_DRAWER_POSITION extra.
     */
    public static void start(Context context, int drawerPosition) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_DRAWER_POSITION, drawerPosition);
        context.startActivity(intent);
    }

	/**
	 * Assigned in onCreate, so it is null before then; onBackPressed relies on it being set.
	 */
	public NavigationDrawerFragment navigationDrawerFragment;

	/**
	 * Holds the last title given to setTitle, starting from the activity's own title, so
	 * restoreActionBar can put it back on the action bar.
	 */
	private CharSequence activityTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        ScreenOrientationUtil.setScreenOrientation(this);

		setContentView(R.layout.activity_main);

		// The drawer fragment is declared in activity_main, so it already exists once
		// setContentView returns; setUp needs the DrawerLayout to attach the drawer to.
		navigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		activityTitle = getTitle();

        navigationDrawerFragment
                .setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
	}

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

	/**
	 * Maps a drawer index to a section fragment and shows it, reusing any fragment already
	 * registered under that section's tag.
	 */
	@Override
	public void onNavigationDrawerItemSelected(int position) {
		// update the main content by replacing fragments
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment fragment = null;
		String fragmentTag = "";
		boolean needReplace = true;
        // For Polish, Lithuanian or Latvian default locales, index 7 is treated as 8. For example,
        // with language "pl" a tap at position 7 opens settings, not reviews.
        if (isNoReviews("pl", "lt", "lv") && position == 7) {
            position = 8;
        }
		switch (position) {
		case 0:
			fragmentTag = DEALS_FRAGMENT_TAG;
			// If a fragment with this tag is already in the manager, it is reused and needReplace
			// is cleared, so no transaction runs and its state stays as it is.
			fragment = fragmentManager.findFragmentByTag(fragmentTag);
			if (fragment == null) {
				fragment = new DealsListFragment();
			} else {
				needReplace = false;
			}
			break;
		case 1:
			// This case never clears needReplace, so an existing catalogs fragment is still popped
			// and re-added through a fresh replace.
			fragmentTag = CATALOGS_FRAGMENT_TAG;
			fragment = fragmentManager.findFragmentByTag(fragmentTag);
			if (fragment == null) {
				fragment = new CatalogsFragment();
			}
			break;
		case 2:
			fragmentTag = NEWS_FRAGMENT_TAG;
			fragment = fragmentManager.findFragmentByTag(fragmentTag);
			if (fragment == null) {
				fragment = new NewsListFragment();
			} else {
				needReplace = false;
			}
			break;
		case 3:
			fragmentTag = STORES_FRAGMENT_TAG;
			fragment = fragmentManager.findFragmentByTag(fragmentTag);
			if (fragment == null) {
				fragment = new StoresFragment();
			} else {
				needReplace = false;
			}
			// Retained across configuration changes, so the same StoresFragment instance survives
			// rotation.
			fragment.setRetainInstance(true);
			break;
		case 4:
			fragmentTag = CHECK_PRICE_FRAGMENT_TAG;
			fragment = fragmentManager.findFragmentByTag(fragmentTag);
			if (fragment == null) {
			    fragment = new CaptureFragment();
			} else {
				needReplace = false;
			}
			break;
        case 5:
            fragmentTag = WISHLIST_FRAGMENT_TAG;

            fragment = fragmentManager.findFragmentByTag(fragmentTag);
            if (fragment == null) {
                fragment = ProductsGridFragment.newInstanceWishlist();
            } else {
                needReplace = false;
            }
            break;
		case 6:
            fragmentTag = COLLECTIONS_FRAGMENT_TAG;

            fragment = fragmentManager.findFragmentByTag(fragmentTag);
            if (fragment == null) {
                fragment = new LookListFragment();
            } else {
                needReplace = false;
            }
			break;
		case 7:
			fragmentTag = REVIEWS_FRAGMENT_TAG;
			fragment = fragmentManager.findFragmentByTag(fragmentTag);
			if (fragment == null) {
				fragment = new ReviewsAlbumFragment();
			} else {
				needReplace = false;
			}
			break;
		case 8:
			fragmentTag = SETTINGS_FRAGMENT_TAG;
			fragment = fragmentManager.findFragmentByTag(fragmentTag);
			if (fragment == null) {
				fragment = new SettingsAndAboutFragment();
			} else {
				needReplace = false;
			}
			fragment.setRetainInstance(true);
			break;
		default:
			// Positions outside 0–8 get a numbered placeholder with an empty tag. For example,
			// position 9 shows the label "10".
			fragment = PlaceholderFragment.newInstance(position + 1);
			break;
		}

		// The back stack is popped before the replace. The tag passed to replace is what later
		// findFragmentByTag calls match against.
		if (needReplace) {
            fragmentManager.popBackStack();
			fragmentManager.beginTransaction()
					.replace(R.id.container, fragment, fragmentTag).commit();
		}
	}

    /**
     * Back on the deals section opens the drawer first, and only a back press with the drawer open
     * reaches the default handling. From any other section, back selects drawer item 0, which the
     * switch maps to deals.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().findFragmentByTag(DEALS_FRAGMENT_TAG) != null
                && getSupportFragmentManager().findFragmentByTag(DEALS_FRAGMENT_TAG).isVisible()) {
            if (navigationDrawerFragment.isDrawerOpen()) {
                super.onBackPressed();
            } else {
                navigationDrawerFragment.openDrawer();
            }
        } else {
            navigationDrawerFragment.selectItem(0);
        }
    }

	/**
	 * Stores the title before passing it on, so a later restoreActionBar shows the same text.
	 */
	@Override
	public void setTitle(CharSequence title) {
		activityTitle = title;
		super.setTitle(title);
	}

    /**
     * Returns true when the default locale's language equals any of the given codes, ignoring
     * case. For example, "PL" matches "pl". With no arguments, or no match, it returns false.
     */
    public boolean isNoReviews(String...languages) {
        boolean matches = false;
        for (String language : languages) {
            if (Locale.getDefault().getLanguage().equalsIgnoreCase(language)) {
                matches = true;
            }
        }
        return matches;
    }

	/**
	 * Resets the action bar to standard navigation with the title shown, and applies activityTitle
	 * as recorded by setTitle or onCreate.
	 */
	public void restoreActionBar() {
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(activityTitle);
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {
		/**
		 * The fragment argument representing the section number for a fragment.
		 */
		private static final String ARG_SECTION_NUMBER = "section_number";

		/**
		 * Returns a new instance of this fragment for the given section number.
		 */
		public static PlaceholderFragment newInstance(int sectionNumber) {
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// attachToRoot is false because the fragment manager adds the returned view to the
			// container itself.
			View rootView = inflater.inflate(R.layout.fragment_main, container,
					false);
			TextView textView = (TextView) rootView
					.findViewById(R.id.section_label);
			textView.setText(Integer.toString(getArguments().getInt(
					ARG_SECTION_NUMBER)));
			return rootView;
		}
	}


}
