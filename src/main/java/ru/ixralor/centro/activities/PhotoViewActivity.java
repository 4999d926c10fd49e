/*
 * Shows cached photos full screen in a horizontal pager, opening at the index given in the intent.
 * On creation it runs a background task that loads the photo list from FileCacheUtil, tracked by a
 * CommonAsyncTaskState that is attached only between onResume and onPause. When the task finishes,
 * the callback fills the list, builds the adapter and moves to the saved position. Each page
 * change writes the new index back into the intent's EXTRA_POSITION_DATA.
 */
package ru.ixralor.centro.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONException;

import ru.ixralor.centro.R;
import ru.ixralor.centro.adapters.PhotosHorizontalViewPagerAdapter;
import ru.ixralor.centro.background.CommonAsyncTask;
import ru.ixralor.centro.background.CommonAsyncTaskCallbackWithErrors;
import ru.ixralor.centro.background.CommonAsyncTaskState;
import ru.ixralor.centro.command.Command;
import ru.ixralor.centro.command.CommandResult;
import ru.ixralor.centro.data.Photo;
import ru.ixralor.centro.exception.AuthenticationException;
import ru.ixralor.centro.exception.InternetConnectionException;
import ru.ixralor.centro.exception.ServiceException;
import ru.ixralor.centro.exception.TransportException;
import ru.ixralor.centro.exception.VKAuthenticationException;
import ru.ixralor.centro.utils.FileCacheUtil;
import ru.ixralor.centro.utils.ScreenOrientationUtil;
import ru.ixralor.centro.views.SupportViewPagerExtended;

public class PhotoViewActivity extends ActionBarActivity {

    public static final String EXTRA_POSITION_DATA = "EXTRA_POSITION_DATA";

    /**
     * Filled only when the load completes; the adapter is built on this same list.
     */
    private ArrayList<Photo> photos;

    private SupportViewPagerExtended viewPager;
    private View progressBar;

    /**
     * Holds the running load task; attach and detach in onResume and onPause tie delivery of its
     * callback to the visible lifecycle.
     */
    private CommonAsyncTaskState state;
    private FileCacheUtil<Photo> fileCacheUtil;
    /**
     * Stays 0 when the intent has no position extra. It is applied only after the photos finish
     * loading.
     */
    private int position;

    public static void start(Context context, int position) {
        Intent intent = new Intent(context, PhotoViewActivity.class);
        intent.putExtra(EXTRA_POSITION_DATA, position);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ScreenOrientationUtil.setScreenOrientation(this);

        setContentView(R.layout.activity_photo_view);

        state = new CommonAsyncTaskState();

        photos = new ArrayList<>();

        progressBar = findViewById(R.id.progress_bar);
        viewPager = (SupportViewPagerExtended) findViewById(R.id.activity_photo_viewer_pager);
        viewPager.setOnPageChangeListener(pageChangeListener);

        getSupportActionBar().hide();

        fileCacheUtil = new FileCacheUtil<>(this);

        if (getIntent().hasExtra(EXTRA_POSITION_DATA)) {
            position = getIntent().getIntExtra(EXTRA_POSITION_DATA, 0);
        }

        // The progress bar stays visible from here until onPostExecute hides it.
        getPhotosFromFile();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Matches the detach in onPause, so the task state is attached only while the activity is
        // in the foreground.
        state.attach();
    }

    @Override
    protected void onPause() {
        super.onPause();
        state.detach();
    }

    private void showProgress(boolean inProgress) {
        progressBar.setVisibility(inProgress ? View.VISIBLE : View.GONE);
    }

    /**
     * Wraps the cache read in a Command so it runs through CommonAsyncTask off the calling thread.
     * The result is delivered to GetPhotosFromFileCallback.
     */
    private void getPhotosFromFile() {
        showProgress(true);

        Command<ArrayList<Photo>> command = new Command<ArrayList<Photo>>() {
            @Override
            public CommandResult<ArrayList<Photo>> execute(Context context) throws SQLException, IOException, InternetConnectionException, JSONException,
                    TransportException, AuthenticationException, ServiceException, VKAuthenticationException {

                return fileCacheUtil.loadListFromFile();
            }
        };

        CommonAsyncTask<ArrayList<Photo>> task = new CommonAsyncTask<>(this, command);
        state.addTaskAndExecute(task, new GetPhotosFromFileCallback());
    }

    private class GetPhotosFromFileCallback extends CommonAsyncTaskCallbackWithErrors<ArrayList<Photo>> {
        @Override
        public void onErrorExecute(CommandResult<ArrayList<Photo>> result) {
            super.onErrorExecute(result);
        }

        @Override
        public void onPostExecute(CommandResult<ArrayList<Photo>> result) {
            super.onPostExecute(result);

            // Clearing before adding keeps a repeated load from appending duplicates to the list.
            photos.clear();
            photos.addAll(result.getData());

            viewPager.setAdapter(new PhotosHorizontalViewPagerAdapter(getSupportFragmentManager(), photos));
            viewPager.setCurrentItem(position);
            // Keeps two pages on each side of the current one alive in the ViewPager.
            viewPager.setOffscreenPageLimit(2);

            showProgress(false);
        }
    }

    /**
     * Stored as a field so onCreate can register it before the adapter exists.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Writes the selected index back into the activity's intent, so later reads of
            // EXTRA_POSITION_DATA see the page the user is on.
            getIntent().putExtra(EXTRA_POSITION_DATA, position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}
