/*
 * Shows a list of looks handed over by the caller. start packs the looks into the intent. onCreate
 * copies them into a fresh list and passes that list to a LookListFragment as its argument, adding
 * the fragment only on first creation. Up in the action bar returns to the parent screen.
 */
package ru.ixralor.centro.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import java.util.ArrayList;

import ru.ixralor.centro.R;
import ru.ixralor.centro.data.Look;
import ru.ixralor.centro.fragments.LookListFragment;
import ru.ixralor.centro.utils.ScreenOrientationUtil;

public class LooksListActivity extends ActionBarActivity {
    /**
     * Key used both for the intent extra and for the fragment's argument bundle.
     */
    public static final String EXTRA_LOOKS_DATA = "extra_looks_data";
    private ArrayList<Look> looks;

    public static void start(Context context, ArrayList<Look> looks) {
        Intent starter = new Intent(context, LooksListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_LOOKS_DATA, looks);
        starter.putExtras(bundle);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenOrientationUtil.setScreenOrientation(this);
        setContentView(R.layout.activity_looks_list);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.collections_activity_title);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        // Starts empty, so the fragment still gets a list when the extra is missing.
        looks = new ArrayList<Look>();

        if (getIntent().hasExtra(EXTRA_LOOKS_DATA)) {
            looks.addAll((ArrayList<Look>) getIntent().getExtras().getSerializable(EXTRA_LOOKS_DATA));
        }

        // After recreation the fragment manager restores the fragment with its saved arguments, so
        // adding it again would stack a second list.
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(EXTRA_LOOKS_DATA, looks);
            LookListFragment fragment = new LookListFragment();
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.activity_look_list_container, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home is consumed here; other ids go to the superclass.
                NavUtils.navigateUpFromSameTask(this);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
