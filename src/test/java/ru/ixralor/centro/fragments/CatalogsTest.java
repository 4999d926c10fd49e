/*
 * Walks through the catalog screens under Robolectric: drawer section 1 of MainActivity, then
 * CatalogActivity with one pager tab per subcategory, then FilterActivity, then
 * FilteredProductActivity. Each screen is built from the intent the previous one started.
 * openCatalog sends that intent through a Parcel, as Android would hand it on. shownGrid picks the
 * pager page on screen. products counts only the product entries in the grid adapter's rows, and
 * texts reads only the labels that are shown, in tree order. The database is emptied before each
 * test, while the price range, currency and city are kept in SharedPreferencesUtil.
 */
package ru.ixralor.centro.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.ixralor.centro.R;
import ru.ixralor.centro.Wait;
import ru.ixralor.centro.activities.CatalogActivity;
import ru.ixralor.centro.activities.FilterActivity;
import ru.ixralor.centro.activities.FilteredProductActivity;
import ru.ixralor.centro.activities.MainActivity;
import ru.ixralor.centro.data.Deal;
import ru.ixralor.centro.data.Product;
import ru.ixralor.centro.utils.CacheUtils;
import ru.ixralor.centro.utils.DBHelper;
import ru.ixralor.centro.utils.SharedPreferencesUtil;
import ru.ixralor.centro.views.RangeCentroSeekBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drawer section 1 → a catalog's subcategory tabs and paged grids → the price filter. */
@RunWith(RobolectricTestRunner.class)
public class CatalogsTest {

