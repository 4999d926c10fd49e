/*
 * Drives the deals section of MainActivity and then DealViewActivity under Robolectric. Each test
 * checks the list and pages against the strings the server answers with. openDeals builds the
 * activity on drawer position 0 and blocks until a load has answered, and titles reads the adapter
 * back. The package-private helpers page, text, waitForImage, fadeArrowsAndTouch and pullDown are
 * shared with NewsTest, which drives the news screens the same way. The city id and domain written
 * through SharedPreferencesUtil choose what a pull fetches, while a reopen shows the copy stored
 * by an earlier load.
 */
package ru.ixralor.centro.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.ImageView;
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
import ru.ixralor.centro.activities.DealViewActivity;
import ru.ixralor.centro.activities.MainActivity;
import ru.ixralor.centro.data.Deal;
import ru.ixralor.centro.utils.SharedPreferencesUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DealsTest {

    /**
     * Titles in list order of the copy stored by the first open, before any city is written;
     * assertions compare whole lists, so order matters.
     */
    private static final List<String> MOSCOW = Arrays.asList("Скидка 20% на вечерние платья",
            "Вторая пара обуви за полцены", "Открытие магазина на Соколе");
    /**
     * Titles in list order that a pull loads once city 2 is stored.
     */
    private static final List<String> PETERSBURG = Arrays.asList("Белые ночи: скидки до 30%",
            "Сумка в подарок", "Скидка именинникам");

    /**
     * Preferences written through this context change what the activities under test load next.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Image loads of an earlier test, whose main looper is gone, would hold up the same images here. */
    @Before
    public void dropEarlierImageLoads() {
        AjaxCallback.cancel();
    }

    /** Section 0, the way the drawer opens it, once its list shows what it has loaded. */
    private static MainActivity openDeals() throws Exception {
        // The extra picks the drawer section, so setup() (create, start, resume) lands straight on
        // the deals list.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(MainActivity.EXTRA_DRAWER_POSITION, 0)).setup().get();
        // ptr_text is the pull-to-refresh header, shown while a load runs; waiting for it to hide
        // as well as for the empty view means the first load is over.
        final View header = main.findViewById(R.id.ptr_text);
        final AbsListView list = (AbsListView) main.findViewById(R.id.abslistview);
        // The empty view is attached once a load has answered.
        Wait.until("the deals", () -> list.getEmptyView() != null && !header.isShown());
        return main;
    }

    /**
     * Reads titles through the adapter rather than the row views, so rows off screen still count;
     * an item that is not a Deal makes the cast throw.
     */
    private static List<String> titles(AbsListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(((Deal) list.getItemAtPosition(i)).getTitle());
        }
        return titles;
    }

    /** The pager's current page. */
    static View page(FragmentActivity activity) {
        // The fragment whose menu is visible is taken as the pager's current page; null entries
        // are skipped, and with no match the helper fails the test instead of returning null.
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page != null && page.isMenuVisible()) {
                return page.getView();
            }
        }
        throw new AssertionError("no current page");
    }

    static String text(FragmentActivity activity, int id) {
        // Looks up the id on the current page only, so the same id on a neighbouring page is never
        // read.
        return ((TextView) page(activity).findViewById(id)).getText().toString();
    }

    /** Waits until the first view with that id under the parent (a list's rows get reused) shows an image. */
    static void waitForImage(final View parent, final int id) throws Exception {
        Wait.until("an image", () -> ((ImageView) parent.findViewById(id)).getDrawable() != null);
    }

    /** Runs the arrow's fade to its end, as its drawn frames would, then touches the screen again. */
    static void fadeArrowsAndTouch(Activity activity, View arrow) {
        // The first getTransformation call sets the animation's start time to t; the second lies
        // 2000 ms later, and the assertFalse below checks that this was far enough for the arrow
        // to end hidden.
        long t = SystemClock.uptimeMillis();
        arrow.getAnimation().getTransformation(t, new Transformation());
        arrow.getAnimation().getTransformation(t + 2000, new Transformation());
        // Idling runs what the animation's end posted to the main looper before visibility is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(arrow.isShown());
        // DOWN followed by CANCEL reaches the activity as a touch but completes no tap on whatever
        // lies at (10, 10).
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 10, 10, 0));
    }

    /**
     * One straight vertical drag from 10 px below the top edge to the middle, centred
     * horizontally; for a 480x800 layout that is DOWN at (240, 10), then MOVE and UP at (240,
     * 400), a 390 px pull over 100 ms.
     */
    static void pullDown(View layout) {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        float y = layout.getHeight() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aReopenServesTheStoredCopyAndAPullReloadsTheStoredCity() throws Exception {
        // The first open stores the deals loaded before any city is written.
        openDeals();
        SharedPreferencesUtil.putCityId(context, 2);
        MainActivity main = openDeals();
        AbsListView list = (AbsListView) main.findViewById(R.id.abslistview);
        // The second open shows that stored copy, not city 2's deals.
        assertEquals(MOSCOW, titles(list));

        pullDown(main.findViewById(R.id.swipe_refresh_listview_container));
        // Checked before any wait: the header appears as soon as the pull starts, while the reload
        // answers asynchronously.
        assertTrue(main.findViewById(R.id.ptr_text).isShown());
        Wait.until("the reload", () -> !main.findViewById(R.id.ptr_text).isShown());
        // The same list object now holds the reload's items for city 2.
        assertEquals(PETERSBURG, titles(list));
    }

    @Test
    public void withNoDealsTheEmptyTextShowsAndAPullOnItWithNoServerTellsOfTheConnection() throws Exception {
        // City 3 answers with no deals.
        SharedPreferencesUtil.putCityId(context, 3);
        final MainActivity main = openDeals();
        TextView empty = (TextView) main.findViewById(R.id.empty_view_text);
        assertTrue(empty.isShown());
        assertEquals(context.getString(R.string.deal_empty_text), empty.getText().toString());
        // With the empty view attached, the list itself is hidden.
        assertFalse(main.findViewById(R.id.abslistview).isShown());

        // commit writes synchronously, so the pull right after already reads the new domain.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(SharedPreferencesUtil.DOMAIN, "localhost:9").commit();
        pullDown(main.findViewById(R.id.swipe_refresh_listview_container));
        Wait.until("the error", () -> !main.findViewById(R.id.ptr_text).isShown());
        // The failed load is reported by a toast, and the empty text stays in place.
        assertEquals(context.getString(R.string.error_internet_connecton), ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isShown());
    }

    @Test
    public void aTapOpensThatDealItsArrowsPageAndShareHandsItToAChooser() throws Exception {
        MainActivity main = openDeals();
        AbsListView list = (AbsListView) main.findViewById(R.id.abslistview);
        // Position 1 and id 1 point at the second deal.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(DealViewActivity.class.getName(), opened.getComponent().getClassName());

        // Building the activity from the started intent gives it the same extras the tap put in.
        DealViewActivity deal = Robolectric.buildActivity(DealViewActivity.class, opened).setup().get();
        assertEquals(MOSCOW.get(1), deal.getSupportActionBar().getTitle());
        assertEquals(MOSCOW.get(1), text(deal, R.id.fragment_deal_title_text));
        String description = text(deal, R.id.fragment_deal_view_description);
        assertTrue(description, description.startsWith("Купите две пары обуви"));
        // The description reaches the view with no markup tags left in it.
        assertFalse(description, description.contains("<"));
        waitForImage(page(deal), R.id.fragment_deal_view_image);

        View right = deal.findViewById(R.id.activity_deal_view_right_arrow);
        assertTrue(right.isShown());
        // The arrows fade out; a touch brings them back.
        fadeArrowsAndTouch(deal, right);
        assertTrue(right.isShown());
        // The right arrow moves the pager to the next deal; idling lets the page change and the
        // title update run.
        right.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MOSCOW.get(2), deal.getSupportActionBar().getTitle());
        assertEquals(MOSCOW.get(2), text(deal, R.id.fragment_deal_title_text));

        // The share item wraps an ACTION_SEND intent in a chooser rather than starting it
        // directly.
        shadowOf(deal).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(deal).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text is the title, a newline, then the start of that deal's description.
        assertTrue(text, text.startsWith(MOSCOW.get(2) + "\nВ честь открытия подарок"));
    }
}
