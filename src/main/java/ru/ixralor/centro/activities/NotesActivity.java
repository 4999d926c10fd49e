/*
 * Shows the notes screen as a single NotesFragment under an action bar with an up button and the
 * notes title. The fragment is added only on first creation, because the fragment manager restores
 * it after recreation. The up button navigates to the parent activity within the same task.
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
import ru.ixralor.centro.fragments.NotesFragment;
import ru.ixralor.centro.utils.ScreenOrientationUtil;

public class NotesActivity extends ActionBarActivity implements NotesFragment.Callbacks {

    public static void start(Context context) {
        context.startActivity(new Intent(context, NotesActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ScreenOrientationUtil.setScreenOrientation(this);

        setContentView(R.layout.activity_notes);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.activity_notes_title);

        // Skipped when restoring state, because the fragment manager re-creates the fragment it
        // already held, and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.activity_notes_container, new NotesFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button navigates up to the parent in this task; every other item gets the
        // superclass result.
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onItemSelected(int position) {

    }
}
