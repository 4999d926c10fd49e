/*
 * Lists photo albums fetched by VKGetAlbumsCommand in the base class's list or grid, and opens the
 * photos screen for a tapped album. Albums load once in onActivityCreated and again on each
 * pull-to-refresh. All requests go through a CommonAsyncTaskState that is attached in onResume and
 * detached in onPause. The adapter wraps a single list, which the success callback clears and
 * refills in place.
 */
package ru.ixralor.centro.fragments;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.util.ArrayList;

import ru.ixralor.centro.R;
import ru.ixralor.centro.activities.PhotosActivity;
import ru.ixralor.centro.adapters.AlbumAdapter;
import ru.ixralor.centro.background.CommonAsyncTask;
import ru.ixralor.centro.background.CommonAsyncTaskCallbackWithErrors;
import ru.ixralor.centro.background.CommonAsyncTaskState;
import ru.ixralor.centro.command.CommandResult;
import ru.ixralor.centro.command.VKGetAlbumsCommand;
import ru.ixralor.centro.data.Album;

public class ReviewsAlbumFragment extends ListAndGridFragment {

	private CommonAsyncTaskState state;
	private ArrayList<Album> albums;
	private AlbumAdapter adapter;	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		((ActionBarActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.activity_reviews_label));
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);	
		
		// Registering the fragment itself makes a pull call onRefreshStarted, which reloads the
		// albums.
		setSwipeRefreshListener(this);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		state = new CommonAsyncTaskState();
		albums = new ArrayList<Album>();
		adapter = new AlbumAdapter(getActivity(), albums);
		setListAdapter(adapter);
		
		loadAlbums();
	}
	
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
	
	private void loadAlbums() {
		// The indicator shows before the request and is stopped in both the error and the success
		// callback.
		setRefreshing(true);
		CommonAsyncTask<ArrayList<Album>> task = new CommonAsyncTask<ArrayList<Album>>(getActivity(), new VKGetAlbumsCommand());
		state.addTaskAndExecute(task, new LoadAlbumsCallback());
	}
	
	@Override
	public void onRefreshStarted(View view) {
		loadAlbums();
	}
	
	@Override
	public void onListItemClick(AbsListView l, View v, int position, long id) {
		// Stops any running refresh indicator before opening the tapped album's photos.
		setRefreshing(false);
		Album album = adapter.getItem(position);
		PhotosActivity.start(getActivity(), album);
	}
	
	private class LoadAlbumsCallback extends CommonAsyncTaskCallbackWithErrors<ArrayList<Album>> {
		@Override
		public void onErrorExecute(CommandResult<ArrayList<Album>> result) {
			super.onErrorExecute(result);
			// On error the albums already shown stay in the list, and the empty view is set just
			// as on success.
			setEmptyView(R.string.reviews_empty_text, R.drawable.empty_view_logo);
			setRefreshing(false);
		}
		
		@Override
		public void onPostExecute(CommandResult<ArrayList<Album>> result) {
			super.onPostExecute(result);
			// Replaced in place, because the adapter holds this same list.
			albums.clear();
			albums.addAll(result.getData());
			adapter.notifyDataSetChanged();
			setEmptyView(R.string.reviews_empty_text, R.drawable.empty_view_logo);
			setRefreshing(false);
		}
	}
}
