/*
 * Shows an album's photos in a sticky-header grid under a single header. getHeaderId gives every
 * position the album id, so all photos fall into one section. The header view is inflated once,
 * kept in a field and reused. The header shows a blurred copy of the album image, fetched
 * asynchronously, with title and description. On the first pass after the title has a measured
 * height, the header limits the line counts so both texts fit. Grid cells load each photo's
 * low-resolution image through the shared AQuery instance, deferring loads while the grid scrolls
 * fast.
 */
package ru.ixralor.centro.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.List;

import ru.ixralor.centro.R;
import ru.ixralor.centro.data.Album;
import ru.ixralor.centro.data.Photo;
import ru.ixralor.centro.utils.FontUtil;
import ru.ixralor.centro.utils.ImageUtil;

public class PhotoAdapter extends BaseAdapter implements
		StickyGridHeadersSimpleAdapter {
	private Context context;
	private ArrayList<Photo> photos;
	private int headerResId;
	private int resId;
	private AQuery aq;
	private LayoutInflater layoutInflater;
	private Album album;

	/**
	 * Created on the first getHeaderView call and returned by every later call.
	 */
	private View headerView = null;

	public PhotoAdapter(final Context context, final Album album,
			final List<Photo> photo, final int headerResId, final int resId) {
		init(context, photo, headerResId, resId, album);
		aq = new AQuery(context);
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Photo getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Photo photo = getItem(position);

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(resId, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.populateFrom(photo, position, convertView, parent);

		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Constant for every position, so the whole grid forms one section.
		return album.getId();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		final Photo photo = getItem(position);

		HeaderViewHolder holder = null;
		// The grid's convertView is ignored; the cached header is reused so its blur bitmap and
		// resize state persist.
		if (headerView == null) {
			headerView = layoutInflater.inflate(headerResId, parent, false);
			holder = new HeaderViewHolder(headerView);
			headerView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) headerView.getTag();
		}
		holder.populateFrom(photo);

		return headerView;
	}

	private void init(final Context context, final List<Photo> photos,
			final int headerResId, final int resId, final Album album) {
		setContext(context);
		// Requires an ArrayList; any other List fails this cast at construction.
		setPhotos((ArrayList<Photo>) photos);
		setHeaderResId(headerResId);
		setResId(resId);
		this.album = album;
		layoutInflater = LayoutInflater.from(context);
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setPhotos(ArrayList<Photo> photos) {
		this.photos = photos;
	}

	public void setHeaderResId(int headerResId) {
		this.headerResId = headerResId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	private final class HeaderViewHolder {
		private ImageView imageView;
		private TextView title, subtitle;
		private Bitmap blurBitmap;
		/**
		 * Starts true and is cleared after the first successful fit, so fitting runs once for the
		 * cached header.
		 */
		private boolean needResizeTitle;

		public HeaderViewHolder(final View view) {
			imageView = (ImageView) view
					.findViewById(R.id.adapter_photo_gridview_header_image);
			title = (TextView) view.findViewById(R.id.adapter_photo_title_label);
			title.setTypeface(FontUtil.get(context, "Proxima-Nova-Light.ttf"));
			subtitle = (TextView) view
					.findViewById(R.id.adapter_photo_subtitle_label);
			subtitle.setTypeface(FontUtil
					.get(context, "Proxima-Nova-Light.ttf"));
			needResizeTitle = true;
		}

		public void populateFrom(final Photo photo) {
			if (blurBitmap == null) {
				// The callback stores the blurred bitmap, so later calls skip the request and
				// reuse it.
				aq.ajax(album.getImagePath(), Bitmap.class,
						new AjaxCallback<Bitmap>() {
							@Override
							public void callback(String url, Bitmap object,
									AjaxStatus status) {
								blurBitmap = ImageUtil.blurImage(object, 10,
										context);
								imageView.setImageBitmap(blurBitmap);
							}
						});
			}

			// Until the callback has run, blurBitmap is still null and the image stays empty.
			imageView.setImageBitmap(blurBitmap);
			title.setText(album.getTitle());
			// A non-empty description gets its text here but is only made visible in the fitting
			// block below.
			if (TextUtils.isEmpty(album.getDescription())) {
				subtitle.setVisibility(View.GONE);
			} else {
				subtitle.setText(album.getDescription());
			}

			// Fit title and subtitle into the header once the title has been measured
			if (title.getHeight() != 0 && needResizeTitle) {
				// Space left for text is the header height minus the bottom container margin and
				// the title's top margin, e.g. 200 - 16 - 24 = 160 px.
				final int containerHeight = context.getResources()
						.getDimensionPixelSize(
								R.dimen.adapter_photo_header_height)
						- context
								.getResources()
								.getDimensionPixelSize(
										R.dimen.adapter_photo_text_container_margin_bottom)
						- context
								.getResources()
								.getDimensionPixelSize(
										R.dimen.adapter_photo_title_margin_top);
				final int textGlobalHeight = title.getHeight()
						+ subtitle.getHeight();
				// Equal heights count as not fitting and take the truncation branch.
				if (containerHeight > textGlobalHeight) {
					// Text fits, nothing to truncate
				} else {
					subtitle.setEllipsize(TextUtils.TruncateAt.END);
					subtitle.setMaxLines(2);

					// Two subtitle lines are reserved and the rest is divided by the title line
					// height, rounding down: (160 - 2·20) / 30 = 4 title lines.
					final int linesCount = (containerHeight - 2 * subtitle
							.getLineHeight()) / title.getLineHeight();

					title.setEllipsize(TextUtils.TruncateAt.END);
					title.setMaxLines(linesCount);
				}

				// Both labels become visible only once their sizes have been measured and fitted.
				title.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(album.getDescription())) {
					subtitle.setVisibility(View.VISIBLE);
				}

				needResizeTitle = false;
			}
		}
	}

	private class ViewHolder {
		private ImageView imageView;

		public ViewHolder(final View view) {
			imageView = (ImageView) view
					.findViewById(R.id.adapter_photo_gridview_image);
		}

		public void populateFrom(final Photo photo, final int position,
				final View convertView, final ViewGroup parent) {
			// AQuery's shouldDelay defers network loads while the grid is flinging; the cell is
			// left empty and filled on a later getView.
			if (aq.shouldDelay(position, convertView, parent,
					photo.getImagePathLow())) {
				aq.id(imageView).image(null, 0.0F);
			} else {
				// Skips both memory and file caches, and fades the image in only when it arrives
				// from the network.
				aq.id(imageView).image(photo.getImagePathLow(), false, false, 0, 0, null, AQuery.FADE_IN_NETWORK);
			}
		}

	}

}
