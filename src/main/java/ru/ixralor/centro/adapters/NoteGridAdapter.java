/*
 * Fills a sticky-header grid with products, grouping them under one header per calendar day of
 * their last-seen time. The grid asks getView for each cell and getHeaderId to decide where a new
 * section starts. It calls getHeaderView to draw the header, which shows that day as a day number
 * and month name. Both view kinds keep their child views in a holder stored as the view's tag, so
 * recycled views skip the lookups. Image loading and the date formatter are shared by every cell.
 */
package ru.ixralor.centro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.ixralor.centro.R;
import ru.ixralor.centro.data.Product;
import ru.ixralor.centro.utils.FontUtil;

public class NoteGridAdapter extends BaseAdapter implements
		StickyGridHeadersSimpleAdapter {
	/**
	 * Day of month without padding, then the full month name.
	 */
	private static final String DATE_FORMAT = "d MMMM";

	private Context context;
	private ArrayList<Product> products;
	private int headerResId;
	private int resId;
	private LayoutInflater layoutInflater;
	private AQuery aQuery;
	private final DateFormat scaneDateFormate;

	public NoteGridAdapter(final Context context,
			final List<Product> products, final int headerResId,
			final int resId) {
		init(context, products, headerResId, resId);
		this.aQuery = new AQuery(context);

		// The locale comes from a string resource, so month names follow the app's language rather
		// than the device default.
		scaneDateFormate = new SimpleDateFormat(DATE_FORMAT, new Locale(
				context.getString(R.string.notes_activity_iso3_locale_name)));
	}

	@Override
	public boolean areAllItemsEnabled() {
		// BaseAdapter.isEnabled is not overridden here, so each item still reports itself as
		// enabled.
		return false;
	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Product getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow a product if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Product product = getItem(position);

		ViewHolder holder = null;
		// A recycled view must come from the same item layout, because its tag is cast straight to
		// ViewHolder.
		if (convertView == null) {
			convertView = layoutInflater.inflate(resId, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.populateFrom(product);

		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		final Product product = getItem(position);
		// The header id is the day of lastSeen, so products seen on the same day share one header.
		Calendar day = Calendar.getInstance();
		// Calendar.getInstance uses the default time zone, so a day boundary falls at local
		// midnight.
		day.setTimeInMillis(product.getLastSeen());
		// DAY_OF_YEAR never exceeds 366, so multiplying the year by 1000 keeps ids of different
		// days apart, and later days always get larger ids.
		return day.get(Calendar.YEAR) * 1000L + day.get(Calendar.DAY_OF_YEAR);
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		final Product product = getItem(position);

		HeaderViewHolder holder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(headerResId, parent, false);
			holder = new HeaderViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		holder.populateFrom(product);

		return convertView;
	}

	private void init(final Context context, final List<Product> products,
			final int headerResId, final int resId) {
		setContext(context);
		// Requires an ArrayList; any other List fails this cast at construction.
		setProducts((ArrayList<Product>) products);
		setHeaderResId(headerResId);
		setResId(resId);
		layoutInflater = LayoutInflater.from(context);
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setProducts(ArrayList<Product> products) {
		this.products = products;
	}

	public void setHeaderResId(int headerResId) {
		this.headerResId = headerResId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	private class ViewHolder {
		private ImageView imageView, selectedFrame;
		private TextView textView;

		public ViewHolder(final View view) {
			imageView = (ImageView) view
					.findViewById(R.id.adapter_notes_gridview_image);
			textView = (TextView) view
					.findViewById(R.id.adapter_notes_gridview_price_label);
			textView.setTypeface(FontUtil.get(context,
					"Proxima-Nova-Semibold.ttf"));
			selectedFrame = (ImageView) view
					.findViewById(R.id.adapter_centro_grid_item_select_frame);
		}

		public void populateFrom(final Product product) {
			// Loads the thumbnail without the memory cache but with the file cache.
			aQuery.id(imageView).image(product.getThumbnailUrl(), false, true);
			textView.setText(product.getPriceAndCurrency());

			// Both branches are needed because a recycled cell may still show the frame from its
			// previous product.
			if (product.isSelected()) {
				selectedFrame.setVisibility(View.VISIBLE);
			} else {
				selectedFrame.setVisibility(View.GONE);
			}
		}
	}

	private class HeaderViewHolder {
		private TextView textView;

		public HeaderViewHolder(final View view) {
			textView = (TextView) view
					.findViewById(R.id.adapter_notes_header_label);
			textView.setTypeface(FontUtil.get(context,
					"Proxima-Nova-Regular.ttf"));
		}

		public void populateFrom(final Product product) {
			// The text matches the grouping in getHeaderId only because both read the same
			// lastSeen value.
			textView.setText(scaneDateFormate.format(new Date(product
					.getLastSeen())));
		}
	}

}
