/*
 * Checks the looks grid that MainActivity shows at drawer position 6, and the same grid in
 * LooksListActivity, by reading each Look's image URL back in order. The first test loads the
 * stored country's looks and switches the stored country and domain. It then pulls to reload and
 * follows a tapped cell's intent into ImageViewActivity. The second test fetches looks through
 * CommandExecutor and GetCollectionsCommand and hands them to LooksListActivity.start. It checks
 * that the screen shows them without reloading for the newly stored country.
 */
package ru.ixralor.centro.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import ru.ixralor.centro.R;
import ru.ixralor.centro.Wait;
import ru.ixralor.centro.activities.ImageViewActivity;
import ru.ixralor.centro.activities.LooksListActivity;
import ru.ixralor.centro.activities.MainActivity;
import ru.ixralor.centro.command.CommandExecutor;
import ru.ixralor.centro.command.GetCollectionsCommand;
import ru.ixralor.centro.data.Look;
import ru.ixralor.centro.utils.SharedPreferencesUtil;
import ru.ixralor.centro.views.SupportViewPagerExtended;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LooksTest {

    /**
     * Preferences written through this context decide which country and domain a later load uses.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Joins every item's image URL with single spaces and trims the last one, so an empty grid
     * gives an empty string; the viewer check splits this back into a list, which works only while
     * no URL holds a space.
     */
    private static String urls(GridView grid) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < grid.getCount(); i++) {
            out.append(((Look) grid.getItemAtPosition(i)).getImageUrl()).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void sectionSixShowsTheStoredCountrysLooksAndAPullReloadsThem() throws Exception {
        Intent intent = new Intent(context, MainActivity.class).putExtra(MainActivity.EXTRA_DRAWER_POSITION, 6);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        final GridView grid = (GridView) main.findViewById(R.id.look_list_grid_view);
        // The server answers this country with four looks; the count is polled because the load is
        // asynchronous.
        Wait.until("the looks", () -> grid.getCount() == 4);
        assertEquals("https://shop.example/uploads/look/1.jpg https://shop.example/uploads/look/2.jpg "
                + "https://shop.example/uploads/look/3.jpg https://shop.example/uploads/look/4.jpg", urls(grid));
        // Images arrive after the items, so the first cell is polled until its drawable is set.
        Wait.until("the cells' images", () -> grid.getChildCount() > 0
                && ((ImageView) grid.getChildAt(0).findViewById(R.id.adapter_looks_item_image)).getDrawable() != null);
        assertEquals("Образ для вечеринки", ((TextView) grid.getChildAt(0).findViewById(R.id.adapter_looks_item_title)).getText().toString());

        // another country is stored: a pull loads its looks
        SharedPreferencesUtil.putCountryId(context, 2);
        // The domain changes along with the country, so the reload goes to the other host, as the
        // URL prefix awaited below shows.
        SharedPreferencesUtil.putDomain(context, "shop-by.example");
        View layout = main.findViewById(R.id.swipe_refresh_listview_container);
        // Unlike DealsTest.pullDown, this drag moves in two steps (50 to 150 to 400 px down, 350
        // px in all) before lifting.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 150, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 400, 0));
        // Waits on the first URL rather than the header, since that URL changes only once the
        // reload has landed.
        Wait.until("the other country's looks", () -> urls(grid).startsWith("https://shop-by.example/uploads/look/5.jpg"));

        // a tap opens the viewer on that look, with all the looks' images
        grid.performItemClick(grid.getChildAt(2), 2, grid.getItemIdAtPosition(2));
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets every URL in grid order, compared by splitting the joined string back
        // apart.
        assertEquals(Arrays.asList(urls(grid).split(" ")), viewer.getStringArrayListExtra(ImageViewActivity.EXTRA_IMAGE_URLS_ARRAY));
        assertEquals(2, viewer.getIntExtra(ImageViewActivity.EXTRA_POSITION, -1));
        ImageViewActivity image = Robolectric.buildActivity(ImageViewActivity.class, viewer).setup().get();
        SupportViewPagerExtended pager = (SupportViewPagerExtended) image.findViewById(R.id.activity_image_view_view_pager);
        // The pager opens on the tapped position and holds one page per look.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(4, pager.getAdapter().getCount());
    }

    @Test
    public void looksListActivityShowsTheStoredLooksUnderTheCollectionsTitle() throws Exception {
        // Fetched synchronously while country 1 and its domain are still stored, so these looks
        // carry the first host's URLs.
        ArrayList<Look> looks = CommandExecutor.executeCommand(context, new GetCollectionsCommand(1)).getData();
        // the looks are kept: with another country stored, the screen still shows them without a reload
        SharedPreferencesUtil.putCountryId(context, 2);
        SharedPreferencesUtil.putDomain(context, "shop-by.example");
        // A plain Activity serves as the starting screen; its shadow hands back the intent that
        // start() fires.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        LooksListActivity.start(from, looks);
        LooksListActivity screen = Robolectric.buildActivity(LooksListActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();

        assertEquals(context.getString(R.string.collections_activity_title), screen.getSupportActionBar().getTitle());
        final GridView grid = (GridView) screen.findViewById(R.id.look_list_grid_view);
        // Waits until every look that was handed over is in the grid.
        Wait.until("the looks", () -> grid.getCount() == looks.size());
        // A URL from the first host proves the screen showed the handed looks and did not load
        // country 2's.
        assertTrue(urls(grid).startsWith("https://shop.example/uploads/look/1.jpg"));
    }
}
