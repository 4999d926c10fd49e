/*
 * Shows one photo full-size with its owner comment, comment count, a share button and a like
 * toggle tied to VK like commands. Login is read from the "auth_VK_info" preferences whenever the
 * user presses the like toggle or the comment area. When the user is not logged in, a confirm
 * dialog targets this fragment, its OK result opens the auth dialog, and that dialog's dismissal
 * comes back through onDialogDismiss to refresh the like or open comments. Like requests run as
 * CommonAsyncTask through one CommonAsyncTaskState, attached in onResume and detached in onPause.
 * The checked-change listener is detached whenever the code sets the toggle itself, so only user
 * changes send requests.
 */
package ru.ixralor.centro.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MotionEventCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.androidquery.AQuery;

import ru.ixralor.centro.R;
import ru.ixralor.centro.activities.CommentsViewActivity;
import ru.ixralor.centro.background.CommonAsyncTask;
import ru.ixralor.centro.background.CommonAsyncTaskCallbackWithErrors;
import ru.ixralor.centro.background.CommonAsyncTaskState;
import ru.ixralor.centro.command.Command;
import ru.ixralor.centro.command.CommandResult;
import ru.ixralor.centro.command.ErrorProcessor;
import ru.ixralor.centro.command.VKAddLikeCommand;
import ru.ixralor.centro.command.VKDeleteLikeCommand;
import ru.ixralor.centro.command.VKIsLikedCommand;
import ru.ixralor.centro.command.VKLikesCommand;
import ru.ixralor.centro.data.Photo;
import ru.ixralor.centro.dialogs.VKAuthConfirmDialogFragment;
import ru.ixralor.centro.dialogs.VKAuthDialogFragment;
import ru.ixralor.centro.interfaces.DismissVKAuthDialog;
import ru.ixralor.centro.utils.FontUtil;
import ru.ixralor.centro.utils.ShareUtil;

import uk.co.senab.photoview.PhotoView;

public class PhotoViewFragment extends Fragment implements DismissVKAuthDialog {

	private ToggleButton likeButton;
	private PhotoView photoImage;
	private TextView ownerComment;
	private View commentLayout;
	/**
	 * Runs both the is-liked query and the add or delete requests, so their callbacks follow the
	 * resume and pause calls below.
	 */
	private CommonAsyncTaskState state;
	/**
	 * Cached "access_token" preference, empty when the key is missing. sendLike uses it as it
	 * stands, so the paths that call it re-read it first.
	 */
	private String accessToken;
	
	public static final int AUTH_DIALOG_REQUEST_CODE = 1;
	
	private boolean needFillLike = false;
	
	/**
	 * Action (Like or Comments) that opened the last confirm dialog; null until showDialog runs.
	 * onDialogDismiss opens comments only for Comments.
	 */
	private TYPE type;
	
	private enum TYPE {
		Like, Comments;
	}

	private Photo photo;
	private static final String EXTRA_PHOTO_DATA = "EXTRA_PHOTO_DATA";
	private TextView commentsCountText;
	private ImageButton shareButton;
	/**
	 * Cleared when an add or delete request starts and set back to true when a request ends,
	 * whether it succeeds or fails.
	 */
	private boolean canLike = true;
	/**
	 * Updated only when both "logged_in_vk" and "access_token" exist in the preferences. If either
	 * is missing, the last value stays.
	 */
	private boolean loggedIn = false;

	/**
	 * The photo travels serialized in the arguments, so a recreated fragment can read it back in
	 * onCreate.
	 */
	public static PhotoViewFragment newInstance(Photo photo) {
		Bundle args = new Bundle();
		args.putSerializable(EXTRA_PHOTO_DATA, photo);
		PhotoViewFragment fragment = new PhotoViewFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retained across configuration changes, so state, photo and the cached token keep their
		// values while the view is rebuilt.
		setRetainInstance(true);
		this.state = new CommonAsyncTaskState();
		// Without this key photo stays null, and onCreateView reads it with no check, so instances
		// must come from newInstance.
		if (getArguments().containsKey(EXTRA_PHOTO_DATA))
			this.photo = (Photo) getArguments()
					.getSerializable(EXTRA_PHOTO_DATA);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_photo_view, container,
				false);

		photoImage = (PhotoView) v
				.findViewById(R.id.fragment_photo_view_image);

		AQuery aq = new AQuery(getActivity());
		// Loads the high-resolution URL with memory and file caching off, no target width,
		// fallback or preset, and a fade-in for network loads.
		aq.id(photoImage).image(photo.getImagePathHigh(), false, false, 0, 0,
				null, AQuery.FADE_IN_NETWORK);

		shareButton = (ImageButton) v
				.findViewById(R.id.fragment_photo_view_share_button);	
		
		likeButton = (ToggleButton) v.findViewById(R.id.fragment_photo_view_like_button);
		
