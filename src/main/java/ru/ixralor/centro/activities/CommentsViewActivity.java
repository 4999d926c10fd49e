/*
 * Shows a photo's comments inside a fragment and reports the photo's likes back when the user
 * leaves with Back. The photo arrives as a serializable extra. It is kept for sharing from the
 * menu and is also passed to the fragment as its argument. The fragment is added under a fixed tag
 * so onBackPressed can find it again and read its likes into the result.
 */
package ru.ixralor.centro.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import ru.ixralor.centro.R;
import ru.ixralor.centro.data.Photo;
import ru.ixralor.centro.fragments.CommentsViewFragment;
import ru.ixralor.centro.utils.ScreenOrientationUtil;
import ru.ixralor.centro.utils.ShareUtil;

public class CommentsViewActivity extends ActionBarActivity {
    public static final String EXTRA_PHOTO_DATA = "EXTRA_PHOTO_DATA";
    public static final String EXTRA_LIKES_DATA = "EXTRA_LIKES_DATA";
    /**
     * Request code used by startForResult; the result, carrying likes under EXTRA_LIKES_DATA, is
     * delivered to the fragment that launched this screen.
     */
    public static final int COMMENTS_REQUEST_CODE = 201;
    /**
     * Tag the fragment is added under in onCreate and looked up by in onBackPressed; both uses
     * must match.
     */
    private static final String FRAGMENT_TAG = "comments_view_fragment";
    private Photo photo;

    public static void start(Context context, Photo photo) {
        Intent intent = new Intent(context, CommentsViewActivity.class);
        intent.putExtra(EXTRA_PHOTO_DATA, photo);
        context.startActivity(intent);
    }

    public static void startForResult(Fragment currentFragment, Photo photo) {
        Intent starter = new Intent(currentFragment.getActivity(), CommentsViewActivity.class);
        starter.putExtra(EXTRA_PHOTO_DATA, photo);
        currentFragment.startActivityForResult(starter, COMMENTS_REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenOrientationUtil.setScreenOrientation(this);
        setContentView(R.layout.activity_comments_view);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.activity_comments_title);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Requires extras to be present; both starters put the photo there.
        photo = (Photo) getIntent().getExtras().getSerializable(EXTRA_PHOTO_DATA);

        // On recreation the fragment manager restores the existing fragment, so adding only on
        // first creation avoids a second copy in the container.
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(EXTRA_PHOTO_DATA, photo);
            Fragment fragment = new CommentsViewFragment();
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.activity_comments_container, fragment, FRAGMENT_TAG).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.commentsview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
            case R.id.comments_action_share:
                ShareUtil.sharePhoto(this, photo);
                return true;
        }

        // Other items go to the superclass, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; finish closes the screen after the likes are set as
        // an OK result.
        Intent data = new Intent();
        data.putExtra(EXTRA_LIKES_DATA, ((CommentsViewFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG)).getPhotoLikes());
        setResult(RESULT_OK, data);
        finish();
    }
}
