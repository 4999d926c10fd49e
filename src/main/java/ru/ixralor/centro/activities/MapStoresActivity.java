/*
 * Shows the stores screen as a single StoresFragment under an action bar with an up button. The
 * activity's intent extras are handed to the fragment as its arguments. This lets startWithExtra
 * pass a Product to the fragment, while plain start passes none.
 */
package ru.ixralor.centro.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import ru.ixralor.centro.R;
import ru.ixralor.centro.data.Product;
import ru.ixralor.centro.fragments.StoresFragment;
import ru.ixralor.centro.utils.ScreenOrientationUtil;

public class MapStoresActivity extends ActionBarActivity {

    private static final String EXTRA_PRODUCT_DATA = "EXTRA_PRODUCT_DATA";

	public static void start(Context context) {
		context.startActivity(new Intent(context, MapStoresActivity.class));
	}

    public static void startWithExtra(Context context, Product product) {
        Intent intent = new Intent(context, MapStoresActivity.class);
        intent.putExtra(EXTRA_PRODUCT_DATA, product);
        context.startActivity(intent);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        ScreenOrientationUtil.setScreenOrientation(this);

		setContentView(R.layout.activity_map_stores);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.activity_stores_label);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        // Only added on first creation; after recreation the fragment manager restores the
        // existing fragment, and adding again would stack a second copy. The whole extras bundle,
        // including EXTRA_PRODUCT_DATA when present, becomes the fragment's arguments.
        if (savedInstanceState == null) {
            StoresFragment storesFragment = new StoresFragment();
            storesFragment.setArguments(getIntent().getExtras());

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.activity_map_stores_container, storesFragment)
                    .commit();
        }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar's home button navigates up to the parent activity within the same task.
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
