/*
 * Shows a photo's own caption entry (the owner comment) as a header above a paged list of
 * comments, and lets the user post comments and toggle likes. Comments load one page at a time
 * through VKGetCommentsCommand, keyed by offset and limit; each page's authors are then resolved
 * by a second users request before the page is appended to the photo's comment list, which the
 * CommentAdapter reads directly. All background work goes through one CommonAsyncTaskState,
 * attached in onResume and detached in onPause, and the callback classes chain further tasks onto
 * it. Login data comes from the "auth_VK_info" preferences; an authentication error opens the
 * login dialog, whose dismissal restarts loading, and a captcha error on sending opens the captcha
 * dialog, whose answer resends the comment.
 */
package ru.ixralor.centro.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;

import java.text.ParseException;
import java.util.ArrayList;

import ru.ixralor.centro.R;
import ru.ixralor.centro.adapters.CommentAdapter;
import ru.ixralor.centro.background.CommonAsyncTask;
import ru.ixralor.centro.background.CommonAsyncTaskCallbackWithErrors;
import ru.ixralor.centro.background.CommonAsyncTaskState;
import ru.ixralor.centro.command.Command;
import ru.ixralor.centro.command.CommandResult;
import ru.ixralor.centro.command.ErrorProcessor;
import ru.ixralor.centro.command.VKAddLikeCommand;
import ru.ixralor.centro.command.VKBaseCommand;
import ru.ixralor.centro.command.VKDeleteLikeCommand;
import ru.ixralor.centro.command.VKGetCommentsCommand;
import ru.ixralor.centro.command.VKGetUserCommand;
import ru.ixralor.centro.command.VKGetUsersForCommentsCommand;
import ru.ixralor.centro.command.VKIsLikedCommand;
import ru.ixralor.centro.command.VKLikesCommand;
import ru.ixralor.centro.command.VKSendComment;
import ru.ixralor.centro.data.Comment;
import ru.ixralor.centro.data.Photo;
import ru.ixralor.centro.data.User;
import ru.ixralor.centro.data.VKCaptchaNeededError;
import ru.ixralor.centro.dialogs.VKAuthDialogFragment;
import ru.ixralor.centro.dialogs.VKCaptchaDialogFragment;
import ru.ixralor.centro.interfaces.DismissVKAuthDialog;
import ru.ixralor.centro.interfaces.Likeable;
import ru.ixralor.centro.utils.DateUtil;
import ru.ixralor.centro.utils.FontUtil;
import ru.ixralor.centro.views.RoundedImageView;

/**
 * Acts as the callback target for the login dialog, the captcha dialog and the adapter's like
 * taps, so all of them report back to this same instance.
 */
