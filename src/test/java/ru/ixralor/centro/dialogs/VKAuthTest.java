/*
 * Tests signing in to VK from the like button of PhotoViewActivity, and holds static helpers that
 * the comment tests import. openPhoto first writes the album's photo list to the file cache and
 * then opens the activity at a position in that list. A tap on like while signed out asks for
 * confirmation and then shows a WebView dialog. followRedirect hands that WebView the redirect URL
 * from signInRedirect, after which the token and user id are in the "auth_VK_info" preferences.
 * Like state and counts are read back through CommandExecutor, which returns the command's data
 * directly.
 */
package ru.ixralor.centro.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import ru.ixralor.centro.R;
import ru.ixralor.centro.Wait;
import ru.ixralor.centro.activities.PhotoViewActivity;
import ru.ixralor.centro.command.CommandExecutor;
import ru.ixralor.centro.command.VKAddLikeCommand;
import ru.ixralor.centro.command.VKDeleteLikeCommand;
import ru.ixralor.centro.command.VKGetPhotosFromAlbumCommand;
import ru.ixralor.centro.command.VKIsLikedCommand;
import ru.ixralor.centro.data.Photo;
import ru.ixralor.centro.utils.FileCacheUtil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Signing in to VK from a photo's like, liking it, and a refused token. Photo 2006 (album 103). */
@RunWith(RobolectricTestRunner.class)
public class VKAuthTest {

    /**
     * The application context; every test reads and writes the same "auth_VK_info" preferences
     * through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Where the stand-in's sign-in page sends the user who signs in as userId. */
    public static String signInRedirect(long userId) throws Exception {
        // Requests the sign-in URL for a given user with grant set. Redirects are not followed, so
        // the 302 status and its Location header can be read here instead of the redirect target.
        HttpURLConnection connection = (HttpURLConnection) new URL(VKAuthDialogFragment.AUTH_URL
                + "&user_id=" + userId + "&grant=1").openConnection();
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }

    public static String tokenOf(long userId) throws Exception {
        // Keeps only the text after "access_token=" up to the next '&' or the end, so a Location
        // of "...#access_token=abc&user_id=7" yields "abc".
        return signInRedirect(userId).replaceAll(".*access_token=([^&]*).*", "$1");
    }

