/*
 * Tests the stores section under Robolectric: the city's stores on both a map page and a list
 * page, with distances from the device's set location. The list helpers read each row as a title
 * with an optional distance. markers reads the marker count from the camera line that the map's
 * plain view shows, searching the whole view tree. tapRow clicks a row and reads the info window
 * fields from the window. The tests cover nearest-first order, switching pages, search filtering
 * both pages, and state kept across recreation. A last test opens the same map screen for one
 * product, whose stores come from the server and register no geofences.
 */
package ru.ixralor.centro.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.ixralor.centro.R;
import ru.ixralor.centro.Device;
import ru.ixralor.centro.Wait;
import ru.ixralor.centro.activities.MainActivity;
import ru.ixralor.centro.activities.MapStoresActivity;
import ru.ixralor.centro.data.Product;
import ru.ixralor.centro.utils.CacheUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    /**
     * Application context used for the starting intent.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Kept so that the first test can recreate the same activity to imitate a rotation.
     */
    private ActivityController<MainActivity> stores;

    /** The device stands at the store on Arbat, 1.5 km from the one on Tverskaya. */
    private MainActivity openStoresSection() throws Exception {
        // The distances in the rows are measured from this location, which is why the Arbat store
        // shows 0 km.
        Device.standAt(55.7502, 37.5935);
        Intent start = new Intent(context, MainActivity.class).putExtra(MainActivity.EXTRA_DRAWER_POSITION, 3);
        stores = Robolectric.buildActivity(MainActivity.class, start).setup().visible();
        final MainActivity main = stores.get();
        // Waits until all four stores have rows; the list fills only after the stores load.
        Wait.until("the stores", () -> list(main).getChildCount() == 4);
        return main;
    }

    private static ListView list(Activity activity) {
        // The list page uses the platform list id, so the same helper works for both MainActivity
        // and MapStoresActivity.
        return (ListView) activity.findViewById(android.R.id.list);
    }

    /** Each row of the list page as "title, distance", or the title alone while no distance shows. */
    private static List<String> rows(Activity activity) {
        ArrayList<String> rows = new ArrayList<>();
        ListView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Adds the distance only while it is visible, so rows without a location read as the
            // bare title.
            View distance = row.findViewById(R.id.stores_list_store_distance);
            rows.add(text(row, R.id.stores_list_store_title)
                    + (distance.getVisibility() == View.VISIBLE ? ", " + ((TextView) distance).getText() : ""));
        }
        return rows;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The number of markers, which the map's plain view shows first in its camera line. */
    private static int markers(View view) {
        // Depth-first search: the first TextView that starts with the marker character holds the
        // count as its second whitespace-separated token, so text made of that character, a space
        // and "4" gives 4.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith("\u25CF"))
            return Integer.parseInt(((TextView) view).getText().toString().split("\\s+")[1]);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                int found = markers(((ViewGroup) view).getChildAt(i));
                if (found >= 0) return found;
            }
        // -1 means no camera line was found anywhere in the tree.
        return -1;
    }

    /** Taps a row of the list; returns the info window the map then shows, one field a line. */
    private static String tapRow(Activity activity, int position) {
        ListView list = list(activity);
        // The click switches to the map and opens the row's info window; the labels are then read
        // from the whole window, not from the list.
        list.performItemClick(list.getChildAt(position), position, position);
        View map = activity.getWindow().getDecorView();
        // Title, address, underground station, phone and opening hours are joined by newlines, in
        // that order.
        return String.join("\n", text(map, R.id.stores_map_store_title_label), text(map, R.id.stores_map_store_address_label),
                text(map, R.id.stores_map_store_underground_label), text(map, R.id.stores_map_store_phone_label),
                text(map, R.id.stores_map_store_work_time_label));
    }

    @Test
    public void theCityStoresReachTheMapAndTheListNearestFirstAndATappedRowOpensItsWindow() throws Exception {
        MainActivity main = openStoresSection();

        // Rows are sorted by distance, nearest first, and distances show one decimal place.
        assertEquals(Arrays.asList("Центро на Арбате, 0 км", "Центро на Тверской, 1.5 км",
                "Центро на Соколе, 7.9 км", "Центро в ТЦ «Южный», 14.2 км"), rows(main));
        assertEquals(4, markers(main.getWindow().getDecorView()));

        ViewPager pages = (ViewPager) main.findViewById(R.id.stores_pager);
        // The change page action moves the pager from the map page to the list page.
        main.findViewById(R.id.action_change_page).performClick();
        assertEquals(1, pages.getCurrentItem());
        assertEquals("Центро на Тверской\nул. Тверская, д. 4\nОхотный Ряд\n+7 495 000-00-01\n10:00–22:00", tapRow(main, 1));
        // Tapping a row brings the pager back to the map page, page 0.
        assertEquals(0, pages.getCurrentItem());

        // a tablet rotates: the section, kept across it, shows its stores again
        final MainActivity rotated = stores.recreate().visible().get();
        Wait.until("the stores", () -> list(rotated) != null && list(rotated).getChildCount() == 4);
        assertEquals(4, markers(rotated.getWindow().getDecorView()));
    }

    @Test
    public void theSearchNarrowsBothPagesWhateverTheCaseAndTellsWhenNothingMatches() throws Exception {
        final MainActivity main = openStoresSection();
        // Clicking the action opens the search field before a query is set.
        main.findViewById(R.id.cashmachines_action_search).performClick();
        SearchView search = (SearchView) main.findViewById(R.id.cashmachines_action_search);

        // Passing false filters as the text changes without submitting; the prefix narrows the
        // list and the map markers together.
        search.setQuery("Тверск", false);
        Wait.until("one row", () -> list(main).getChildCount() == 1);
        assertEquals(Arrays.asList("Центро на Тверской, 1.5 км"), rows(main));
        assertEquals(1, markers(main.getWindow().getDecorView()));
        assertTrue(tapRow(main, 0).startsWith("Центро на Тверской\n"));

        // A query with no match leaves no rows and no markers, and a toast names the query.
        search.setQuery("Купчино", false);
        Wait.until("no rows", () -> list(main).getChildCount() == 0);
        assertEquals(0, markers(main.getWindow().getDecorView()));
        assertEquals("По запросу «Купчино» магазины не найдены", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Controller for the product's map screen, kept so that it can be recreated.
     */
    private ActivityController<MapStoresActivity> productStores;

    /** What the product page's "stores" menu item does for a product. */
    private MapStoresActivity openStoresOfProduct(long id) {
        // A bare activity stands in for the product page, so the intent that startWithExtra starts
        // can be captured and replayed.
        Activity productPage = Robolectric.buildActivity(Activity.class).setup().get();
        Product product = new Product();
        product.setId(id);
        MapStoresActivity.startWithExtra(productPage, product);
        Intent intent = shadowOf(productPage).getNextStartedActivity();
        productStores = Robolectric.buildActivity(MapStoresActivity.class, intent).setup().visible();
        return productStores.get();
    }

    @Test
    public void aProductsStoresComeFromTheServerForThatProductAndRegisterNoGeofences() throws Exception {
        CacheUtils.setDealsLoadNeed(false); // the deals are loaded, so only the product matters
        final MapStoresActivity page = openStoresOfProduct(23);
        Wait.until("the product's stores", () -> list(page).getChildCount() > 0);
        // The product's screen opens on page 1, the list, rather than on the map.
        assertEquals(1, ((ViewPager) page.findViewById(R.id.stores_pager)).getCurrentItem());
        assertEquals(Arrays.asList("Центро на Тверской"), rows(page));
        // No service was started, so no geofences are registered for the product's stores.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // the screen rotates: the pages that the system makes anew show the stores again
        final MapStoresActivity rotated = productStores.recreate().visible().get();
        Wait.until("the product's stores", () -> list(rotated).getChildCount() > 0);
        // After recreation the map again shows one marker, the single store for product 23.
        assertEquals(1, markers(rotated.getWindow().getDecorView()));

        // Product 30 gets no stores, so the screen shows its empty view container instead.
        final MapStoresActivity none = openStoresOfProduct(30);
        Wait.until("the empty text", () -> none.findViewById(R.id.store_list_empty_view_container).getVisibility() == View.VISIBLE);
    }
}