public class CommentsViewFragment extends Fragment implements DismissVKAuthDialog, Likeable, VKCaptchaDialogFragment.VKCaptchaDialogFragmentCallback {
    /**
     * Bundle keys. The user object and the header name text are stored under different keys so
     * neither overwrites the other.
     */
    private static final String CURRENT_USER = "current_user";
    private static final String CURRENT_USER_NAME = "CURRENT_USER_NAME";
    /**
     * Fragment manager tags. onResume finds the captcha dialog by its tag to hand it this fragment
     * again, and the auth tag lets the error handler check whether a login dialog is already
     * shown.
     */
    private static final String CAPTCHA_FRAGMENT = "captcha_fragment";
    private static final String VK_AUTH_DIALOG = "vk_auth_dialog";
    /**
     * Blocks overlapping like requests: cleared when the is-liked check starts, and set again when
     * the add or delete step finishes or when any step of that chain fails.
     */
    private boolean canLike = true;
    /**
     * Filled from preferences by loadComments or lazily by sendLike; the like commands reuse it
     * rather than reading preferences again.
     */
    private String accessToken;
    private boolean loggedIn;
    /**
     * When true, the header sits in its own container beside the list instead of scrolling as a
     * list header.
     */
    private boolean isLandscapeOrientation;
    private Photo photo;
    private AQuery aQuery;
    private CommentAdapter adapter;
    /**
     * Shared by every task this fragment starts, so the callbacks reach the fragment only while it
     * is attached.
     */
    private CommonAsyncTaskState state;
    private ListView listView;
    private View headerView;
    private View progressBar;
    private View sendCommentView;
    private View commentHeader;
    private RoundedImageView avatar;
    private TextView author;
    private EditText writeCommentText;
    private View footerView;
    private ImageView imageComment;
    private User currentUser;
    /**
     * Paging position: offset grows by limit after each non-empty page. After two pages offset is
     * 40, so the third request asks for 20 comments starting at 40.
     */
    private static final String CURRENT_OFFSET = "CURRENT_OFFSET";
    int offset = 0;
    int limit = 20;
    /**
     * True until the header's author has been handled once; the first non-empty page also resolves
     * the owner comment's author together with the page's authors.
     */
    private boolean isFirstCommentLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The photo comes from the fragment arguments; the rest of the fragment reads it and
        // appends loaded comments to its comment list.
        if (getArguments().containsKey("EXTRA_PHOTO_DATA")) {
            photo = (Photo) getArguments().getSerializable("EXTRA_PHOTO_DATA");
        }
        // Restored so populateAuthorAndUser can show the current user's avatar when the comments
        // are already present after recreation.
        if (savedInstanceState != null) {
            currentUser = (User) savedInstanceState.getSerializable(CURRENT_USER);

        }
        // Landscape only counts when the portrait_only resource flag is false, so devices held to
        // portrait always use the list-header layout.
        isLandscapeOrientation = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !getResources().getBoolean(R.bool.portrait_only);
        aQuery = new AQuery(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_comments, container, false);
        listView = (ListView) root.findViewById(R.id.fragment_comments_listview);
        // Inflated with the list as parent only for layout params; in landscape it is placed in
        // the side container here, otherwise onActivityCreated adds it as the list header.
        headerView = inflater.inflate(R.layout.adapter_comments_header, listView, false);
        if (isLandscapeOrientation) {
            View headerContainer = root.findViewById(R.id.adapter_comments_header_container);
            ((ViewGroup) headerContainer).addView(headerView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        progressBar = root.findViewById(R.id.progress_bar);
        sendCommentView = root.findViewById(R.id.fragment_comments_send_comment_container);
        commentHeader = headerView.findViewById(R.id.adapter_comments_header_comment);
        avatar = (RoundedImageView) headerView.findViewById(R.id.adapter_comments_header_avatar_image);
        author = (TextView) headerView.findViewById(R.id.adapter_comments_header_author);
        imageComment = (ImageView) root.findViewById(R.id.fragment_comments_current_user_avatar);
        writeCommentText = (EditText) root.findViewById(R.id.fragment_commments_write_comment_text);
        TextView content = (TextView) headerView.findViewById(R.id.adapter_comments_header_content);
        TextView date = (TextView) headerView.findViewById(R.id.adapter_comments_header_date);
        ImageView photo_image = (ImageView) headerView.findViewById(R.id.adapter_comments_header_photo_image);
        // The header image loads asynchronously through AQuery from the photo's medium-size path.
        aQuery.id(photo_image).image(photo.getImagePathMed());
        View likes = headerView.findViewById(R.id.adapter_comments_header_photo_count_likes);
        // The footer is the loading indicator. It is added before onActivityCreated calls
        // setAdapter, which older ListView versions require, and stays invisible until
        // loadComments shows it.
        footerView = inflater.inflate(R.layout.adapter_centro_grid_footer, listView, false);
        listView.addFooterView(footerView);
        footerView.setVisibility(View.INVISIBLE);
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The author link opens only when the owner comment has text.
                if (!TextUtils.isEmpty(photo.getOwnerComment().getContent())) {
                    openUrl(photo.getOwnerComment().getAuthor().getUserUrl());
                }
            }
        });

        // Header fonts are applied before any text is set.
        author.setTypeface(FontUtil.get(getActivity(), "Proxima-Nova-Semibold.ttf"));
        content.setTypeface(FontUtil.get(getActivity(), "Proxima-Nova-Regular.ttf"));
        date.setTypeface(FontUtil.get(getActivity(), "Proxima-Nova-Regular.ttf"));
        ((TextView) likes).setTypeface(FontUtil.get(getActivity(), "Proxima-Nova-Semibold.ttf"));

        // An empty caption hides the text view; otherwise the caption is rendered as HTML.
        if (TextUtils.isEmpty(photo.getOwnerComment().getContent())) {
            content.setVisibility(View.GONE);
        } else {
            content.setVisibility(View.VISIBLE);
            content.setText(Html.fromHtml(photo.getOwnerComment().getContent()));
        }

        // Restores the paging position and the header name shown before recreation; an empty saved
        // name leaves the layout's text in place.
        if (savedInstanceState != null) {
            offset = savedInstanceState.getInt(CURRENT_OFFSET);
            if (!TextUtils.isEmpty(savedInstanceState.getString(CURRENT_USER_NAME))) {
                author.setText(savedInstanceState.getString(CURRENT_USER_NAME));
            }
        }
        try {
            // If the date cannot be parsed the trace is printed and the date view keeps its layout
            // text.
            date.setText(DateUtil.formatToYesterdayOrToday(photo.getOwnerComment().getDate()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        ((TextView) likes).setText(String.valueOf(photo.getOwnerComment().getLikesCount()));
        likes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Header likes are sent with type "photo" and the photo id; the like callbacks use
                // that type to update the owner comment's count instead of a list comment.
                sendLike(v, "photo", photo.getId());
            }
        });
        writeCommentText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter sends, so one press sends once; returning true
                // consumes the key, so no newline reaches the text.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    sendComment();
                    return true;
                }
                return false;
            }
        });


        writeCommentText.addTextChangedListener(new TextWatcher() {
            // Read once when the watcher is created.
            int maxLength = getResources().getInteger(R.integer.review_max_text_length);

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Warns on every edit that leaves the text at or past the limit; the text itself
                // is not trimmed here.
                if (writeCommentText.length() >= maxLength) {
                    Toast.makeText(getActivity(), R.string.activity_comments_comments_max_length_text_field, Toast.LENGTH_SHORT).show();
                }

            }
        });
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fresh task state is created for each new view.
        state = new CommonAsyncTaskState();
        // With no comments yet, loading starts with the progress view shown and the current user's
        // avatar is fetched; with comments already present, only the scroll listener is attached
        // for later pages and the header is filled from the existing data, skipping the first-load
        // path.
        if (photo.getComments() == null || photo.getComments().size() == 0) {
            // The adapter built in onActivityCreated wraps this same list, and the loaded
            // callbacks append to it.
            photo.setComments(new ArrayList<Comment>());
            showProgress(true);
            loadComments();
            loadUserAvatar();
        } else {
            aQuery.id(listView).scrolled(scrollListener);
            isFirstCommentLoad = false;
            populateAuthorAndUser();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // In landscape the header is already in its container, so it is added to the list only in
        // portrait.
        if (headerView != null && !isLandscapeOrientation) {
            listView.addHeaderView(headerView);
        }
        listView.setDividerHeight(0);
        // The adapter holds photo.getComments() itself, so addAll on that list followed by
        // notifyDataSetChanged is enough to show new rows.
        adapter = new CommentAdapter(getActivity(), photo.getComments(), this);
        listView.setAdapter(adapter);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attaching lets queued task results reach the callbacks again after a pause.
        state.attach();
        VKCaptchaDialogFragment captchaDialogFragment = (VKCaptchaDialogFragment) getFragmentManager().findFragmentByTag(CAPTCHA_FRAGMENT);
        // A recreated captcha dialog no longer has a callback, so it is given this fragment again.
        if (captchaDialogFragment != null && !captchaDialogFragment.isHidden()) {
            captchaDialogFragment.setCallback(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        state.detach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putSerializable(CURRENT_USER, currentUser);
            // The header name is saved as plain text so onCreateView can restore it without a
            // reload.
            outState.putString(CURRENT_USER_NAME, String.valueOf(author.getText()));
            outState.putInt(CURRENT_OFFSET, offset);

        }
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The end is reached when the last visible position equals the item count, which
            // includes the header and footer rows. With first 5, 10 visible and 15 in total, 5 +
            // 10 = 15 and the next page loads.
            if (totalItemCount > 0) {
                int lastItem = firstVisibleItem + visibleItemCount;
                if (lastItem == totalItemCount) {
                    // detach the listener until the next page has been loaded
                    aQuery.id(listView).scrolled(null);
                    // The listener stays detached while the request runs; the loaded callback
                    // attaches it again on success or error, so each scroll to the end starts at
                    // most one request.
                    loadComments();
                }
            }
        }
    };

    public void loadComments() {
        // Shows the footer spinner before deciding whether to load.
        footerView.setVisibility(View.VISIBLE);
        final SharedPreferences preferences = getActivity().getSharedPreferences("auth_VK_info", Context.MODE_PRIVATE);
        // A request starts only when both preference keys exist and the stored flag is true;
        // otherwise no task is started.
        if (preferences.contains("logged_in_vk") && preferences.contains("access_token")) {
            loggedIn = preferences.getBoolean("logged_in_vk", false);
            accessToken = preferences.getString("access_token", "");
            if (loggedIn) {
                // Uses the current offset unchanged; OnCommentLoadedCallback advances it after a
                // non-empty page.
                Command<ArrayList<Comment>> command = new VKGetCommentsCommand(photo.getId(), accessToken, offset, limit);
                CommonAsyncTask<ArrayList<Comment>> task = new CommonAsyncTask<ArrayList<Comment>>(getActivity(), command);
                state.addTaskAndExecute(task, new OnCommentLoadedCallback());
            }
        }
    }

    @Override
    public void sendLike(View v, String type, long id) {
        // The token is read here only if loadComments never cached it, for example when comments
        // were not loaded in this session.
        if (TextUtils.isEmpty(accessToken)) {
            SharedPreferences preferences = getActivity().getSharedPreferences("auth_VK_info", Context.MODE_PRIVATE);
            loggedIn = preferences.getBoolean("logged_in_vk", false);
            accessToken = preferences.getString("access_token", "");
        }
        // While a like chain is running further taps are ignored. The chain is an is-liked check
        // followed by an add or a delete, decided in VKLikesCallback.
        if (canLike) {
            Command<Integer> command = new VKIsLikedCommand(type, id, accessToken);
            CommonAsyncTask<Integer> task = new CommonAsyncTask<Integer>(getActivity(), command);
            state.addTaskAndExecute(task, new VKLikesCallback(v, type, id));
            canLike = false;
        }
    }

    private void loadUserAvatar() {
        SharedPreferences preferences = getActivity().getSharedPreferences("auth_VK_info", Context.MODE_PRIVATE);
        if (preferences.contains("logged_in_vk") && preferences.contains("access_token")) {
            loggedIn = preferences.getBoolean("logged_in_vk", false);
            // Defaults to -1 when no user id is stored.
            long user_id = preferences.getLong("current_user_id", -1L);
            if (loggedIn) {
                // A User holding only the id is what VKGetUserCommand receives;
                // OnCurrentUserLoadCallback replaces currentUser with the loaded user and shows
                // its avatar next to the input.
                currentUser = new User();
                currentUser.setId(user_id);
                Command<User> command = new VKGetUserCommand(currentUser);
                CommonAsyncTask<User> task = new CommonAsyncTask<User>(getActivity(), command);
                state.addTaskAndExecute(task, new OnCurrentUserLoadCallback());
            }
        }
    }


    private void sendComment() {
        SharedPreferences preferences = getActivity().getSharedPreferences("auth_VK_info", Context.MODE_PRIVATE);

        // Input is locked while sending; both outcomes of OnCommentSendCallback unlock it.
        writeCommentText.setEnabled(false);
        // Reads the user id and token straight from preferences rather than from the cached
        // fields.
        Command<Object> vksendComment = new VKSendComment(writeCommentText.getText().toString(), preferences.getLong("current_user_id", -1L), photo.getId(), preferences.getString("access_token", ""));
        CommonAsyncTask<Object> task = new CommonAsyncTask<Object>(getActivity(), vksendComment);
        state.addTaskAndExecute(task, new OnCommentSendCallback());

    }


    @Override
    public void captchaDialogFragmentCallback(String captchaSID, String captchaValue) {
        // Resends the text still in the input with the captcha sid and answer; if either is empty
        // nothing is sent.
        if (!TextUtils.isEmpty(captchaSID) && !TextUtils.isEmpty(captchaValue)) {
            SharedPreferences preferences = getActivity().getSharedPreferences("auth_VK_info", Context.MODE_PRIVATE);
            writeCommentText.setEnabled(false);
            Command<Object> vksendComment = new VKSendComment(writeCommentText.getText().toString(), preferences.getLong("current_user_id", -1L), photo.getId(), preferences.getString("access_token", ""), captchaSID, captchaValue);
            CommonAsyncTask<Object> task = new CommonAsyncTask<Object>(getActivity(), vksendComment);
            state.addTaskAndExecute(task, new OnCommentSendCallback());
        }

    }

    /**
     * Called only after a non-empty page, so an empty page never moves the paging position.
     */
    private void increaseOffset() {
        offset += limit;
    }

    @Override
    public void onDialogDismiss() {
        // Retries loading once the login dialog closes, so comments appear after a successful
        // login.
        loadComments();
    }

    /**
     * Handles each page result; a non-empty page is not shown until its authors are resolved.
     */
    private class OnCommentLoadedCallback extends OnVkCommandCallbackWithError<ArrayList<Comment>> {

        @Override
        public void onErrorExecute(CommandResult<ArrayList<Comment>> result) {
            // The base handler shows the login dialog on an authentication error; re-attaching the
            // listener lets the next scroll to the end retry.
            super.onErrorExecute(result);
            aQuery.id(listView).scrolled(scrollListener);
            showProgress(false);
            footerView.setVisibility(View.INVISIBLE);


        }

        @Override
        public void onPostExecute(CommandResult<ArrayList<Comment>> result) {
            super.onPostExecute(result);

            ArrayList<Comment> loadedComments = result.getData();
            // Collected authors go to OnManyUsersLoadedCallback, which appends the page once they
            // are resolved.
            if (loadedComments.size() > 0) {
                // Handed to OnManyUsersLoadedCallback, which appends these comments once their
                // authors are resolved.
                ArrayList<User> users = new ArrayList<User>();

                if (isFirstCommentLoad) {
                    // On the first page the owner comment's author is resolved too, unless its id
                    // is 100, in which case the header gets the application defaults.
                    if (photo.getOwnerComment().getAuthor().getId() != 100L) {
                        users.add(photo.getOwnerComment().getAuthor());
                    } else {
                        setDefaultHeaderView();
                    }
                    isFirstCommentLoad = false;
                }


                for (Comment c : loadedComments) {
                    users.add(c.getAuthor());
                }
                // Offset advances before the users request, so the next page request already uses
                // the new position.
                CommentsViewFragment.this.increaseOffset();
                aQuery.id(listView).scrolled(scrollListener);
                Command<ArrayList<User>> command = new VKGetUsersForCommentsCommand(users);
                CommonAsyncTask<ArrayList<User>> task = new CommonAsyncTask<ArrayList<User>>(getActivity(), command);
                state.addTaskAndExecute(task, new OnManyUsersLoadedCallback(loadedComments));
            } else if (CommentsViewFragment.this.photo.getOwnerComment() != null
                    && CommentsViewFragment.this.photo.getOwnerComment().getAuthor().getId() != 100L
                    && isFirstCommentLoad) {
                // Empty first page: the owner comment's author is still resolved on its own so the
                // header shows a name and avatar; OnOneUserLoadedCallback hides the progress.
                Command<User> command = new VKGetUserCommand(CommentsViewFragment.this.photo.getOwnerComment().getAuthor());
                CommonAsyncTask<User> task = new CommonAsyncTask<User>(getActivity(), command);
                state.addTaskAndExecute(task, new OnOneUserLoadedCallback());
                isFirstCommentLoad = false;
            } else if (CommentsViewFragment.this.isFirstCommentLoad) {
                // Empty first page with an author id of 100: header defaults are used and the
                // loading views are hidden.
                setDefaultHeaderView();
                showProgress(false);
                footerView.setVisibility(View.INVISIBLE);
            }
            else if(loadedComments.size() == 0){

                // nothing more to load
                listView.removeFooterView(footerView);

            }

        }
    }

    /**
     * Replaces the owner comment's author with the loaded user, then shows that user's avatar and
     * "first last" name in the header.
     */
    private class OnOneUserLoadedCallback extends OnVkCommandCallbackWithError {

        @Override
        public void onPostExecute(CommandResult result) {
            photo.getOwnerComment().setAuthor((User) result.getData());
            aQuery.id(avatar).image(photo.getOwnerComment().getAuthor().getImageUrl());
            author.setText(photo.getOwnerComment().getAuthor().getFirstName() + " " + photo.getOwnerComment().getAuthor().getLastName());
            showProgress(false);
            footerView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fills each comment of one page with its resolved author before appending the page to the
     * list.
     */
    private class OnManyUsersLoadedCallback extends OnVkCommandCallbackWithError<ArrayList<User>> {

        private ArrayList<Comment> loadedComments;

        public OnManyUsersLoadedCallback(ArrayList<Comment> loadedComments) {
            this.loadedComments = loadedComments;
        }

        @Override
        public void onPostExecute(CommandResult<ArrayList<User>> result) {

            ArrayList<User> loadedUsers = result.getData();
            // Matching uses User.equals, so the owner comment's author is replaced only if an
            // equal user came back, and never for id 100.
            if (loadedUsers.contains(photo.getOwnerComment().getAuthor()) && photo.getOwnerComment().getAuthor().getId() != 100L) {
                int index = loadedUsers.indexOf(photo.getOwnerComment().getAuthor());
                photo.getOwnerComment().setAuthor(loadedUsers.get(index));
                aQuery.id(avatar).image(loadedUsers.get(index).getImageUrl());
                StringBuilder sb = new StringBuilder();
                sb.append(photo.getOwnerComment().getAuthor().getFirstName()).append(" ").append(photo.getOwnerComment().getAuthor().getLastName());
                author.setText(sb.toString());
            }
            // Each comment's author is replaced by the first equal loaded user; a comment with no
            // match keeps the author it arrived with.
            for (Comment c : loadedComments) {
                for (int i = 0; i < loadedUsers.size(); i++) {
                    if (c.getAuthor().equals(loadedUsers.get(i))) {
                        c.setAuthor(loadedUsers.get(i));
                        break;
                    }
                }

            }
            // The page is appended only while the fragment has an activity; the progress and
            // footer views are hidden either way.
            if (CommentsViewFragment.this.getActivity() != null) {
                photo.getComments().addAll(loadedComments);
                adapter.notifyDataSetChanged();
            }
            showProgress(false);
            footerView.setVisibility(View.INVISIBLE);
        }
    }

    private void showProgress(boolean inProgress) {
        // While loading, the header comment and the send box are hidden and only the progress bar
        // shows.
        commentHeader.setVisibility(inProgress ? View.GONE : View.VISIBLE);
        sendCommentView.setVisibility(inProgress ? View.GONE : View.VISIBLE);
        progressBar.setVisibility(inProgress ? View.VISIBLE : View.GONE);
    }

    private void setDefaultHeaderView() {

        // The application icon from AQuery's cache, scaled to the avatar size, stands in for an
        // author picture.
        avatar.setImageBitmap(resizeAvatarBitmap(aQuery.getCachedImage(R.drawable.icon)));
        author.setText(getResources().getString(R.string.app_name));
        // Setting the id to VKBaseCommand.OWNER_ID lets populateAuthorAndUser recognise the
        // default author later and show the icon again.
        photo.getOwnerComment().getAuthor().setPrefix("club");
        photo.getOwnerComment().getAuthor().setId(Long.valueOf(VKBaseCommand.OWNER_ID));


    }

    private Bitmap resizeAvatarBitmap(Bitmap bitmap) {
        int avatarSize = getResources().getDimensionPixelOffset(R.dimen.adapter_comments_avatar_size);
        // Scales to a square of the avatar dimension with filtering on.
        return Bitmap.createScaledBitmap(bitmap, avatarSize, avatarSize, true);

    }


    /**
     * Replaces the whole success handler, so only the error handling is inherited; it leaves the
     * header and progress views alone.
     */
    private class OnCurrentUserLoadCallback extends OnOneUserLoadedCallback {
        @Override
        public void onPostExecute(CommandResult result) {
            // currentUser is replaced and the avatar loaded only when the input's avatar view
            // exists.
            if (imageComment != null) {
                currentUser = (User) result.getData();
                aQuery.id(imageComment).image(currentUser.getImageUrl());
            }
        }
    }

    /**
     * Extends the plain error callback, so a failed send does not open the login dialog.
     */
    private class OnCommentSendCallback extends CommonAsyncTaskCallbackWithErrors<Object> {
        @Override
        public void onErrorExecute(CommandResult<Object> result) {
            super.onErrorExecute(result);
            // On a captcha error the dialog is shown with this fragment as its callback; the
            // answer comes back through captchaDialogFragmentCallback.
            if (result.getData() instanceof VKCaptchaNeededError) {
                VKCaptchaNeededError error = (VKCaptchaNeededError) result.getData();
                VKCaptchaDialogFragment fragment = VKCaptchaDialogFragment.newInstance(error);
                fragment.setCallback(CommentsViewFragment.this);
                fragment.show(getFragmentManager(), CAPTCHA_FRAGMENT);

            }
            // The error toast and unlocking of the input happen for every error, captcha included.
            Toast.makeText(getActivity(), R.string.activity_comments_comments_sending_error_text, Toast.LENGTH_SHORT).show();
            writeCommentText.setEnabled(true);
        }

        @Override
        public void onPostExecute(CommandResult<Object> result) {
            super.onPostExecute(result);
            // only append locally when every comment is already loaded
            if (photo.getCommentsGlobalCount() == photo.getComments().size()) {
                Comment comment = (Comment) result.getData();
                // The returned comment gets the current user and photo so the adapter can render
                // it straight away.
                comment.setAuthor(currentUser);
                comment.setPhoto(photo);
                photo.getComments().add(comment);
                adapter.notifyDataSetChanged();
                listView.smoothScrollToPosition(listView.getCount());
            }
            // The global count rises in both cases, keeping it equal to the list size after a
            // local append.
            photo.setCommentsGlobalCount(photo.getCommentsGlobalCount() + 1);

            Toast.makeText(getActivity(), R.string.activity_comments_comments_was_added_text,Toast.LENGTH_SHORT).show();
            // Clearing the text means a later captcha resend would need the input filled again.
            writeCommentText.setText(null);
            writeCommentText.setEnabled(true);


        }
    }

    /**
     * Keeps the tapped view, type and id so they can be passed to the add or delete step.
     */
    private class VKLikesCallback extends OnVkCommandCallbackWithError<Integer> {

        private View v;
        private String type;
        private long id;

        public VKLikesCallback(View v, String type, long id) {
            this.v = v;
            this.type = type;
            this.id = id;
        }

        @Override
        public void onErrorExecute(CommandResult<Integer> result) {
            super.onErrorExecute(result);
            // A failed check releases the lock so the user can tap again.
            canLike = true;

        }


        @Override
        public void onPostExecute(CommandResult<Integer> result) {
            super.onPostExecute(result);
            // 0: not liked yet, 1: already liked
            switch (result.getData()) {
                case 0: {
                    // Reuses the cached token; the add callback writes the new count back.
                    VKLikesCommand command = new VKAddLikeCommand(type, id, accessToken);
                    CommonAsyncTask<Integer> task = new CommonAsyncTask<Integer>(getActivity(), command);
                    state.addTaskAndExecute(task, new VKAddLikeCallback(v, id, type));
                    break;
                }
                case 1: {
                    // Removes the like; the delete callback writes the new count back the same
                    // way.
                    VKLikesCommand command = new VKDeleteLikeCommand(type, id, accessToken);
                    CommonAsyncTask<Integer> task = new CommonAsyncTask<Integer>(getActivity(), command);
                    state.addTaskAndExecute(task, new VKDeleteLikeCallback(v, id, type));
                    break;
                }
            }
        }
    }

    private class VKAddLikeCallback extends OnVkCommandCallbackWithError<Integer> {

        private TextView v;
        private long id;
        private String type;

        public VKAddLikeCallback(View v, long id, String type) {
            // The cast means the view passed to sendLike must be the TextView that shows the
            // count.
            this.v = (TextView) v;
            this.id = id;
            this.type = type;
        }

        @Override
        public void onErrorExecute(CommandResult<Integer> result) {
            super.onErrorExecute(result);
            canLike = true;
        }

        @Override
        public void onPostExecute(CommandResult<Integer> result) {
            super.onPostExecute(result);
            // The command returns the new total, which is shown and stored.
            int newLikesCount = result.getData();

            v.setText(String.valueOf(newLikesCount));
            // For list comments, the comment with this id gets the count so rebound rows keep it;
            // for "photo" the owner comment is updated, which getPhotoLikes reads.
            if (!type.equals("photo")) {
                for (Comment c : photo.getComments()) {
                    if (c.getId() == id) {
                        c.setLikesCount(newLikesCount);
                        break;
                    }
                }
            } else {
                photo.getOwnerComment().setLikesCount(newLikesCount);
            }
            // Releasing the lock ends the like chain.
            canLike = true;
        }
    }

    /**
     * Mirrors VKAddLikeCallback after a like was removed.
     */
    private class VKDeleteLikeCallback extends OnVkCommandCallbackWithError<Integer> {

        private TextView v;
        private long id;
        private String type;


        public VKDeleteLikeCallback(View v, long id, String type) {
            this.v = (TextView) v;
            this.id = id;
            this.type = type;
        }

        @Override
        public void onErrorExecute(CommandResult<Integer> result) {
            super.onErrorExecute(result);
            canLike = true;
        }

        @Override
        public void onPostExecute(CommandResult<Integer> result) {
            super.onPostExecute(result);
            // The total after removal is shown and stored the same way as after an add.
            int newLikesCount = result.getData();

            v.setText(String.valueOf(newLikesCount));
            if (!type.equals("photo")) {
                for (Comment c : photo.getComments()) {
                    if (c.getId() == id) {
                        c.setLikesCount(newLikesCount);
                        break;
                    }
                }
            } else {
                photo.getOwnerComment().setLikesCount(newLikesCount);
            }
            canLike = true;
        }
    }

    public int getPhotoLikes() {
        // Reflects the latest like result, since the like callbacks update the owner comment's
        // count.
        return photo.getOwnerComment().getLikesCount();
    }

    /**
     * Base for most callbacks here; it adds the login dialog to the shared error handling.
     */
    private class OnVkCommandCallbackWithError<T> extends CommonAsyncTaskCallbackWithErrors<T> {
        @Override
        public void onErrorExecute(CommandResult<T> result) {
            super.onErrorExecute(result);
            // code 8: show the VK login dialog, once: a failed first page re-attaches the scroll
            // listener, which loads (and fails) again at once, and would stack a second dialog.
            if (result.getCode() == ErrorProcessor.VK_AUTHENTICATION_ERROR && getFragmentManager().findFragmentByTag(VK_AUTH_DIALOG) == null) {
                VKAuthDialogFragment vkAuthDialogFragment = VKAuthDialogFragment.newInstance(CommentsViewFragment.this);
                vkAuthDialogFragment.show(getFragmentManager(), VK_AUTH_DIALOG);
            }
        }
    }

    private void openUrl(String url) {
        // Opens the URL with whichever app handles ACTION_VIEW for it.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        getActivity().startActivity(browserIntent);
    }

    private void populateAuthorAndUser() {

        // The default avatar is used for id 100 or the id that setDefaultHeaderView assigns.
        if (photo.getOwnerComment().getAuthor().getId() != Long.valueOf(VKBaseCommand.OWNER_ID) && photo.getOwnerComment().getAuthor().getId() != 100L) {
            aQuery.id(avatar).image(photo.getOwnerComment().getAuthor().getImageUrl());
        } else {
            avatar.setImageBitmap(resizeAvatarBitmap(aQuery.getCachedImage(R.drawable.icon)));
        }
        // currentUser here is the one restored from saved state in onCreate.
        aQuery.id(imageComment).image(currentUser.getImageUrl());
    }
}
