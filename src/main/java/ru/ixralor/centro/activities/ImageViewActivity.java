/*
 * Shows one image or a list of images in a swipeable pager. One starter packs a single URL, and
 * the other packs a list of URLs with the page to open. onCreate picks the adapter to match, then
 * jumps to the requested page. Up in the action bar returns to the parent screen.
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
import ru.ixralor.centro.adapters.ImageViewPagerAdapter;
import ru.ixralor.centro.views.SupportViewPagerExtended;

public class ImageViewActivity extends ActionBarActivity {
    public static final String EXTRA_IMAGE_URL = "image_url";
    public static final String EXTRA_IMAGE_URLS_ARRAY = "image_urls_array";
    public static final String EXTRA_POSITION = "position";

    private ArrayList<String> imageUrls;
    private SupportViewPagerExtended viewPager;

    public static void start(Context context, String imageUrl) {
        Intent starter = new Intent(context, ImageViewActivity.class);
        starter.putExtra(EXTRA_IMAGE_URL, imageUrl);
        context.startActivity(starter);
    }

    public static void start(Context context, int position, ArrayList<String> imageUrls) {
        Intent starter = new Intent(context, ImageViewActivity.class);
        starter.putExtra(EXTRA_IMAGE_URLS_ARRAY, imageUrls);
        starter.putExtra(EXTRA_POSITION, position);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        initActionBar();

        viewPager = (SupportViewPagerExtended) findViewById(R.id.activity_image_view_view_pager);
        String imageUrl = "";

        // A single URL wins if both extras are present; the list is then ignored.
        if (getIntent().hasExtra(EXTRA_IMAGE_URL)) {
            imageUrl = getIntent().getStringExtra(EXTRA_IMAGE_URL);
        } else if (getIntent().hasExtra(EXTRA_IMAGE_URLS_ARRAY)) {
            // Copies the URLs into the activity's own list.
            imageUrls = new ArrayList<String>(getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS_ARRAY));
        }

        // A non-null list means the list path was taken; otherwise the single-URL adapter is used.
        if (imageUrls != null) {
            viewPager.setAdapter(new ImageViewPagerAdapter(getSupportFragmentManager(), imageUrls));
        } else {
            viewPager.setAdapter(new ImageViewPagerAdapter(getSupportFragmentManager(), imageUrl));
        }

        // Applied after setAdapter so the pager has pages; of the two starters, only the list
        // starter sends a position.
        if (getIntent().hasExtra(EXTRA_POSITION)) {
            // For example, position 2 with three URLs opens the third image.
            int position = getIntent().getIntExtra(EXTRA_POSITION, 0);
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Gives the bar a fixed title and an up affordance, which onOptionsItemSelected handles
     * through android.R.id.home.
     */
    private void initActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.activity_image_view_title);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }
}
