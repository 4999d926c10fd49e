/*
 * Tests the scan history screen. Products enter the history either through ScanTest's scanner or
 * by a direct insert through the DBHelper DAO, and the database is cleared before each test so
 * history starts empty. NotesActivity is then built and read through the Notes helper, which
 * counts only product cells (those with a price label) and skips the sticky header rows. The tests
 * cover multi-select by long press and the selection mode's spinner, sharing through ShareUtil,
 * deleting, and grouping by day of scan. They also cover the tablet landscape pane beside the
 * grid. The AndroidSpinner shadow replaces Robolectric's spinner behaviour for the whole class.
 */
package ru.ixralor.centro.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AbsSpinner;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAdapterView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.ixralor.centro.R;
import ru.ixralor.centro.Wait;
import ru.ixralor.centro.activities.MainActivity;
import ru.ixralor.centro.activities.NotesActivity;
import ru.ixralor.centro.activities.ProductViewActivity;
import ru.ixralor.centro.command.CommandExecutor;
import ru.ixralor.centro.command.GetProductByBarcode;
import ru.ixralor.centro.data.Product;
import ru.ixralor.centro.utils.DBHelper;
import ru.ixralor.centro.utils.ShareUtil;
import ru.ixralor.centro.views.ProductViewPager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scan history (NotesActivity, NotesFragment, NoteGridAdapter). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NotesTest.AndroidSpinner.class)
public class NotesTest {

    /** Android's spinner: Robolectric's calls its listener on every setSelection, even of the
     *  selected item, and the selection mode's listener selects its count label again. */
    @Implements(AbsSpinner.class)
    public static class AndroidSpinner extends ShadowAdapterView<SpinnerAdapter> {
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void emptyDatabase() throws Exception {
        // Wipes every table through the helper instance, so products scanned in an earlier test do
        // not show up here.
        DBHelper helper = DBHelper.getInstance(RuntimeEnvironment.getApplication());
        helper.clearAllTables(helper.getConnectionSource());
    }

    /**
     * Reads the scanned products straight from storage, so deletes are checked independently of
     * what the grid shows.
     */
    static List<Product> history(Context context) throws Exception {
        return DBHelper.getInstance(context).getProductDao().queryForScannedProducts();
    }

    /**
     * Scans each code on one scanner screen in the given order; the test fails if a code does not
     * lead to the product page.
     */
    private void scan(String... codes) throws Exception {
        MainActivity main = ScanTest.openScanner(context);
        for (String code : codes) {
            assertEquals(ProductViewActivity.class.getName(), ScanTest.scan(main, code).getComponent().getClassName());
        }
    }

    /** The history screen as the user sees it; items are counted without the header rows. */
    static class Notes {
        final NotesActivity activity;
        final GridView grid;

        Notes(Intent intent) throws Exception {
            // visible() attaches the window, so the grid lays out the child cells that items()
            // reads.
            activity = Robolectric.buildActivity(NotesActivity.class, intent).setup().visible().get();
            grid = (GridView) activity.findViewById(R.id.fragment_notes_gridview);
            // Waits for the adapter, then idles the looper so work posted after setting it has
            // run.
            Wait.until("the history", () -> grid.getAdapter() != null);
            shadowOf(Looper.getMainLooper()).idle();
        }

        StickyGridHeadersBaseAdapter sections() {
            // The grid holds the sticky-headers wrapper; unwrapping it gives the header count and
            // header views, which the grid itself does not expose.
            return ((StickyGridHeadersBaseAdapterWrapper) grid.getAdapter()).getWrappedAdapter();
        }

        String header(int i) {
            // Builds a fresh header view with no view to reuse, rather than finding one on screen.
            return ((TextView) sections().getHeaderView(i, null, grid)).getText().toString();
        }

        /**
         * Only cells currently laid out are seen, and header rows lack the price label, so index i
         * counts products on screen from the top.
         */
        List<View> items() {
            List<View> items = new ArrayList<>();
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (grid.getChildAt(i).findViewById(R.id.adapter_notes_gridview_price_label) != null) {
                    items.add(grid.getChildAt(i));
                }
            }
            return items;
        }

