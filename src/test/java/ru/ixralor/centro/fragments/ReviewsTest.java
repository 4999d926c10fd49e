/*
 * Drives the reviews section end to end under Robolectric: the album list, one album's photo grid,
 * then a single photo in the full-size viewer and its share action. Robolectric records started
 * activities without launching them, so each step takes the intent the previous screen started and
 * builds the next activity from it. The screens work through shared state: the photo grid saves
 * its photos through FileCacheUtil, and the viewer's pages and current page match that saved list.
 * The test checks that list directly, and the helper methods turn each photo's two image URLs into
 * short file names for one compact assertion.
 */
package ru.ixralor.centro.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

import ru.ixralor.centro.R;
import ru.ixralor.centro.Wait;
import ru.ixralor.centro.activities.MainActivity;
import ru.ixralor.centro.activities.PhotoViewActivity;
import ru.ixralor.centro.activities.PhotosActivity;
import ru.ixralor.centro.data.Album;
import ru.ixralor.centro.data.Photo;
import ru.ixralor.centro.utils.FileCacheUtil;
import ru.ixralor.centro.views.SupportViewPagerExtended;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReviewsTest {

    /**
     * The application context, used to build the first intent and to read the photo list the grid
     * saves.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * True once the ImageView with this id inside the cell has a drawable, which is how the test
     * tells a loaded image from one still on its way.
     */
    private static boolean hasImage(View cell, int id) {
        return ((ImageView) cell.findViewById(id)).getDrawable() != null;
    }

    @Test
    public void albumsThenAnAlbumsPhotosThenAPhotoFullSize() throws Exception {
        // Drawer position 7 is passed as an extra, so MainActivity opens straight on the albums
        // section.
        Intent intent = new Intent(context, MainActivity.class).putExtra(MainActivity.EXTRA_DRAWER_POSITION, 7);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        final AbsListView albums = (AbsListView) main.findViewById(R.id.abslistview);
        // Waits through Wait.until for all three albums and for the first cell's cover image,
        // since the list fills and the images load after setup returns.
        Wait.until("the albums", () -> albums.getCount() == 3 && albums.getChildCount() > 0
                && hasImage(albums.getChildAt(0), R.id.adapter_reviews_album_list_image));
        Album first = (Album) albums.getItemAtPosition(0);
        assertEquals("Отзывы покупателей", ((TextView) albums.getChildAt(0).findViewById(R.id.adapter_reviews_album_list_title)).getText().toString());
        // the cover is the "r" size, or the last size when there is none
        assertEquals("https://api.vk.com/photos/a101_r.jpg", first.getImagePath());
        // The second album takes the fallback case, so its cover ends in the "x" size.
        assertEquals("https://api.vk.com/photos/a102_x.jpg", ((Album) albums.getItemAtPosition(1)).getImagePath());

        // Clicking the first album only records an intent; the next line reads it back so that
        // PhotosActivity can be built with the album it names.
        albums.performItemClick(albums.getChildAt(0), 0, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        PhotosActivity photosScreen = Robolectric.buildActivity(PhotosActivity.class, next).setup().get();
        final GridView grid = (GridView) photosScreen.findViewById(R.id.fragment_photos_gridview);
        // the header row and three photos; the grid draws its header, which its first cell holds as its tag
        Wait.until("the album's photos under its blurred cover", () -> grid.getCount() > 3 && grid.getChildCount() > 0
                && hasImage((View) grid.getChildAt(0).getTag(), R.id.adapter_photo_gridview_header_image));
        // The grid's first child does not hold the header view itself; the header is read from
        // that child's tag.
        View header = (View) grid.getChildAt(0).getTag();
        assertEquals("Отзывы покупателей", ((TextView) header.findViewById(R.id.adapter_photo_title_label)).getText().toString());

        // the grid's photos are saved for the viewer, with the largest size as high and the next as medium
        ArrayList<Photo> saved = new FileCacheUtil<Photo>(context).loadListFromFile().getData();
        assertEquals(3, saved.size());
        // Each photo adds a high name and a medium name, so three photos give six names; photo
        // 2003 shows "b" twice, so a single size fills both fields.
        assertEquals("p2001_xxb p2001_xb p2002_xb p2002_b p2003_b p2003_b", names(saved));
        assertEquals("Спасибо за туфли", saved.get(1).getOwnerComment().getContent());

        // a tap on the second photo opens it full size from the saved list
        for (int i = 0; i < grid.getChildCount(); i++) {
            Object item = grid.getItemAtPosition(grid.getFirstVisiblePosition() + i);
            if (item instanceof Photo && ((Photo) item).getId() == 2002) {
                grid.performItemClick(grid.getChildAt(i), grid.getFirstVisiblePosition() + i, 0);
            }
        }
        Intent viewer = shadowOf(photosScreen).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), viewer.getComponent().getClassName());
        PhotoViewActivity photoScreen = Robolectric.buildActivity(PhotoViewActivity.class, viewer).setup().get();
        final SupportViewPagerExtended pager = (SupportViewPagerExtended) photoScreen.findViewById(R.id.activity_photo_viewer_pager);
        Wait.until("the pager", () -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getCount());
        // Page 1 is photo 2002's index in the saved list, so the viewer opens on the tapped photo
        // and not on the first one.
        assertEquals(1, pager.getCurrentItem());
        // instantiateItem returns the fragment for page 1, whose view holds that photo's comment,
        // count and image.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
        final View v = page.getView();
        assertEquals("Спасибо за туфли", ((TextView) v.findViewById(R.id.fragment_photo_view_photo_comment_label)).getText().toString());
        // The comment counter label shows the saved photo's getCommentsGlobalCount as text.
        assertEquals(String.valueOf(saved.get(1).getCommentsGlobalCount()),
                ((TextView) v.findViewById(R.id.fragment_photo_view_comment_image)).getText().toString());
        Wait.until("the photo", () -> hasImage(v, R.id.fragment_photo_view_image));

        v.findViewById(R.id.fragment_photo_view_share_button).performClick();
        // A one-element array lets the lambda below store the intent it finds, because a lambda
        // can only capture effectively final locals.
        final Intent[] share = new Intent[1];
        Wait.until("the share", () -> (share[0] = shadowOf(photoScreen).getNextStartedActivity()) != null);
        // The started intent is a chooser, and the actual send intent travels inside it as
        // EXTRA_INTENT.
        Intent sent = share[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The shared stream must point to a file that exists and is not empty, so the image was
        // written to disk before it was shared.
        assertTrue(new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    }

    /**
     * Joins the file name of each photo's high and medium URLs with spaces; trim drops the space
     * left after the last name.
     */
    private static String names(ArrayList<Photo> photos) {
        StringBuilder out = new StringBuilder();
        for (Photo p : photos) {
            out.append(name(p.getImagePathHigh())).append(' ').append(name(p.getImagePathMed())).append(' ');
        }
        return out.toString().trim();
    }

    /**
     * Keeps the text between the last '/' and the last '.', so ".../a101_r.jpg" gives "a101_r";
     * the URL must have a dot after its last slash.
     */
    private static String name(String url) {
        return url.substring(url.lastIndexOf('/') + 1, url.lastIndexOf('.'));
    }
}
