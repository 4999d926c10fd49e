/*
 * Shows the filter screen. startFromCatalog puts a catalog into the intent, and onCreate sets up
 * the action bar and adds one FilterFragment on first creation. The Up button returns to the
 * parent activity declared for this one.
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
import ru.ixralor.centro.data.Catalog;
import ru.ixralor.centro.fragments.FilterFragment;
import ru.ixralor.centro.utils.ScreenOrientationUtil;

/**
 * Hosts FilterFragment, which reads the catalog from this activity's intent.
 */
public class FilterActivity extends ActionBarActivity {
    /**
     * The key FilterFragment reads. CatalogActivity keeps its own catalog under another key.
     */
    public static final String EXTRA_CATALOG = "extra_catalog";

    /**
     * A null catalog gives an empty subcategory spinner.
     */
    public static void startFromCatalog(Context context, Catalog catalog) {
        Intent intent = new Intent(context, FilterActivity.class);
        // Catalog is Serializable, which is what lets it go into the intent as an extra.
        intent.putExtra(EXTRA_CATALOG, catalog);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenOrientationUtil.setScreenOrientation(this);
        setContentView(R.layout.activity_filter);

        final ActionBar actionBar = getSupportActionBar();
        // Together these show the Up arrow on the home button; its tap arrives in
        // onOptionsItemSelected as android.R.id.home.
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.activity_filter_title);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        // After recreation the fragment manager restores the existing FilterFragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.activity_filter_container, new FilterFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Goes up to the parent activity declared in the manifest, within the same task,
                // rather than just finishing.
                NavUtils.navigateUpFromSameTask(this);
                handled = true;
                break;
            default:
                // Any other item goes to the superclass, which gives its own answer.
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