    /**
     * The application context shared by the activities built in each test and by the preference
     * and database helpers.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // a finger on the screen: no list row is selected from the keyboard
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // Clearing all tables drops the wishlist and stored catalogs left by earlier tests, so the
        // wishlist size and the first catalog load below start fresh.
        DBHelper helper = DBHelper.getInstance(context);
        helper.clearAllTables(helper.getConnectionSource());
    }

    /** The texts of the shown views with this id, in screen order. */
    private static List<String> texts(View root, int id) {
        // Searches depth-first in child order. A matching view adds its text and is not searched
        // further, and a matching view that is not shown is skipped, so rows off screen or hidden
        // add nothing.
        List<String> out = new ArrayList<>();
        if (root.getId() == id && root.isShown()) {
            out.add(((TextView) root).getText().toString());
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return out;
    }

    /** Section 1 from the drawer: the city's catalogs; taps the one at the given row. */
    private CatalogActivity openCatalog(int row, String... titles) throws Exception {
        // The extra opens the drawer on position 1; visible() lets the rows be laid out and
        // counted as shown.
        Intent start = new Intent(context, MainActivity.class).putExtra(MainActivity.EXTRA_DRAWER_POSITION, 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().visible().get();
        final AbsListView list = (AbsListView) main.findViewById(R.id.abslistview);
        // Catalogs load asynchronously, so the list has no children until they arrive.
        Wait.until("the catalogs", () -> list.getChildCount() > 0);
        // Catalog titles must appear in exactly this order, which also confirms the row index
        // passed in.
        assertEquals(Arrays.asList(titles), texts(list, R.id.adapter_catalog_item_label));
        // Clicks the row at its position, with the position also used as the id.
        list.performItemClick(list.getChildAt(row), row, row);
        // through a parcel, as Android hands it on: the catalog and its subcategories must survive
        Parcel parcel = Parcel.obtain();
        shadowOf(main).getNextStartedActivity().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent next = Intent.CREATOR.createFromParcel(parcel);
        // The rebuilt intent, not the original object, starts the catalog screen, so anything the
        // catalog puts in the intent must survive the parcel.
        return Robolectric.buildActivity(CatalogActivity.class, next).setup().visible().get();
    }

    /** The grid of the page on screen (the pager keeps its neighbour alive too). */
    private static ListView shownGrid(CatalogActivity catalog) throws Exception {
        // The pager keeps the current page and one neighbour as children, so the test waits for
        // two before choosing.
        final ViewPager pager = (ViewPager) catalog.findViewById(R.id.activity_catalog_view_pager);
        Wait.until("the pages", () -> pager.getChildCount() == 2);
        // The page on screen is the child whose left edge equals the pager's scroll offset; for
        // example, on page 1 the scroll is one page width and so is that child's left.
        View page = pager.getChildAt(0).getLeft() == pager.getScrollX() ? pager.getChildAt(0) : pager.getChildAt(1);
        return (ListView) page.findViewById(R.id.fragment_product_grid_list_view);
    }

    /**
     * Each adapter row is a list, and only rows whose first element is a Product count, so deal
     * rows add nothing; ten full rows of two products give 20.
     */
    private static int products(ListView grid) {
        int n = 0;
        // A grid with no adapter yet counts as zero products, so polling can start before the
        // first page arrives.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            Object row = grid.getAdapter().getItem(i);
            if (row instanceof List && !((List<?>) row).isEmpty() && ((List<?>) row).get(0) instanceof Product) {
                n += ((List<?>) row).size();
            }
        }
        return n;
    }

    @Test
    public void aCatalogsSubcategoryGridPagesThroughItsProductsWithDealTiles() throws Exception {
        CatalogActivity catalog = openCatalog(0, "Платья", "Обувь", "Аксессуары");
        // Opening a catalog stores the city's price range and currency, which the filter screen
        // later shows.
        assertEquals(990, SharedPreferencesUtil.getMinPrice(context));
        assertEquals(8490, SharedPreferencesUtil.getMaxPrice(context));
        assertEquals("RUB", SharedPreferencesUtil.getCurrency(context));
        ViewPager pager = (ViewPager) catalog.findViewById(R.id.activity_catalog_view_pager);
        // The first catalog has two subcategories, and their page titles are upper-cased.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("ВЕЧЕРНИЕ", pager.getAdapter().getPageTitle(0));
        assertEquals("ПОВСЕДНЕВНЫЕ", pager.getAdapter().getPageTitle(1));

        final ListView grid = shownGrid(catalog);
        // The first request brings 20 of the subcategory's products.
        Wait.until("the first page", () -> products(grid) == 20);
        // rows of two products, every fourth row a deal tile
        assertEquals(Arrays.asList("3240 RUB", "3490 RUB", "3740 RUB", "3990 RUB"),
                texts(grid, R.id.adapter_centro_grid_item_price_label));
        // Row index 3, the fourth row, holds a deal instead of products.
        assertTrue(((List<?>) grid.getAdapter().getItem(3)).get(0) instanceof Deal);

        // scrolled to the end, the grid asks for the next 20
        grid.setSelection(grid.getAdapter().getCount() - 1);
        // Selecting the last row makes the grid load the next page, which holds the remaining 2
        // products, for 22 in all.
        Wait.until("the second page", () -> products(grid) == 22);
        assertTrue(texts(grid, R.id.adapter_centro_grid_item_price_label).contains("8490 RUB"));
    }

    @Test
    @Config(qualifiers = "w320dp-h1600dp")
    public void theFilterListsOnlyTheChosenSubcategoryInTheChosenRange() throws Exception {
        // The tall screen set in the configuration above lays out more rows at once, which matters
        // because texts reads only shown views.
        CatalogActivity catalog = openCatalog(0, "Платья", "Обувь", "Аксессуары");
        final ListView grid = shownGrid(catalog);
        Wait.until("the first page", () -> products(grid) >= 20);
        // the heart of the first product puts it in the wishlist
        View first = ((ViewGroup) grid.getChildAt(0)).getChildAt(0);
        // The first child of the first grid row is the first product's tile.
        ToggleButton heart = (ToggleButton) first.findViewById(R.id.adapter_centro_grid_item_toggle_button);
        // The drawable shown before the click, kept to check that the heart's look changes.
        android.graphics.drawable.Drawable off = heart.getBackground().getCurrent();
        // Clicking the separate click area, not the toggle itself, must still check the heart.
        first.findViewById(R.id.click_area_likes_button).performClick();
        assertTrue(heart.isChecked());
        assertNotSame(off, heart.getBackground().getCurrent());
        // The click stores product 1 in the wishlist table.
        List<Product> wished = DBHelper.getInstance(context).getProductDao().queryForWishProducts();
        assertEquals(1, wished.size());
        assertEquals(1, wished.get(0).getId());

        // The filter menu item starts FilterActivity, and its intent is used to build the filter
        // screen.
        shadowOf(catalog).clickMenuItem(R.id.catalog_activity_filter);
        Intent filterIntent = shadowOf(catalog).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), filterIntent.getComponent().getClassName());
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, filterIntent).setup().visible().get();
        // The slider labels come from the price range stored when the catalog opened.
        assertEquals("990 RUB", ((TextView) filter.findViewById(R.id.activity_filter_min_label)).getText().toString());
        assertEquals("8490 RUB", ((TextView) filter.findViewById(R.id.activity_filter_max_label)).getText().toString());
        Spinner spinner = (Spinner) filter.findViewById(R.id.activity_filter_products_spinner);
        // The spinner lists the catalog's two subcategories in their stored title case, not the
        // pager's upper case.
        assertEquals(2, spinner.getCount());
        assertEquals("Вечерние", spinner.getItemAtPosition(0));

        // Subcategory 0 from 3000 to 5000, and the result's title names both the subcategory and
        // the range.
        FilteredProductActivity result = applyFilter(filter, 0, 3000, 5000);
        assertEquals("Вечерние, 3000-5000 RUB",
                ((TextView) result.findViewById(R.id.actyvity_filtered_title)).getText().toString());
        final ListView found = grid(result);
        // Eight products of that subcategory fall in the range, and a fractional price is shown
        // with its fraction.
        Wait.until("the matching products", () -> products(found) == 8);
        List<String> prices = texts(found, R.id.adapter_centro_grid_item_price_label);
        assertEquals(Arrays.asList("3240 RUB", "3490 RUB", "3740 RUB", "3990 RUB", "4240.5 RUB", "4490 RUB",
                "4740 RUB", "4990 RUB"), prices);
        ToggleButton firstHeart = (ToggleButton) found.getChildAt(0).findViewById(R.id.adapter_centro_grid_item_toggle_button);
        // The first match is the product put on the wishlist above, so its heart comes from the
        // database; another tile in the same row stays unchecked.
        assertTrue(firstHeart.isChecked());
        assertFalse(((ToggleButton) ((ViewGroup) found.getChildAt(0)).getChildAt(2)
                .findViewById(R.id.adapter_centro_grid_item_toggle_button)).isChecked());

        // nothing in «Повседневные» costs under 1500
        final ListView none = grid(applyFilter(filter, 1, 990, 1500));
        // The empty message sits in the grid's parent layout, not in the list.
        final View empty = ((View) none.getParent()).findViewById(R.id.filter_empty_layout);
        // An empty result shows the filter's own empty text, not the catalog's.
        Wait.until("the empty text", () -> empty.isShown());
        assertEquals(context.getString(R.string.filter_empty_page_text_1),
                ((TextView) empty.findViewById(R.id.empty_text_1)).getText().toString());
    }

    @Test
    public void aNextVisitReadsTheStoredCatalogsAndAnEmptyTabSaysSo() throws Exception {
        // A different city, country and domain are stored, and the catalogs for those are the two
        // titles expected below.
        SharedPreferencesUtil.putCityId(context, 4);
        SharedPreferencesUtil.putCountryId(context, 2);
        SharedPreferencesUtil.putDomain(context, "shop-by.example");
        // The first open loads the catalogs and stores them, after which no load is needed.
        openCatalog(1, "Платья", "Обувь");
        assertFalse(CacheUtils.isCatalogsLoadNeed());
        // The second open must show the same titles, taken from the stored catalogs, and tapping
        // row 1 opens the second catalog.
        CatalogActivity catalog = openCatalog(1, "Платья", "Обувь");
        final ViewPager pager = (ViewPager) catalog.findViewById(R.id.activity_catalog_view_pager);
        assertEquals("ТУФЛИ", pager.getAdapter().getPageTitle(0));
        assertEquals("КРОССОВКИ", pager.getAdapter().getPageTitle(1));

        // Switching without animation moves the scroll at once, so shownGrid picks the second
        // page.
        pager.setCurrentItem(1, false);
        final ListView grid = shownGrid(catalog);
        // An empty subcategory shows the catalog's empty view inside the grid's parent.
        final View empty = ((View) grid.getParent()).findViewById(R.id.swipe_refresh_emptyview_container);
        Wait.until("the empty text", () -> empty.isShown());
        assertEquals(context.getString(R.string.catalog_empty_text),
                ((TextView) empty.findViewById(R.id.empty_view_text)).getText().toString());

        // the stored catalog reaches the filtered list's title
        shadowOf(catalog).clickMenuItem(R.id.catalog_activity_filter);
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class,
                shadowOf(catalog).getNextStartedActivity()).setup().visible().get();
        // The catalog read from storage reaches the filter and names the filtered list.
        assertEquals("Обувь", applyFilter(filter, 0, 89, 190).getSupportActionBar().getTitle());

        // without a catalog there is no subcategory to filter by, and apply opens nothing
        FilterActivity bare = Robolectric.buildActivity(FilterActivity.class).setup().visible().get();
        // Built with no intent, the filter has no catalog, so apply must not start an activity.
        bare.findViewById(R.id.activity_filter_apply_button).performClick();
        assertNull(shadowOf(bare).getNextStartedActivity());
    }

    /** Picks a subcategory and a price range and applies them. */
    @SuppressWarnings("unchecked")
    private static FilteredProductActivity applyFilter(FilterActivity filter, int subcategory, int min, int max) {
        ((Spinner) filter.findViewById(R.id.activity_filter_products_spinner)).setSelection(subcategory);
        // The range bar is the first child of the seekbar container, and its selected values are
        // set directly.
        ViewGroup bars = (ViewGroup) filter.findViewById(R.id.filter_fragment_seekbar_container);
        RangeCentroSeekBar<Integer> bar = (RangeCentroSeekBar<Integer>) bars.getChildAt(0);
        bar.setSelectedMinValue(min);
        bar.setSelectedMaxValue(max);
        // Apply starts FilteredProductActivity, whose intent is then used to build that screen.
        filter.findViewById(R.id.activity_filter_apply_button).performClick();
        Intent next = shadowOf(filter).getNextStartedActivity();
        return Robolectric.buildActivity(FilteredProductActivity.class, next).setup().visible().get();
    }

    /**
     * The filtered screen reuses the product grid's list view id.
     */
    private static ListView grid(FilteredProductActivity result) {
        return (ListView) result.findViewById(R.id.fragment_product_grid_list_view);
    }
}
