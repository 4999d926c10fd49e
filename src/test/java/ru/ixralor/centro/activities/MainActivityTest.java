/*
 * Checks that each drawer row of MainActivity puts the right fragment into the container, going up
 * through every row and back down so each section is both entered and left; the expected classes
 * are listed in drawer order, so an index here is a drawer row.
 */
package ru.ixralor.centro.activities;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.google.zxing.client.android.CaptureFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.ixralor.centro.R;
import ru.ixralor.centro.fragments.CatalogsFragment;
import ru.ixralor.centro.fragments.DealsListFragment;
import ru.ixralor.centro.fragments.LookListFragment;
import ru.ixralor.centro.fragments.NewsListFragment;
import ru.ixralor.centro.fragments.ProductsGridFragment;
import ru.ixralor.centro.fragments.ReviewsAlbumFragment;
import ru.ixralor.centro.fragments.SettingsAndAboutFragment;
import ru.ixralor.centro.fragments.StoresFragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void eachDrawerRowShowsItsSection() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Class<?>[] sections = {DealsListFragment.class, CatalogsFragment.class, NewsListFragment.class,
                StoresFragment.class, CaptureFragment.class, ProductsGridFragment.class, LookListFragment.class,
                ReviewsAlbumFragment.class, SettingsAndAboutFragment.class};
        ListView drawer = (ListView) main.findViewById(R.id.navigation_drawer);
        // One expected class per drawer row, so a row added or removed fails here instead of
        // shifting every later comparison.
        assertEquals(sections.length, drawer.getAdapter().getCount());

        // Every row, then back down to the first, so each section is also left once.
        for (int i = 0; i < sections.length * 2; i++) {
            // With nine sections, i runs from 0 to 17: i = 0..8 gives rows 0..8, then i = 9 gives
            // 17 - 9 = 8 and i = 17 gives 0, so row 8 is clicked twice in a row.
            int row = i < sections.length ? i : sections.length * 2 - 1 - i;
            drawer.performItemClick(null, row, row);
            // Fragment transactions commit asynchronously, so the looper must run before the
            // container holds the new fragment.
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
            assertEquals("row " + row, sections[row], shown.getClass());
        }
    }
}
