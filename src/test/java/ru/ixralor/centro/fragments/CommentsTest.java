/*
 * Tests CommentsViewActivity on photos of album 102, signed in as user 1002, using the sign-in
 * helpers from VKAuthTest. Intents are passed through a Parcel, as a real start would do, so the
 * activity works on copies of the photo. The comments list has one header row, so a comment's
 * adapter position is its index plus one. Pages, author lookups, sends and likes all run as
 * AsyncTasks; one test holds them in a queue to release them in a chosen order. Comments sent to
 * the server persist between tests, so counts are always read fresh from the album.
 */
package ru.ixralor.centro.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.androidquery.AQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.ixralor.centro.R;
import ru.ixralor.centro.Wait;
import ru.ixralor.centro.activities.CommentsViewActivity;
import ru.ixralor.centro.activities.PhotoViewActivity;
import ru.ixralor.centro.command.CommandExecutor;
import ru.ixralor.centro.command.VKGetPhotosFromAlbumCommand;
import ru.ixralor.centro.command.VKSendComment;
import ru.ixralor.centro.data.Comment;
import ru.ixralor.centro.data.Photo;
import ru.ixralor.centro.data.VKCaptchaNeededError;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static ru.ixralor.centro.dialogs.VKAuthTest.followRedirect;
import static ru.ixralor.centro.dialogs.VKAuthTest.openPhoto;
import static ru.ixralor.centro.dialogs.VKAuthTest.signInRedirect;
import static ru.ixralor.centro.dialogs.VKAuthTest.tokenOf;

