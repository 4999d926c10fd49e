/*
 * Shows the photos of one album by hosting a PhotosFragment in the activity's container. start
 * puts the Album into the intent extras under EXTRA_ALBUM_DATA, and onCreate passes the whole
 * extras bundle to the fragment as its arguments, so the album reaches the fragment under that
 * same key. The action bar Up button returns to the parent screen in the same task.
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
import ru.ixralor.centro.data.Album;
import ru.ixralor.centro.fragments.PhotosFragment;
import ru.ixralor.centro.utils.ScreenOrientationUtil;

public class PhotosActivity extends ActionBarActivity {

    public static final String EXTRA_ALBUM_DATA = "EXTRA_ALBUM_DATA";


    public static void start(Context context, Album album) {
        final Intent intent = new Intent(context, PhotosActivity.class);
        intent.putExtra(EXTRA_ALBUM_DATA, album);
        context.startActivity(intent);
    }
    private Album album;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenOrientationUtil.setScreenOrientation(this);
        setContentView(R.layout.activity_photos);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.activity_photos_title);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Add the fragment only on first creation; after recreation the fragment manager brings
        // the old one back, and adding again would stack a second copy in the container.
        if(savedInstanceState == null){
            final PhotosFragment photosFragment = new PhotosFragment();
            photosFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.activity_photos_container, photosFragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