        String price(int i) {
            return ((TextView) items().get(i).findViewById(R.id.adapter_notes_gridview_price_label)).getText().toString();
        }

        boolean checked(int i) {
            // A product counts as checked while its selection frame is visible.
            return items().get(i).findViewById(R.id.adapter_centro_grid_item_select_frame).getVisibility() == View.VISIBLE;
        }

        void tap(int i, boolean longPress) {
            View item = items().get(i);
            if (longPress) {
                // getPositionForView gives the grid position, which counts header rows, not the
                // product index.
                grid.getOnItemLongClickListener().onItemLongClick(grid, item, grid.getPositionForView(item), 0);
            } else {
                grid.performItemClick(item, grid.getPositionForView(item), 0);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }

        /** Picks an entry of the selection mode's spinner and returns the label it then shows. */
        String choose(int entry) {
            // The selection mode's bar is not in the content view, so the spinner is searched from
            // the decor view.
            Spinner spinner = (Spinner) activity.getWindow().getDecorView().findViewById(R.id.action_mode_spinner);
            // A negative entry only reads the current label.
            if (entry >= 0) {
                spinner.setSelection(entry);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return spinner.getSelectedItem().toString();
        }

        /** Presses the selection mode's action with this title. */
        void action(int title) {
            // Finds views whose text matches the action's title and clicks the first match.
            ArrayList<View> found = new ArrayList<>();
            activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(title), View.FIND_VIEWS_WITH_TEXT);
            found.get(0).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void checkedProductsAreSharedOrDeletedFromTheHistory() throws Exception {
        // Scanned in this order; the grid lists the newest scan first, so price(0) belongs to the
        // second code.
        scan("4600000000015", "4600000000022");
        final Notes notes = new Notes(new Intent(context, NotesActivity.class));
        assertEquals("3490 RUB", notes.price(0));

        // A long press starts the selection mode with the pressed product checked.
        notes.tap(0, true);
        assertTrue(notes.checked(0) && !notes.checked(1));
        assertEquals("Выбрано: 1", notes.choose(-1));
        // During the selection mode a plain tap checks another product instead of opening it.
        notes.tap(1, false);
        assertEquals("Выбрано: 2", notes.choose(-1));
        // Entry 1 unchecks everything and entry 0 checks all again, as the labels and the checks
        // below show.
        assertEquals("Выбрано: 0", notes.choose(1));
        assertEquals("Выбрано: 2", notes.choose(0));
        assertTrue(notes.checked(0) && notes.checked(1));

        notes.action(R.string.action_share);
        final Intent[] chooser = new Intent[1];
        // Sharing finishes asynchronously, so the started intent is polled; the one-element array
        // lets the lambda hand it out.
        Wait.until("the share", () -> (chooser[0] = shadowOf(notes.activity).getNextStartedActivity()) != null);
        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        // One stream URI per checked product.
        assertEquals(2, share.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertEquals(View.GONE, notes.activity.findViewById(R.id.progress_bar).getVisibility());

        // Unchecks the second product, so the delete removes only the first, priced 3490.
        notes.tap(1, false);
        notes.action(R.string.action_delete);
        assertEquals(1, notes.items().size());
        // The remaining product is the one stored with id 1, left unchecked once the action ends.
        assertEquals("3240 RUB", notes.price(0));
        assertFalse(notes.checked(0));
        assertEquals(1, history(context).size());
        assertEquals(1, history(context).get(0).getId());

        // Deleting the last product leaves the empty view showing.
        notes.tap(0, true);
        notes.action(R.string.action_delete);
        assertEquals(View.VISIBLE, notes.activity.findViewById(R.id.empty_view).getVisibility());
        assertEquals(0, history(context).size());
    }

    @Test
    public void productsAreGroupedUnderTheDayTheyWereScannedAndATapOpensOne() throws Exception {
        scan("4600000000015", "4600000000039");
        // The product is fetched and given a last-seen time 86,400,000 ms (one day) back, then
        // inserted without a scan, so it lands under yesterday's header.
        Product older = CommandExecutor.executeCommand(context, new GetProductByBarcode("4600000000022", 1)).getData().get(0);
        older.setLastSeen(System.currentTimeMillis() - 24 * 3600 * 1000L);
        DBHelper.getInstance(context).getProductDao().insertIntoScannedProducts(older);
        Notes notes = new Notes(new Intent(context, NotesActivity.class));

        // The headers show the day and the full month name in Russian.
        SimpleDateFormat day = new SimpleDateFormat("d MMMM", new Locale("ru"));
        assertEquals(2, notes.sections().getNumHeaders());
        assertEquals(day.format(new Date()), notes.header(0));
        // Today's header holds the two scanned products, newest first.
        assertEquals(2, notes.sections().getCountForHeader(0));
        assertEquals(day.format(new Date(older.getLastSeen())), notes.header(1));
        assertEquals("3740 RUB", notes.price(0));
        // Index 2 is the first product under yesterday's header.
        assertEquals("3490 RUB", notes.price(2));

        // Tapping outside the selection mode opens the product page; the intent carries the whole
        // list and a position into it.
        notes.tap(2, false);
        Intent page = shadowOf(notes.activity).getNextStartedActivity();
        List<Product> products = (List<Product>) page.getSerializableExtra(ProductViewActivity.EXTRA_PRODUCTS_DATA);
        assertEquals(2, products.get(page.getIntExtra(ProductViewActivity.EXTRA_POSITION, -1)).getId());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void onATabletInLandscapeTheTappedProductIsShownBeside() throws Exception {
        scan("4600000000015", "4600000000022");
        Notes notes = new Notes(new Intent(context, NotesActivity.class));
        View pane = notes.activity.findViewById(R.id.fragment_notes_view_pager_container);
        ProductViewPager pager = (ProductViewPager) notes.activity.findViewById(R.id.fragment_notes_viewpager);
        assertEquals(View.VISIBLE, pane.getVisibility());
        // Before any tap, the first product is marked as the one shown in the pane.
        assertTrue(notes.checked(0));
        assertEquals(3, pager.getAdapter().getCount());

        notes.tap(1, false);
        // A plain tap moves the mark to the tapped product and reloads the pane.
        assertTrue(notes.checked(1) && !notes.checked(0));
        assertEquals(2, pager.getAdapter().getCount());

        // A long press enters the selection mode, which hides the pane and checks only the pressed
        // product.
        notes.tap(0, true);
        assertEquals(View.GONE, pane.getVisibility());
        assertTrue(notes.checked(0) && !notes.checked(1));
        notes.action(R.string.action_delete);
        // Deleting ends the selection mode, brings the pane back and marks the remaining product.
        assertEquals(View.VISIBLE, pane.getVisibility());
        assertTrue(notes.checked(0));
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void aThumbnailThatFailsToDownloadLeavesTheOthersShared() throws Exception {
        // The activity serves only as a host for the share; the history stays empty.
        final NotesActivity activity = new Notes(new Intent(context, NotesActivity.class)).activity;
        // Both products live only in memory; only their thumbnail URLs matter to the share.
        Product shown = new Product(), gone = new Product();
        shown.setThumbnailUrl("https://shop.example/uploads/product/1_thumb.jpg");
        // A thumbnail URL whose download is expected to fail.
        gone.setThumbnailUrl("https://localhost:9/gone.jpg");
        View progress = activity.findViewById(R.id.progress_bar);
        ShareUtil.shareProducts(activity, Arrays.asList(shown, gone), progress);
        final Intent[] chooser = new Intent[1];
        Wait.until("the share", () -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null);
        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        // The failed thumbnail is left out, while the other one is still attached.
        assertEquals(1, share.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        // The progress bar is hidden again even though one download failed.
        assertEquals(View.GONE, progress.getVisibility());
    }
}
