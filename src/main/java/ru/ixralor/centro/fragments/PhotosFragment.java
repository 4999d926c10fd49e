/*
 * Loads the photos of the album passed under "EXTRA_ALBUM_DATA" with VKGetPhotosFromAlbumCommand,
 * run as a CommonAsyncTask. The result fills one list shared with a PhotoAdapter in a
 * sticky-header grid, and the list is also written to a file cache. Tapping a cell opens
 * PhotoViewActivity with only the tapped position.
 */
package ru.ixralor.centro.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;

import ru.ixralor.centro.R;
import ru.ixralor.centro.activities.PhotoViewActivity;
import ru.ixralor.centro.adapters.PhotoAdapter;
import ru.ixralor.centro.background.CommonAsyncTask;
import ru.ixralor.centro.background.CommonAsyncTaskCallbackWithErrors;
import ru.ixralor.centro.background.CommonAsyncTaskState;
import ru.ixralor.centro.command.CommandResult;
import ru.ixralor.centro.command.VKGetPhotosFromAlbumCommand;
import ru.ixralor.centro.data.Album;
import ru.ixralor.centro.data.Photo;
import ru.ixralor.centro.utils.FileCacheUtil;

public class PhotosFragment extends Fragment implements AdapterView.OnItemClickListener {

	private PhotoAdapter adapter;
	/**
	 * The same list object is handed to the adapter. The load callback changes it in place and
	 * then notifies, so it must never be replaced.
	 */
	private ArrayList<Photo> photos;

	private CommonAsyncTaskState state;
	private Album album;
	private ProgressBar progressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.fragment_photos, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		StickyGridHeadersGridView gvPhotos = (StickyGridHeadersGridView) view.findViewById(R.id.fragment_photos_gridview);
		gvPhotos.setHorizontalSpacing(0);
	    gvPhotos.setVerticalSpacing(0);		
		progressBar = (ProgressBar) view.findViewById(R.id.fragment_photos_progress_bar);
		
		gvPhotos.setNumColumns(StickyGridHeadersGridView.AUTO_FIT);
		album = (Album) getArguments().getSerializable("EXTRA_ALBUM_DATA");
		// A new state is made on each view creation; this class never attaches or detaches it.
		state = new CommonAsyncTaskState();
		
		// The list is null only on the first view for this instance. A later view on the same
		// instance reuses the loaded photos and does not reload them.
		if (photos == null) {
			photos = new ArrayList<Photo>();
			loadPhotos();
		}
		
		adapter = new PhotoAdapter(getActivity(), album, photos, R.layout.adapter_photos_photo_header, R.layout.adapter_photos_photo_grid_item);
		gvPhotos.setAdapter(adapter);
		gvPhotos.setOnItemClickListener(this);
		gvPhotos.setAreHeadersSticky(false);
	}
	
	private void loadPhotos() {
		setProgressBar(true);
		VKGetPhotosFromAlbumCommand photoLoadCommand = new VKGetPhotosFromAlbumCommand(album.getId());
		CommonAsyncTask<ArrayList<Photo>> task = new CommonAsyncTask<ArrayList<Photo>>(getActivity(), photoLoadCommand);
		state.addTaskAndExecute(task, new OnPhotosLoadedCallback());
	}

	private class OnPhotosLoadedCallback extends CommonAsyncTaskCallbackWithErrors<ArrayList<Photo>>{

		@Override
		public void onErrorExecute(CommandResult<ArrayList<Photo>> result) {
			super.onErrorExecute(result);
			setProgressBar(false);
		}
		
		@Override
		public void onPostExecute(CommandResult<ArrayList<Photo>> result) {
			// An empty result leaves the current list untouched. Example: 12 shown, 0 returned,
			// still 12 shown. The progress bar is hidden either way.
			if (result.getData().size()>0){
				photos.clear();
				photos.addAll(result.getData());
				// The file cache needs a context, so saving is skipped if the fragment has already
				// left its activity.
				if (getActivity()!=null){
					FileCacheUtil<Photo> fileCacheUtil=new FileCacheUtil<Photo>(getActivity());
					fileCacheUtil.saveListToFile(photos);
				}
				adapter.notifyDataSetChanged();
			}
			setProgressBar(false);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the position is passed, not the photo itself.
		PhotoViewActivity.start(getActivity(), position);
	}
	
	private void setProgressBar(boolean inProgress){
		progressBar.setVisibility(inProgress?View.VISIBLE:View.GONE);
	}

}