    /** The sign-in dialog's page goes on to the redirect. */
    public static void followRedirect(FragmentManager manager, String tag, String url) throws Exception {
        // The dialog's WebView exists only once the fragment with that tag has created its Dialog,
        // so both must be non-null before the lookup below.
        Wait.until("the sign-in dialog", () -> manager.findFragmentByTag(tag) != null
                && ((DialogFragment) manager.findFragmentByTag(tag)).getDialog() != null);
        WebView webView = (WebView) ((DialogFragment) manager.findFragmentByTag(tag)).getDialog()
                .findViewById(R.id.dialog_vk_auth_webview);
        // Checks that the dialog opened the sign-in page, then calls its WebViewClient directly as
        // if that page had navigated to the redirect; this is where the client takes the token.
        assertEquals(VKAuthDialogFragment.AUTH_URL, shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /** PhotoViewActivity on a photo of the album, whose list PhotosFragment saves first. */
    public static PhotoViewActivity openPhoto(Context context, long album, int position) throws Exception {
        // The activity receives only a position, so the album's list must already be in the file
        // cache before it is built; the command runs synchronously and returns the photos.
        new FileCacheUtil<Photo>(context).saveListToFile(CommandExecutor.executeCommand(context,
                new VKGetPhotosFromAlbumCommand(album)).getData());
        PhotoViewActivity activity = Robolectric.buildActivity(PhotoViewActivity.class, new Intent()
                .putExtra(PhotoViewActivity.EXTRA_POSITION_DATA, position)).setup().get();
        // Returns once the photo page has inflated its like button, which the callers tap or read.
        Wait.until("the photo", () -> activity.findViewById(R.id.fragment_photo_view_like_button) != null);
        return activity;
    }

    private static void tap(View view) {
        // Sends a down event and then an up event 50 ms later at (1,1), so the view's touch
        // handling runs as for a finger tap, not just its click listener.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private boolean liked(String token) {
        // The is-liked command reports 1 for liked; any other value counts as not liked.
        return CommandExecutor.executeCommand(context, new VKIsLikedCommand("photo", 2006, token)).getData() == 1;
    }

    /**
     * Reads the like count of the album's first photo from the server on each call, so a polling
     * wait sees each change.
     */
    private int likes() {
        return CommandExecutor.executeCommand(context, new VKGetPhotosFromAlbumCommand(103)).getData()
                .get(0).getOwnerComment().getLikesCount();
    }

    private String token() {
        // Returns the stored token, or an empty string before any sign-in.
        return context.getSharedPreferences("auth_VK_info", Context.MODE_PRIVATE).getString("access_token", "");
    }

    @Test
    public void aLikeAsksToSignInThenLikeAndUnlikeChangeTheCount() throws Exception {
        PhotoViewActivity activity = openPhoto(context, 103, 0);
        FragmentManager manager = activity.getSupportFragmentManager();
        ToggleButton like = (ToggleButton) activity.findViewById(R.id.fragment_photo_view_like_button);

        // No token is stored yet, so this tap opens the sign-in question instead of sending a
        // like.
        tap(like);
        Wait.until("the question", () -> manager.findFragmentByTag("vkAuthConfirm") != null);
        ((AlertDialog) ((DialogFragment) manager.findFragmentByTag("vkAuthConfirm")).getDialog())
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Signing in as user 1003 must store that id as the current user.
        followRedirect(manager, "vkAuth", signInRedirect(1003));
        assertEquals(1003L, context.getSharedPreferences("auth_VK_info", Context.MODE_PRIVATE).getLong("current_user_id", -1));
        // Signed in, the toggle shows whether this user likes the photo; each tap turns it over.
        boolean wasLiked = liked(token());
        // Once signed in, the toggle is loaded from the server, so the test waits until it matches
        // the state read with the stored token.
        Wait.until("the like state", () -> like.isChecked() == wasLiked);
        int before = likes();
        tap(like);
        // The first tap flips the like: a liked photo loses one like and an unliked photo gains
        // one.
        Wait.until("the like", () -> likes() == before + (wasLiked ? -1 : 1));
        tap(like);
        // The second tap flips it back, so the count and the toggle return to where they started.
        Wait.until("the unlike", () -> likes() == before);
        assertEquals(wasLiked, like.isChecked());
    }

    @Test
    public void aRefusedTokenLeadsBackToSignInAndTheLikeGoesAgain() throws Exception {
        // The preferences claim a signed-in user 1004 holding the token "refused", which the
        // server rejects.
        context.getSharedPreferences("auth_VK_info", Context.MODE_PRIVATE).edit().putBoolean("logged_in_vk", true)
                .putString("access_token", "refused").putLong("current_user_id", 1004).commit();
        // Removes 1004's like with a valid token first, so the like sent after signing in again is
        // a real change.
        CommandExecutor.executeCommand(context, new VKDeleteLikeCommand("photo", 2006, tokenOf(1004)));
        PhotoViewActivity activity = openPhoto(context, 103, 0);
        tap(activity.findViewById(R.id.fragment_photo_view_like_button));
        // The sign-in dialog on this path is tagged "auth", not "vkAuth" as in the first test.
        followRedirect(activity.getSupportFragmentManager(), "auth", signInRedirect(1004));
        // The like tapped before the refusal is sent again with the new token, without a second
        // tap.
        Wait.until("the like", () -> liked(token()));
    }

    @Test
    public void aPhotoAlreadyLikedShowsItsHeartAndSendsNoLike() throws Exception {
        // A valid token is stored and the photo is liked before the activity opens, so the heart
        // must show on load.
        String token = tokenOf(1004);
        context.getSharedPreferences("auth_VK_info", Context.MODE_PRIVATE).edit().putBoolean("logged_in_vk", true)
                .putString("access_token", token).putLong("current_user_id", 1004).commit();
        CommandExecutor.executeCommand(context, new VKAddLikeCommand("photo", 2006, token));
        AtomicInteger requests = new AtomicInteger();
        // Counts every AsyncTask the activity starts and still runs it on the thread pool, so the
        // app behaves as normal while requests are tallied.
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            requests.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(r);
        });
        PhotoViewActivity activity = openPhoto(context, 103, 0);
        ToggleButton like = (ToggleButton) activity.findViewById(R.id.fragment_photo_view_like_button);
        Wait.until("the like state", like::isChecked);
        // Exactly two tasks are expected, the album read and the is-liked check; a third would
        // mean a like was sent.
        assertEquals("the album's read and whether it is liked, no like", 2, requests.get());
        // Removes the like again so other tests that use this photo start from an unliked state.
        CommandExecutor.executeCommand(context, new VKDeleteLikeCommand("photo", 2006, token));
    }
}