		ownerComment = (TextView) v.findViewById(R.id.fragment_photo_view_photo_comment_label);
		ownerComment.setTypeface(FontUtil.get(getActivity(), "Proxima-Nova-Light.ttf"));
		// The owner comment is rendered as HTML, so it must exist for every photo passed in.
		ownerComment.setText(Html.fromHtml(photo.getOwnerComment().getContent()));
		
		commentLayout = v.findViewById(R.id.fragment_photo_view_comment_layout);
		
		commentLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferences authInfo = getActivity().getSharedPreferences("auth_VK_info", Activity.MODE_PRIVATE);
				if (authInfo.contains("logged_in_vk") && authInfo.contains("access_token")) {
					loggedIn = authInfo.getBoolean("logged_in_vk", false);
					accessToken = authInfo.getString("access_token", "");
				}
				// A logged-out user gets the confirm dialog marked Comments; a logged-in one goes
				// straight to the comments screen, whose result arrives under
				// COMMENTS_REQUEST_CODE.
				if (!loggedIn)
					showDialog(TYPE.Comments);
				else
					CommentsViewActivity.startForResult(PhotoViewFragment.this, photo);
			}
		});

		commentsCountText = (TextView) v.findViewById(R.id.fragment_photo_view_comment_image);
		// Set once here; a like changes only the stored like count, not this label.
		commentsCountText.setText(String.valueOf(photo.getCommentsGlobalCount()));
		
		shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareUtil.sharePhoto(getActivity(), photo);
			}
		});
		
		likeButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				// Only ACTION_DOWN is checked. Returning false for every other action leaves the
				// toggle to handle them normally once the user is logged in.
				int action = MotionEventCompat.getActionMasked(event);
				switch (action) {
					case MotionEvent.ACTION_DOWN: 
						SharedPreferences authInfo = getActivity().getSharedPreferences("auth_VK_info", Activity.MODE_PRIVATE);
						if (authInfo.contains("logged_in_vk") && authInfo.contains("access_token")) {
							loggedIn = authInfo.getBoolean("logged_in_vk", false);
							accessToken = authInfo.getString("access_token", "");
						}
						// Not logged in: consume the touch and ask for authorization instead of toggling
						if (!loggedIn) {
							showDialog(TYPE.Like);
							result = true;
						}
						break;
					default: break;
				}
				return result;
			}
		});
		
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		accessToken = getActivity().getSharedPreferences("auth_VK_info", Activity.MODE_PRIVATE).getString("access_token", "");
		
		if (!TextUtils.isEmpty(accessToken)) {
			// The is-liked query runs only with a non-empty token. Its callback sets the toggle
			// with the listener detached.
			isLike(likeButton);
		}

		// Attached only now, after the view is built, so setting up the view sends no like
		// request.
		likeButton.setOnCheckedChangeListener(checkedChangeListener);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case AUTH_DIALOG_REQUEST_CODE:
				if (resultCode == Activity.RESULT_OK) {
					// OK on the confirm dialog moves on to the real auth dialog.
					onDialogPositiveButtonClick();
				}
				break;
			case CommentsViewActivity.COMMENTS_REQUEST_CODE:
				if (resultCode == Activity.RESULT_OK){
					// Compares the count from the comments screen with the stored like count to
					// infer a like made there. Stored 4 and returned 5 checks the toggle; returned
					// 3 unchecks it; returned 4 leaves it alone. The listener is off meanwhile,
					// and the new count is then stored for the next comparison.
					int count = data.getIntExtra("EXTRA_LIKES_DATA", 0);
					likeButton.setOnCheckedChangeListener(null);
					if (photo.getOwnerComment().getLikesCount() < count) {
						likeButton.setChecked(true);
					} else if (photo.getOwnerComment().getLikesCount() > count){
						likeButton.setChecked(false);
					}
					likeButton.setOnCheckedChangeListener(checkedChangeListener);
					photo.getOwnerComment().setLikesCount(count);
				}
				break;
		}
	}
	
	/**
	 * Each user change of the toggle becomes an add (checked) or delete (unchecked) request.
	 */
	CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			sendLike(isChecked);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		state.attach();
	}

	@Override
	public void onPause() {
		super.onPause();
		state.detach();
	}
	
	/**
	 * Passes this fragment, which implements DismissVKAuthDialog, so closing the auth dialog calls
	 * onDialogDismiss.
	 */
	public void onDialogPositiveButtonClick() {
		VKAuthDialogFragment vkAuthDialogFragment = VKAuthDialogFragment.newInstance(this);
		vkAuthDialogFragment.show(getFragmentManager(), "vkAuth");
	}
	
	@Override
	public void onDialogDismiss() {
		// showDialog sets needFillLike, and it stays true in this class. Once any confirm dialog
		// has been shown, dismissal re-reads the like state instead of sending one. The resent like
		// takes the token the auth dialog has just stored, not the refused one.
		accessToken = getActivity().getSharedPreferences("auth_VK_info", Activity.MODE_PRIVATE).getString("access_token", "");
		if (needFillLike) 
			isLike(likeButton); 
		else 
			sendLike(likeButton.isChecked());
		// Login is read again after the auth dialog, so comments open only if that dialog actually
		// logged the user in.
		if (getType() == TYPE.Comments) {
			SharedPreferences authInfo = getActivity().getSharedPreferences("auth_VK_info", Activity.MODE_PRIVATE);
			if (authInfo.contains("logged_in_vk") && authInfo.contains("access_token")) {
				loggedIn = authInfo.getBoolean("logged_in_vk", false);
				accessToken = authInfo.getString("access_token", "");
			}
			if (loggedIn)
				CommentsViewActivity.startForResult(this, photo);
		}
	}
	
	/**
	 * The target fragment and AUTH_DIALOG_REQUEST_CODE route the confirm dialog's result to
	 * onActivityResult.
	 */
	private void showDialog(TYPE type) {
		setType(type);
		needFillLike = true;
		VKAuthConfirmDialogFragment newFragment = new VKAuthConfirmDialogFragment();
		newFragment.setTargetFragment(this, AUTH_DIALOG_REQUEST_CODE);
		newFragment.show(getFragmentManager(), "vkAuthConfirm");
	}

	/**
	 * Re-reads the token and asks VK whether this photo is liked. The answer reaches
	 * VKIsLikesCallback, which sets the passed view, so v must be a ToggleButton.
	 */
	private void isLike(View v) {
		accessToken = getActivity().getSharedPreferences("auth_VK_info", Activity.MODE_PRIVATE).getString("access_token", "");
		Command<Integer> command = new VKIsLikedCommand("photo",
				photo.getId(), accessToken);
		CommonAsyncTask<Integer> task = new CommonAsyncTask<Integer>(
				getActivity(), command);
		state.addTaskAndExecute(task, new VKIsLikesCallback(v));
	}

	/**
	 * Both branches send the "photo" type, the photo id and the cached token; only the command
	 * class differs.
	 */
	private void sendLike(boolean isChecked) {
		if (isChecked) {
			this.canLike = false;
			VKLikesCommand command = new VKAddLikeCommand("photo",
					photo.getId(), accessToken);
			CommonAsyncTask<Integer> task = new CommonAsyncTask<Integer>(
					getActivity(), command);
			state.addTaskAndExecute(task, new VKLikesCallback());
		} else {
			this.canLike = false;
			VKLikesCommand command = new VKDeleteLikeCommand("photo",
					photo.getId(), accessToken);
			CommonAsyncTask<Integer> task = new CommonAsyncTask<Integer>(
					getActivity(), command);
			state.addTaskAndExecute(task, new VKLikesCallback());
		}
		
	}

	/**
	 * Handles add and delete results. An authentication error opens the auth dialog again, and its
	 * dismissal resends from onDialogDismiss.
	 */
	private class VKLikesCallback extends
			CommonAsyncTaskCallbackWithErrors<Integer> {
		
		@Override
		public void onErrorExecute(CommandResult<Integer> result) {
			super.onErrorExecute(result);
			if (result.getCode() == ErrorProcessor.VK_AUTHENTICATION_ERROR) {
				VKAuthDialogFragment vkAuthDialogFragment = VKAuthDialogFragment
						.newInstance(PhotoViewFragment.this);
				vkAuthDialogFragment
						.show(getFragmentManager(), "auth");
			}
			canLike = true;
		}
		
		@Override
		public void onPostExecute(CommandResult<Integer> result) {
			super.onPostExecute(result);
			canLike = true;
			// Keeps the like count the command returned, the value onActivityResult compares
			// against later.
			photo.getOwnerComment().setLikesCount(result.getData());
		}
	}

	private class VKIsLikesCallback extends
			CommonAsyncTaskCallbackWithErrors<Integer> {
		private View v;

		public VKIsLikesCallback(View v) {
			this.v = v;
		}
		
		@Override
		public void onErrorExecute(CommandResult<Integer> result) {
			super.onErrorExecute(result);
			canLike = true;
		}
		
		@Override
		public void onPostExecute(CommandResult<Integer> result) {
			super.onPostExecute(result);

			int liked = result.getData();

			// Only 0 and 1 change the button. Any other value leaves it as it is. The listener is
			// detached meanwhile, so showing the state sends no add or delete request.
			((ToggleButton) v).setOnCheckedChangeListener(null);
			switch (liked) {
			case 0:
				((ToggleButton) v).setChecked(false);
				break;
			case 1:
				((ToggleButton) v).setChecked(true);
				break;
			}
			((ToggleButton) v).setOnCheckedChangeListener(checkedChangeListener);
		}
	}

	public TYPE getType() {
		return type;
	}

	public void setType(TYPE type) {
		this.type = type;
	}

}