/** A photo's comments, signed in as user 1002: photo 2005 (album 102) takes comments, 2004 is read. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    /**
     * Indexed by author id minus 1001, so the four test users 1001 to 1004 map to positions 0 to
     * 3.
     */
    private static final String[] NAMES = {"Анна Смирнова", "Мария Иванова", "Елена Кузнецова", "Ольга Попова"};

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Writes the same preference keys the sign-in flow writes, so the activity starts signed in as
     * user 1002 with the given token.
     */
    private void signIn(String token) {
        context.getSharedPreferences("auth_VK_info", Context.MODE_PRIVATE).edit().putBoolean("logged_in_vk", true)
                .putString("access_token", token).putLong("current_user_id", 1002).commit();
    }

    /**
     * Reads the album again on each call, so comment counts include comments sent earlier in the
     * test.
     */
    private Photo photo(int index) {
        return CommandExecutor.executeCommand(context, new VKGetPhotosFromAlbumCommand(102)).getData().get(index);
    }

    /** The intent as the other activity gets it: through a Parcel, so its photo is a copy. */
    private static Intent delivered(Intent intent) {
        // Writing and reading the intent as a Parcelable makes a new Intent whose extras are
        // rebuilt from the parcel.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(intent, 0);
        parcel.setDataPosition(0);
        return parcel.readParcelable(Intent.class.getClassLoader());
    }

    private static CommentsViewActivity open(Intent intent) {
        // Every comments screen gets its intent through the parcel first, so it never shares the
        // caller's Photo object.
        return Robolectric.buildActivity(CommentsViewActivity.class, delivered(intent)).setup().get();
    }

    private static int count(ListView list) {
        // The wrapped adapter's count excludes the header row, so it equals the number of comments
        // listed.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** Scrolls to the end until every comment is listed. */
    private static ListView allComments(Activity activity, int total) throws Exception {
        ListView list = (ListView) activity.findViewById(R.id.fragment_comments_listview);
        // Each poll selects the last row, which makes the list ask for another page, until the
        // count reaches the total.
        Wait.until("all " + total + " comments", () -> {
            list.setSelection(list.getCount() - 1);
            return count(list) == total;
        });
        return list;
    }

    private static Comment row(ListView list, int index) {
        // Adds one to skip the header row.
        return (Comment) list.getAdapter().getItem(index + 1);
    }

    private static View rowView(ListView list, int index) {
        // Selects the row and runs the main looper so layout happens. The child index is taken
        // relative to the first visible position, so with index 10 and position 8 first on screen,
        // child 3 is returned.
        list.setSelection(index + 1);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(index + 1 - list.getFirstVisiblePosition());
    }

    private static void send(Activity activity, String text) {
        EditText field = (EditText) activity.findViewById(R.id.fragment_commments_write_comment_text);
        field.setText(text);
        // Only the Enter key-down is sent, and it alone must send the comment.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private void moreThanAPage() throws Exception {
        // Sends comments from the current count up to 20, so a photo with 5 comments gets 16 more
        // and ends with 21. The authors rotate through users 1001 to 1004 by i modulo 4.
        for (int i = photo(1).getCommentsGlobalCount(); i <= 20; i++) { // more than a page, from all users
            CommandExecutor.executeCommand(context, new VKSendComment("Комментарий " + i, 0, 2005, tokenOf(1001 + i % 4)));
        }
    }

    @Test
    public void fromThePhotoTheCommentsPageOnTakeACommentAndLikesAndTheCountGoesBack() throws Exception {
        moreThanAPage();
        signIn(tokenOf(1002));
        // Position 1 of album 102 is the photo that takes comments.
        PhotoViewActivity photoActivity = openPhoto(context, 102, 1);
        // The pager adds the current page first, so these views are photo 2005's.
        photoActivity.findViewById(R.id.fragment_photo_view_comment_layout).performClick();
        // The comments screen is started for a result, which is handed back to the photo screen at
        // the end.
        Intent started = shadowOf(photoActivity).getNextStartedActivityForResult().intent;
        CommentsViewActivity activity = open(started);
        int total = photo(1).getCommentsGlobalCount();
        ListView list = allComments(activity, total);
        // Checks every seventh row (0, 7, 14, 21 and so on) for its author's name and avatar.
        for (int i = 0; i < total; i += 7) {
            View view = rowView(list, i);
            Comment comment = row(list, i);
            assertEquals(NAMES[(int) comment.getAuthor().getId() - 1001],
                    ((TextView) view.findViewById(R.id.adapter_comments_author)).getText().toString());
            ImageView avatar = (ImageView) view.findViewById(R.id.adapter_comments_avatar_image);
            // The avatar must be the very bitmap held in the AQuery cache for the author's image
            // URL, which shows it was loaded through that cache.
            Wait.until("the avatar", () -> avatar.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) avatar
                    .getDrawable()).getBitmap() == new AQuery(context).getCachedImage(comment.getAuthor().getImageUrl()));
        }

        // The nano time makes the text unique, so it cannot match a comment left by an earlier
        // run.
        String text = "Новый комментарий " + System.nanoTime();
        send(activity, text);
        // The sent comment is added at the end, one past the earlier total.
        Wait.until("the new comment", () -> count(list) == total + 1);
        assertEquals(text, row(list, total).getContent());
        View mine = rowView(list, total);
        // The new comment's author is the signed-in user 1002.
        assertEquals("Мария Иванова", ((TextView) mine.findViewById(R.id.adapter_comments_author)).getText().toString());
        TextView commentLikes = (TextView) mine.findViewById(R.id.adapter_comments_count_likes);
        commentLikes.performClick();
        // A new comment has no likes, so one click shows exactly 1.
        Wait.until("the comment's like", () -> "1".equals(commentLikes.getText().toString()));

        TextView photoLikes = (TextView) activity.findViewById(R.id.adapter_comments_header_photo_count_likes);
        String before = photoLikes.getText().toString();
        photoLikes.performClick();
        Wait.until("the photo's like", () -> !photoLikes.getText().toString().equals(before));
        // The click may either like or unlike the photo; the new count tells which one happened.
        boolean liked = Integer.parseInt(photoLikes.getText().toString()) == Integer.parseInt(before) + 1;
        ToggleButton like = (ToggleButton) photoActivity.findViewById(R.id.fragment_photo_view_like_button);
        // Until the result comes back, the photo screen's toggle still shows the old state.
        assertEquals(!liked, like.isChecked());
        activity.onBackPressed();
        // The result intent also goes through a parcel before the photo screen receives it, and
        // its toggle then matches the new like state.
        shadowOf(photoActivity).receiveResult(started, shadowOf(activity).getResultCode(),
                delivered(shadowOf(activity).getResultIntent()));
        assertEquals(liked, like.isChecked());
    }

    @Test
    public void aPageAskedForWhileThePreviousOnesAuthorsAreLookedUpListsBothOnce() throws Exception {
        moreThanAPage();
        signIn(tokenOf(1002));
        Photo photo = photo(1);
        // each request waits here until the test lets it go
        List<Runnable> requests = new CopyOnWriteArrayList<>();
        // Queued tasks are stored instead of run, so the test decides when each request goes.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        CommentsViewActivity activity = open(new Intent().putExtra(CommentsViewActivity.EXTRA_PHOTO_DATA, photo));
        ListView list = (ListView) activity.findViewById(R.id.fragment_comments_listview);
        // Opening queues the first page and the user's avatar.
        int opened = requests.size(); // the first page and the user's avatar
        go(requests, 0, opened);
        // the first page's authors are asked for, and the list, still short, asks for the next page
        Wait.until("the next page asked for", () -> {
            list.setSelection(list.getCount() - 1);
            return requests.size() == opened + 2;
        });
        // The next page is let go before the earlier authors' lookup, then its own authors are
        // queued.
        go(requests, opened + 1, opened + 2);
        Wait.until("the next page's authors asked for", () -> requests.size() == opened + 3);
        // Releasing the first authors and then the second page's authors must leave every comment
        // listed exactly once, with no duplicates and none missing.
        go(requests, opened, opened + 1);
        go(requests, opened + 2, opened + 3);
        Wait.until("all " + photo.getCommentsGlobalCount() + " comments", () -> count(list) == photo.getCommentsGlobalCount());
    }

    /** Lets the requests from index from up to to go. */
    private static void go(List<Runnable> requests, int from, int to) {
        // Runs each held task on the thread pool, in index order, from one index up to the next.
        for (int i = from; i < to; i++) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(requests.get(i));
        }
    }

    @Test
    public void theCaptchasAnswerSendsTheComment() throws Exception {
        signIn(tokenOf(1002));
        Photo photo = photo(1);
        int total = photo.getCommentsGlobalCount();
        CommentsViewActivity activity = open(new Intent().putExtra(CommentsViewActivity.EXTRA_PHOTO_DATA, photo));
        // Comments already on the photo are loaded first, so the new one can be found at index
        // total.
        ListView list = allComments(activity, total);

        String text = "Про captcha " + System.nanoTime();
        // This send is answered with a captcha request, which the activity shows as a dialog.
        send(activity, text);
        Wait.until("the captcha", () -> activity.getSupportFragmentManager().findFragmentByTag("captcha_fragment") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("captcha_fragment");
        // The captcha SID is taken from the error stored in the dialog's arguments, and the answer
        // typed below is that SID reversed.
        String sid = ((VKCaptchaNeededError) dialog.getArguments().getSerializable("EXTRA_CAPTCHA_ERROR")).getCaptchaSID();
        ((EditText) dialog.getDialog().findViewById(R.id.dialog_vk_captcha_text)).setText(new StringBuilder(sid).reverse());
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the captcha is answered, the comment is sent and appears last.
        Wait.until("the comment", () -> count(list) == total + 1);
        assertEquals(text, row(list, total).getContent());
    }

    @Test
    public void aRefusedTokenLeadsBackToSignInOnceThenTheCommentsLoad() throws Exception {
        // The stored token is refused, so the first comment load fails.
        signIn("refused");
        // Position 0 of the album is the read-only photo.
        Photo photo = photo(0);
        CommentsViewActivity activity = open(new Intent().putExtra(CommentsViewActivity.EXTRA_PHOTO_DATA, photo));
        // The refusal opens the sign-in dialog tagged "vk_auth_dialog".
        Wait.until("the refusal", () -> activity.getSupportFragmentManager().findFragmentByTag("vk_auth_dialog") != null);
        // the failed load ends the progress: the photo's header and the input show again
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        // Signing in as user 1004 must load all of the photo's comments.
        followRedirect(activity.getSupportFragmentManager(), "vk_auth_dialog", signInRedirect(1004));
        allComments(activity, photo.getCommentsGlobalCount());
        // After a successful sign-in the dialog is gone, and no second dialog was added.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("vk_auth_dialog"));
    }
}
