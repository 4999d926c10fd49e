/*
 * Tests the barcode price check that drawer section 4 opens. openScanner builds MainActivity on
 * that section and checks that the container holds CaptureFragment, and scan types a code, presses
 * the read button and returns whatever activity the lookup started, or null. A known code opens
 * ProductViewActivity and adds an entry to the day's history. An empty field, an unknown code and
 * an unreachable server start nothing and each show their own message. Each test starts from the
 * empty database that NotesTest sets up, so the history counts checked at the end come only from
 * that test's scans.
 */
package ru.ixralor.centro.fragments;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.ixralor.centro.R;
import ru.ixralor.centro.Wait;
import ru.ixralor.centro.activities.MainActivity;
import ru.ixralor.centro.activities.NotesActivity;
import ru.ixralor.centro.activities.ProductViewActivity;
import ru.ixralor.centro.utils.SharedPreferencesUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drawer section 4: the price check by barcode (CaptureFragment). */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    /**
     * Application context used for intents, string resources, preferences and history queries.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void emptyDatabase() throws Exception {
        // Reuses NotesTest's own setup so the history that both tests count starts empty.
        new NotesTest().emptyDatabase();
    }

    /**
     * Package-private and static so other tests can open the scanner; visible() attaches the views
     * so clicks and field errors behave as on a shown screen.
     */
    static MainActivity openScanner(Context context) {
        Intent start = new Intent(context, MainActivity.class).putExtra(MainActivity.EXTRA_DRAWER_POSITION, 4);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().visible().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CaptureFragment);
        return main;
    }

    /** Types the code, presses the button and waits until the lookup is over; returns what it opened. */
    static Intent scan(MainActivity main, String code) throws Exception {
        ((EditText) main.findViewById(R.id.fragment_capture_barcode_edit)).setText(code);
        // The button is looked up once and kept, because its enabled state also tells when the
        // lookup is over.
        final View button = main.findViewById(R.id.fragment_capture_read_button);
        button.performClick();
        // The wait only checks that the button is enabled again; scan returns as soon as that
        // holds.
        Wait.until("the lookup of " + code, () -> button.isEnabled());
        // Gives null when the lookup started nothing, which the failure test asserts for each
        // case.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void knownBarcodesOpenTheirProductsAndJoinTodaysHistory() throws Exception {
        MainActivity main = openScanner(context);
        // This known code yields a product intent, from which the product page is built to check
        // its title and price labels.
        Intent product = scan(main, "4600000000015");
        ProductViewActivity page = Robolectric.buildActivity(ProductViewActivity.class, product).setup().visible().get();
        assertEquals("ПЛАТЬЕ ВЕЧЕРНЕЕ КРАСНОЕ, МОДЕЛЬ 1", ((TextView) page.findViewById(R.id.activity_products_title_label)).getText().toString());
        assertEquals("3240 RUB", ((TextView) page.findViewById(R.id.activity_products_price_label)).getText().toString());
        // A second known code also opens the product page, so the day's history now holds two
        // entries.
        assertEquals(ProductViewActivity.class.getName(), scan(main, "4600000000022").getComponent().getClassName());

        assertEquals(context.getString(R.string.fragment_check_price_title), main.getSupportActionBar().getTitle());
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.capture_action_history).isVisible());
        // clickMenuItem returns true only if the item was handled, and the handler is expected to
        // open NotesActivity.
        assertTrue(shadowOf(main).clickMenuItem(R.id.capture_action_history));
        assertEquals(NotesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Two successful scans give exactly two history entries.
        assertEquals(2, NotesTest.history(context).size());
    }

    @Test
    public void anEmptyFieldAnUnknownCodeOrNoServerOpenNothingAndSaySo() throws Exception {
        MainActivity main = openScanner(context);
        View notFound = main.findViewById(R.id.fragment_capture_not_found_text);

        // An empty code starts nothing and puts the error on the field itself instead of showing
        // the not-found text.
        assertNull(scan(main, ""));
        EditText field = (EditText) main.findViewById(R.id.fragment_capture_barcode_edit);
        assertEquals(context.getString(R.string.fragment_capture_barcode_empty), field.getError().toString());

        // A code the server does not know also starts nothing, but shows the not-found text.
        assertNull(scan(main, "4600000000999"));
        assertEquals(View.VISIBLE, notFound.getVisibility());

        // Pointing the domain at an address that cannot answer turns the next lookup into a
        // connection failure; commit() writes the change before scan runs.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(SharedPreferencesUtil.DOMAIN, "localhost:9").commit();
        assertNull(scan(main, "4600000000015"));
        assertEquals(context.getString(R.string.error_internet_connecton), ShadowToast.getTextOfLatestToast());
        // A connection failure shows only the toast and leaves the not-found text hidden, unlike
        // the unknown code before it.
        assertEquals(View.GONE, notFound.getVisibility());
        // None of the failed lookups adds anything to the history.
        assertEquals(0, NotesTest.history(context).size());
    }
}
