/*
 * Drives the news section of MainActivity at drawer position 2 and then NewsViewActivity,
 * following the same pattern as DealsTest and reusing its pull, page, image and arrow helpers.
 * openNews blocks until the grid's first load has answered, and ids reads the News ids back
 * through the adapter. The stored country id, rather than a city, chooses what a pull reloads. A
 * reopen shows the copy an earlier load stored.
 */
package ru.ixralor.centro.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.ixralor.centro.R;
import ru.ixralor.centro.Wait;
import ru.ixralor.centro.activities.MainActivity;
import ru.ixralor.centro.activities.NewsViewActivity;
import ru.ixralor.centro.data.News;
import ru.ixralor.centro.utils.SharedPreferencesUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * Titles of the first three news in the order the viewer's pages show them.
     */
    private static final List<String> TITLES = Arrays.asList("Новая коллекция уже в магазинах",
            "Изменение часов работы", "Мы открыли интернет-витрину");

    /**
     * Preferences written through this context change which country and domain a later load uses.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Image loads of an earlier test, whose main looper is gone, would hold up the same images here. */
    @Before
    public void dropEarlierImageLoads() {
        AjaxCallback.cancel();
    }

    /** Section 2, the way the drawer opens it, once its grid shows what it has loaded. */
    private static MainActivity openNews() throws Exception {
        // Position 2 opens the news section; its grid reuses the look_list_grid_view id.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(MainActivity.EXTRA_DRAWER_POSITION, 2)).setup().get();
        // The pull-to-refresh header is shown while a load runs, so its hiding marks the load's
        // end.
        final View header = main.findViewById(R.id.ptr_text);
        final AbsListView grid = (AbsListView) main.findViewById(R.id.look_list_grid_view);
        // The empty view is attached once a load has answered.
        Wait.until("the news", () -> grid.getEmptyView() != null && !header.isShown());
        return main;
    }

    /**
     * Reads ids through the adapter, so cells off screen count too; an item that is not a News
     * makes the cast throw.
     */
    private static List<Long> ids(AbsListView grid) {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            ids.add(((News) grid.getItemAtPosition(i)).getId());
        }
        return ids;
    }

    @Test
    public void aReopenServesTheStoredCopyAndAPullReloadsTheStoredCountry() throws Exception {
        // The first open stores the news loaded before any country is written, ids 1, 2 and 3.
        openNews();
        SharedPreferencesUtil.putCountryId(context, 3);
        final MainActivity main = openNews();
        AbsListView grid = (AbsListView) main.findViewById(R.id.look_list_grid_view);
        // The reopen shows the stored copy, not country 3's news.
        assertEquals(Arrays.asList(1L, 2L, 3L), ids(grid));

        DealsTest.pullDown(main.findViewById(R.id.swipe_refresh_listview_container));
        // Checked before waiting, since the header shows as soon as the pull starts.
        assertTrue(main.findViewById(R.id.ptr_text).isShown());
        Wait.until("the reload", () -> !main.findViewById(R.id.ptr_text).isShown());
        // The reload brings country 3's news, ids 7, 8 and 9.
        assertEquals(Arrays.asList(7L, 8L, 9L), ids(grid));
    }

    @Test
    public void withNoNewsTheEmptyTextShowsAndAPullOnItWithNoServerTellsOfTheConnection() throws Exception {
        // No country 4 on the server: it answers "not found", which the grid shows as no news.
        SharedPreferencesUtil.putCountryId(context, 4);
        final MainActivity main = openNews();
        TextView empty = (TextView) main.findViewById(R.id.empty_view_text);
        assertTrue(empty.isShown());
        assertEquals(context.getString(R.string.news_empty_text), empty.getText().toString());
        // With the empty view attached, the grid itself is hidden.
        assertFalse(main.findViewById(R.id.look_list_grid_view).isShown());

        // commit writes synchronously, so the pull reads the new domain straight away.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(SharedPreferencesUtil.DOMAIN, "localhost:9").commit();
        DealsTest.pullDown(main.findViewById(R.id.swipe_refresh_listview_container));
        Wait.until("the error", () -> !main.findViewById(R.id.ptr_text).isShown());
        // The failed load shows only as a toast, and the empty text stays.
        assertEquals(context.getString(R.string.error_internet_connecton), ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isShown());
    }

    @Test
    public void aTapOpensThatItemItsArrowsPageAndShareHandsItToAChooser() throws Exception {
        MainActivity main = openNews();
        AbsListView grid = (AbsListView) main.findViewById(R.id.look_list_grid_view);
        // Opens the first item, position 0 and id 0.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsViewActivity.class.getName(), opened.getComponent().getClassName());

        // Built from the started intent, so it gets the extras the tap put in.
        NewsViewActivity news = Robolectric.buildActivity(NewsViewActivity.class, opened).setup().get();
        assertEquals(TITLES.get(0), DealsTest.text(news, R.id.fragment_news_title_text));
        String description = DealsTest.text(news, R.id.fragment_news_view_description);
        assertTrue(description, description.startsWith("Встречайте новую коллекцию"));

        // The image is looked for on the current page only.
        DealsTest.waitForImage(DealsTest.page(news), R.id.fragment_news_view_image);

        View right = news.findViewById(R.id.activity_news_view_right_arrow);
        assertTrue(right.isShown());
        // The arrows fade out; a touch brings them back.
        DealsTest.fadeArrowsAndTouch(news, right);
        assertTrue(right.isShown());
        // Moves to the next item; idling lets the page change and the action bar title update run.
        right.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TITLES.get(1), news.getSupportActionBar().getTitle());
        assertEquals(TITLES.get(1), DealsTest.text(news, R.id.fragment_news_title_text));

        shadowOf(news).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(news).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text is the title, a newline, then the start of that item's description.
        assertTrue(text, text.startsWith(TITLES.get(1) + "\nВ праздничные дни"));
    }
}
