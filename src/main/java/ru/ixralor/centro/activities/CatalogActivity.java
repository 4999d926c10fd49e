/*
 * Shows a catalog as swipeable pages with a title strip above them. A caller starts it through
 * either static starter, but only the one that packs a Catalog extra gives the pager an adapter.
 * That same catalog is later handed to the filter screen from the menu. In onCreate the pager is
 * set up and filled before the indicator is bound to it, and the action bar offers up navigation
 * back to the parent screen.
 */
package ru.ixralor.centro.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.viewpagerindicator.TitlePageIndicator;

import ru.ixralor.centro.R;
import ru.ixralor.centro.adapters.CatalogActivityViewPagerAdapter;
import ru.ixralor.centro.data.Catalog;
import ru.ixralor.centro.utils.FontUtil;
import ru.ixralor.centro.utils.ScreenOrientationUtil;
import ru.ixralor.centro.views.SupportViewPager;

public class CatalogActivity extends ActionBarActivity {
    /**
     * Intent key under which startWithExtra stores the catalog and onCreate reads it back.
     */
    private static final String EXTRA_CATALOG = "catalog";
    private CatalogActivityViewPagerAdapter adapter;
    private SupportViewPager viewPager;
    private TitlePageIndicator indicator;
    /**
     * Null when started without the extra; onOptionsItemSelected passes it on to the filter screen
     * as it is.
     */
    private Catalog catalog;

    public static void start(Context context) {
        Intent starter = new Intent(context, CatalogActivity.class);
        context.startActivity(starter);
    }

    public static void startWithExtra(Context context, Catalog catalog) {
        Intent starter = new Intent(context, CatalogActivity.class);
        starter.putExtra(EXTRA_CATALOG, catalog);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenOrientationUtil.setScreenOrientation(this);
        setContentView(R.layout.activity_catalog);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        indicator = (TitlePageIndicator) findViewById(R.id.activity_catalog_page_indicator);
        indicator.setTitleFont(FontUtil.get(this, "Proxima-Nova-Regular.ttf"));
        indicator.setSelectedTitleFont(FontUtil.get(this, "Proxima-Nova-Light.ttf"));

        viewPager = (SupportViewPager) findViewById(R.id.activity_catalog_view_pager);
        // Keeps one page on each side of the current one alive, so neighbouring catalog pages are
        // built before they are swiped in.
        viewPager.setOffscreenPageLimit(1);

        // Without the extra the pager gets no adapter and stays empty.
        if (getIntent().hasExtra(EXTRA_CATALOG)) {
            catalog = (Catalog) getIntent().getExtras().get(EXTRA_CATALOG);
            adapter = new CatalogActivityViewPagerAdapter(getSupportFragmentManager(), catalog);
            viewPager.setAdapter(adapter);
        }

        // Bound after the adapter is set, so the indicator is attached to a pager that already has
        // its pages.
        indicator.setViewPager(viewPager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.catalog, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        // Home and filter are marked as consumed by returning true; every other id is left to the
        // superclass, whose answer is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                break;
            case R.id.catalog_activity_filter:
                FilterActivity.startFromCatalog(this, catalog);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }
}
