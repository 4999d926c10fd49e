/*
 * Drives the product screens in Robolectric: it opens a catalog's grid, taps a product, and starts
 * ProductViewActivity from the intent that tap recorded, since a started activity is only
 * recorded, not launched. Other products come straight from GetProductById, executed synchronously
 * on the test thread. The wishlist lives in the DBHelper database, emptied before each test, and
 * changes travel back to the caller in result intents that the tests hand over with receiveResult.
 * Loads run in AsyncTasks, so the tests wait with Wait.until or reroute the AsyncTask executor to
 * control when they finish.
 */
package ru.ixralor.centro.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import ru.ixralor.centro.R;
import ru.ixralor.centro.Wait;
import ru.ixralor.centro.adapters.ProductGridAdapter;
import ru.ixralor.centro.command.GetProductById;
import ru.ixralor.centro.data.Catalog;
import ru.ixralor.centro.data.Deal;
import ru.ixralor.centro.data.Product;
import ru.ixralor.centro.data.Subcategory;
import ru.ixralor.centro.utils.DBHelper;
import ru.ixralor.centro.utils.SharedPreferencesUtil;
import ru.ixralor.centro.views.ProductViewPager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProductViewTest {

    /**
     * The Robolectric application, shared by the database helper, the preferences and the
     * commands.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Set by openTheGrid and read afterwards: taps record their intents on it, and results are
     * delivered back to it; tests that never open the grid leave it null.
     */
    private ActivityController<CatalogActivity> catalog;

    @Before
    public void emptyTheDatabase() {
        // The database helper outlives a test, and with it what earlier tests stored.
        DBHelper helper = DBHelper.getInstance(context);
        // Clearing every table makes the wishlist counts asserted below, 1 and then 0, independent
        // of test order.
        helper.clearAllTables(helper.getConnectionSource());
    }

    /** Opens the evening dresses' grid. */
    private ListView openTheGrid() {
        Subcategory evening = new Subcategory();
        evening.setId(11);
        evening.setTitle("Вечерние");
        ArrayList<Subcategory> subcategories = new ArrayList<>();
        subcategories.add(evening);
        Catalog dresses = new Catalog();
        dresses.setId(1);
        dresses.setSubcategories(subcategories);
        // setup() runs create, start and resume; visible() attaches the window so the list lays
        // out rows that getChildAt can return.
        catalog = Robolectric.buildActivity(CatalogActivity.class,
                new Intent(context, CatalogActivity.class).putExtra("catalog", dresses)).setup().visible();
        // Rows arrive from a background load, so the list may still be empty when returned.
        return (ListView) catalog.get().findViewById(R.id.fragment_product_grid_list_view);
    }

    /** Opens the evening dresses' grid and taps a product tile, as the user does. */
    private Intent tapAProductOfTheGrid() throws Exception {
        final ListView grid = openTheGrid();
        // A first row without a price label does not count, so the wait ends only once a product
        // row is bound.
        Wait.until("the products", () -> grid.getChildCount() > 0
                && grid.getChildAt(0).findViewById(R.id.adapter_centro_grid_item_price_label) != null);
        // Scrolling to the top and letting the looper lay out makes child 0 the first product, the
        // row the result test later expects checked.
        grid.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        grid.getChildAt(0).findViewById(R.id.adapter_centro_grid_product_root).performClick();
        // Robolectric only records the start; the caller builds the next activity from this intent
        // itself.
        Intent next = shadowOf(catalog.get()).getNextStartedActivity();
        assertEquals(ProductViewActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static Product shown(Intent intent) {
        // The intent carries the whole list and the index of the tapped product; a missing
        // position gives -1, and get then throws.
        ArrayList<Product> products = (ArrayList<Product>) intent.getSerializableExtra(ProductViewActivity.EXTRA_PRODUCTS_DATA);
        return products.get(intent.getIntExtra(ProductViewActivity.EXTRA_POSITION, -1));
    }

    /**
     * FragmentPagerAdapter tags each page fragment as android:switcher:<pager id>:<item id>, the
     * item id being the position by default; a page not yet instantiated gives null here and
     * getView throws.
     */
    private static View page(ProductViewActivity activity, int position) {
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:"
                + R.id.activity_product_viewer_pager + ":" + position).getView();
    }

    /**
     * Assumes the view with that id is a TextView.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void aProductFromTheGridShowsItsPageSwipesToTheNextAndOpensAnImageFullScreen() throws Exception {
        Intent intent = tapAProductOfTheGrid();
        Product product = shown(intent);
        // The index is needed again for the next page, so the list must hold a product at position
        // + 1.
        int position = intent.getIntExtra(ProductViewActivity.EXTRA_POSITION, -1);
        ProductViewActivity activity = Robolectric.buildActivity(ProductViewActivity.class, intent).setup().visible().get();

        View page = page(activity, position);
        // The action bar shows the title as given, the page label upper-cased.
        assertEquals(product.getTitle(), activity.getSupportActionBar().getTitle().toString());
        assertEquals(product.getTitle().toUpperCase(), text(page, R.id.activity_products_title_label));
        // Accepts an integer or decimal amount before the currency, such as 1990 RUB or 1990.5
        // RUB.
        assertTrue(text(page, R.id.activity_products_price_label).matches("\\d+(\\.\\d+)? RUB"));
        ProductViewPager images = (ProductViewPager) page.findViewById(R.id.activity_products_viewpager);
        // One image page per URL.
        assertEquals(product.getImagesUrls().size(), images.getAdapter().getCount());
        // instantiateItem returns the page's fragment for position 0; its view is the ImageView,
        // whose drawable arrives only after a background load.
        final ImageView image = (ImageView) ((Fragment) images.getAdapter().instantiateItem(images, 0)).getView();
        Wait.until("the first image", () -> image.getDrawable() != null);

        ViewPager pager = (ViewPager) activity.findViewById(R.id.activity_product_viewer_pager);
        pager.setCurrentItem(position + 1);
        // idleFor advances the clock by a second, letting the page scroll and its change callback
        // run before the title is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Product next = ((ArrayList<Product>) intent.getSerializableExtra(ProductViewActivity.EXTRA_PRODUCTS_DATA)).get(position + 1);
        assertEquals(next.getTitle(), activity.getSupportActionBar().getTitle().toString());
        assertEquals(next.getTitle().toUpperCase(), text(page(activity, position + 1), R.id.activity_products_title_label));

        // The next page's own image pager, fetched again because the earlier one belongs to the
        // first page.
        images = (ProductViewPager) page(activity, position + 1).findViewById(R.id.activity_products_viewpager);
        ((Fragment) images.getAdapter().instantiateItem(images, 0)).getView().performClick();
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), full.getComponent().getClassName());
        // Tapping the first image passes that image's URL on, not the product.
        assertEquals(next.getImagesUrls().get(0), full.getStringExtra(ImageViewActivity.EXTRA_IMAGE_URL));
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, full).setup().visible().get();
        final ImageView photo = (ImageView) viewer.findViewById(R.id.fragment_image_view_image);
        Wait.until("the full-screen image", () -> photo.getDrawable() != null);
    }

    @Test
    public void theHeartPutsItInTheWishlistWhichListsItAndTheGridFollows() throws Exception {
        Intent intent = tapAProductOfTheGrid();
        Product product = shown(intent);
        ActivityController<ProductViewActivity> controller = Robolectric.buildActivity(ProductViewActivity.class, intent).setup().visible();
        View page = page(controller.get(), intent.getIntExtra(ProductViewActivity.EXTRA_POSITION, -1));
        // The heart writes to the database within the click, since the count is read with no wait.
        page.findViewById(R.id.activity_products_favorite_btn).performClick();
        assertEquals(1, DBHelper.getInstance(context).getProductDao().queryForWishProducts().size());

        // Back ends the screen with RESULT_OK and only the changed products: one product, now
        // wished.
        controller.get().onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        Intent result = shadowOf(controller.get()).getResultIntent();
        ArrayList<Product> changed = (ArrayList<Product>) result.getSerializableExtra(ProductViewActivity.EXTRA_PRODUCTS_DATA);
        assertTrue(changed.size() == 1 && changed.get(0).isWished());
        // Handing the result to the catalog as if it had returned makes the grid update its own
        // copy; row 0 is the tapped product, so its heart shows checked.
        shadowOf(catalog.get()).receiveResult(intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        ListView grid = (ListView) catalog.get().findViewById(R.id.fragment_product_grid_list_view);
        assertTrue(((ToggleButton) grid.getChildAt(0).findViewById(R.id.adapter_centro_grid_item_toggle_button)).isChecked());

        // Drawer section 5 lists it; un-hearting it on its page empties the section.
        // Here the wishlist's read comes back before the list's first layout.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Drawer row 5 is the ProductsGridFragment section in MainActivityTest's list.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra(MainActivity.EXTRA_DRAWER_POSITION, 5)).create().start().resume();
        ShadowPausedAsyncTask.overrideExecutor(null);
        main.visible();
        final ListView wishlist = (ListView) main.get().findViewById(R.id.fragment_product_grid_list_view);
        Wait.until("the wishlist", () -> wishlist.getChildCount() > 0
                && wishlist.getChildAt(0).findViewById(R.id.adapter_centro_grid_item_price_label) != null);
        // The wishlist row shows the wished product's price with its currency.
        assertEquals(product.getPriceAndCurrency(), text(wishlist.getChildAt(0), R.id.adapter_centro_grid_item_price_label));
        wishlist.getChildAt(0).findViewById(R.id.adapter_centro_grid_product_root).performClick();
        // The wishlist starts the product screen for a result, which is what lets its changes come
        // back.
        Intent again = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        // Pausing and stopping main mimics leaving it while the product screen is in front.
        main.pause().stop();
        ProductViewActivity second = Robolectric.buildActivity(ProductViewActivity.class, again).setup().visible().get();
        // The wishlist's intent holds the one wished product at index 0.
        ToggleButton heart = (ToggleButton) page(second, 0).findViewById(R.id.activity_products_favorite_btn);
        assertTrue(heart.isChecked());
        heart.performClick();
        second.onBackPressed();
        // Un-hearting and going back returns the changed product, delivered to main before it
        // restarts so the wishlist drops it; the empty view then shows and the table holds no
        // wished product.
        shadowOf(main.get()).receiveResult(again, Activity.RESULT_OK, shadowOf(second).getResultIntent());
        main.restart().start().resume();
        final View empty = main.get().findViewById(R.id.swipe_refresh_emptyview_container);
        Wait.until("the empty wishlist", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, DBHelper.getInstance(context).getProductDao().queryForWishProducts().size());
    }

    @Test
    public void upReturnsTheChangedProductsAsBackDoes() throws Exception {
        ArrayList<Product> products = new ArrayList<>();
        // Fetched synchronously, so the product screen opens on server data without going through
        // the grid.
        products.add(new GetProductById("29", "1").execute(context).getData());
        ProductViewActivity activity = Robolectric.buildActivity(ProductViewActivity.class,
                ProductViewActivity.getStartIntent(context, 0, products)).setup().visible().get();
        page(activity, 0).findViewById(R.id.activity_products_favorite_btn).performClick();

        // android.R.id.home is the Up button; it must return the same result intent as back.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<Product> changed = (ArrayList<Product>) shadowOf(activity).getResultIntent()
                .getSerializableExtra(ProductViewActivity.EXTRA_PRODUCTS_DATA);
        assertTrue(changed.size() == 1 && changed.get(0).isWished());
    }

    /**
     * Counts the children of a row that are visible and hold an image, i.e. the tiles actually
     * shown; hidden slots of a recycled row are skipped.
     */
    private static int shownSlots(View row) {
        int slots = 0;
        for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
            View child = ((ViewGroup) row).getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && child.findViewById(R.id.adapter_centro_grid_item_image) != null) {
                slots++;
            }
        }
        return slots;
    }

    /**
     * The fixed width and height pin the row layout that the deal rows below depend on.
     */
    @Test
    @Config(qualifiers = "w640dp-h800dp")
    public void aRowOfTwoDealsAndARowOfOneTakeEachOthersViews() throws Exception {
        ListView grid = openTheGrid();
        // Copies of one empty product and one empty deal are enough, since only the row shape is
        // checked.
        ArrayList<Product> products = new ArrayList<>(Collections.nCopies(40, new Product()));
        ArrayList<Deal> deals = new ArrayList<>(Collections.nCopies(3, new Deal()));
        // Two deals a row: row 3 shows deals 0 and 1, row 7 deal 2 alone.
        ProductGridAdapter adapter = new ProductGridAdapter(catalog.get(), null, products, deals);
        // A view made for row 3 (two deals) is passed back as convertView for row 7 (one deal) and
        // must hide its second slot; the next line does the reverse and must show both slots
        // again.
        assertEquals(1, shownSlots(adapter.getView(7, adapter.getView(3, null, grid), grid)));
        assertEquals(2, shownSlots(adapter.getView(3, adapter.getView(7, null, grid), grid)));
    }

    @Test
    public void recommendationsLoadFromTheServerATapOpensOneAndShareAndStoresHandItOn() throws Exception {
        Intent intent = tapAProductOfTheGrid();
        final Product product = shown(intent);
        // The requests wait until the panel is open.
        final ArrayList<Runnable> requests = new ArrayList<>();
        // Instead of running, each AsyncTask body is kept in requests, so the progress bar can be
        // seen before any answer arrives.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        ProductViewActivity activity = Robolectric.buildActivity(ProductViewActivity.class, intent).setup().visible().get();
        View page = page(activity, intent.getIntExtra(ProductViewActivity.EXTRA_POSITION, -1));

        // Tapping the button opens the panel and shows the progress bar while the requests are
        // held.
        page.findViewById(R.id.activity_products_suggest_btn).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.activity_products_suggestions_view).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.progress_bar).getVisibility());
        // The default executor is restored, and the held requests run on the real thread pool,
        // their results posted back to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable request : requests) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(request);
        }
        final GridView suggestions = (GridView) page.findViewById(R.id.activity_products_suggestions_view_grid);
        // One tile per recommended id once every answer is in; the progress bar must then be
        // hidden.
        Wait.until("the recommended products", () -> suggestions.getChildCount() == product.getRecommendations().size());
        assertEquals(View.GONE, page.findViewById(R.id.progress_bar).getVisibility());
        Product first = (Product) suggestions.getAdapter().getItem(0);
        // Recommendations are int ids while getId is a long, hence the cast.
        assertTrue(product.getRecommendations().contains((int) first.getId()));
        assertEquals(first.getPriceAndCurrency(), text(suggestions.getChildAt(0), R.id.adapter_suggestion_item_price_label));
        // Tapping the tile opens a product screen positioned on that product.
        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(first, shown(next));

        // Tapping the label collapses the panel again.
        page.findViewById(R.id.activity_products_suggestions_label).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.activity_products_suggestions_view).getVisibility());
        page.findViewById(R.id.activity_products_share_btn).performClick();
        final Intent[] chooser = new Intent[1];
        // The chooser starts after background work, so each poll stores whatever intent it finds
        // in the array and the wait stops once one appears.
        Wait.until("the chooser", () -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        String shared = ((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The text starts with the title and the price without trailing zeros: a price of 1990.00
        // gives 1990, and 1990.50 gives 1990.5.
        assertTrue(shared, shared.startsWith(product.getTitle() + " " + product.getPrice().stripTrailingZeros().toPlainString()));
        assertTrue(shared, shared.endsWith(" RUB"));

        // The stores menu item opens the map with the product itself as an extra.
        shadowOf(activity).clickMenuItem(R.id.product_view_action_stores);
        Intent stores = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapStoresActivity.class.getName(), stores.getComponent().getClassName());
        assertEquals(product, stores.getSerializableExtra("EXTRA_PRODUCT_DATA"));
    }

    @Test
    public void aRecommendationThatCannotBeHadLeavesTheOthersShown() throws Exception {
        Product product = new GetProductById("1", "1").execute(context).getData();
        // Counted before the extra id is added, so it holds only the product's own
        // recommendations.
        int others = product.getRecommendations().size();
        // An extra id goes in at index 0, ahead of the others; the wait below expects only the
        // original count, so it must yield no tile while the rest still appear.
        product.getRecommendations().add(0, 999);
        ArrayList<Product> products = new ArrayList<>();
        products.add(product);
        ProductViewActivity activity = Robolectric.buildActivity(ProductViewActivity.class,
                ProductViewActivity.getStartIntent(context, 0, products)).setup().visible().get();
        View page = page(activity, 0);
        page.findViewById(R.id.activity_products_suggest_btn).performClick();
        final GridView suggestions = (GridView) page.findViewById(R.id.activity_products_suggestions_view_grid);
        Wait.until("the recommended products", () -> suggestions.getChildCount() == others);
    }

    @Test
    public void noImagesShowTheServersPlaceholderAndNoRecommendationsHideTheirButton() throws Exception {
        ArrayList<Product> products = new ArrayList<>();
        products.add(new GetProductById("29", "1").execute(context).getData());
        // The city and domain change after product 29 is fetched, so only product 32 comes from
        // the second domain, and its placeholder URL is built on that domain.
        SharedPreferencesUtil.putCityId(context, 4);
        SharedPreferencesUtil.putDomain(context, "shop-by.example");
        products.add(new GetProductById("32", "4").execute(context).getData());
        ProductViewActivity activity = Robolectric.buildActivity(ProductViewActivity.class,
                ProductViewActivity.getStartIntent(context, 0, products)).setup().visible().get();

        View noRecommendations = page(activity, 0);
        // Product 29 has no recommendations, so its button is hidden while the heart stays.
        assertEquals(View.GONE, noRecommendations.findViewById(R.id.activity_products_suggest_btn).getVisibility());
        assertEquals(View.VISIBLE, noRecommendations.findViewById(R.id.activity_products_favorite_btn).getVisibility());

        View noImages = page(activity, 1);
        ProductViewPager images = (ProductViewPager) noImages.findViewById(R.id.activity_products_viewpager);
        // A product without images still gets one page, the placeholder.
        assertEquals(1, images.getAdapter().getCount());
        assertEquals(View.GONE, noImages.findViewById(R.id.activity_products_share_btn).getVisibility());
        // Share and heart are hidden for the product without images.
        assertEquals(View.GONE, noImages.findViewById(R.id.activity_products_favorite_btn).getVisibility());
        ((Fragment) images.getAdapter().instantiateItem(images, 0)).getView().performClick();
        // The placeholder's URL follows the domain set above.
        assertEquals("https://shop-by.example/uploads/product/no_img.jpg",
                shadowOf(activity).getNextStartedActivity().getStringExtra(ImageViewActivity.EXTRA_IMAGE_URL));
    }

    /** Wishes the product and opens the wishlist section. */
    private MainActivity openTheWishlistWith(Product product) throws Exception {
        // Marks the product wished and stores it directly, without the heart button, before drawer
        // row 5 opens on it.
        product.setWished(true);
        DBHelper.getInstance(context).getProductDao().insertIntoWishlist(product);
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra(MainActivity.EXTRA_DRAWER_POSITION, 5)).setup().visible().get();
    }

    /**
     * The sw600dp-land qualifier selects the tablet landscape layout, with an image pager beside
     * the wishlist grid.
     */
    @Test
    @Config(qualifiers = "sw600dp-land")
    public void onATabletInLandscapeTheWishlistShowsAProductsImagesBesideTheGrid() throws Exception {
        Product product = new GetProductById("2", "1").execute(context).getData();
        MainActivity main = openTheWishlistWith(product);
        final ProductViewPager images = (ProductViewPager) main.findViewById(R.id.wishlist_products_viewpager);
        // The pager gets its adapter only once the wished product is loaded, so both conditions
        // are polled.
        Wait.until("the wished product's images", () -> images.getAdapter() != null && images.getChildCount() > 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_product_view_pager_container).getVisibility());
        assertEquals(product.getImagesUrls().size(), images.getAdapter().getCount());

        ((Fragment) images.getAdapter().instantiateItem(images, 0)).getView().performClick();
        // Tapping an image there starts the product screen for a result, positioned on the wished
        // product.
        assertEquals(product, shown(shadowOf(main).getNextStartedActivityForResult().intent));
    }

    @Test
    public void theWishlistBackFromTheBackStackListsItsProductsAgain() throws Exception {
        Product product = new GetProductById("2", "1").execute(context).getData();
        MainActivity main = openTheWishlistWith(product);
        // A blank fragment replaces the wishlist on the back stack, destroying its view; idling
        // commits the transaction.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container, new Fragment())
                .addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        // Popping brings the wishlist back with a new view, so the list is looked up on every poll
        // rather than held from before.
        main.getSupportFragmentManager().popBackStack();
        Wait.until("the wishlist", () -> {
            ListView wishlist = (ListView) main.findViewById(R.id.fragment_product_grid_list_view);
            return wishlist != null && wishlist.getChildCount() > 0
                    && wishlist.getChildAt(0).findViewById(R.id.adapter_centro_grid_item_price_label) != null;
        });
    }
}
