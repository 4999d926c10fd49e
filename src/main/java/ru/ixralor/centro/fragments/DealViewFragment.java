/*
 * Displays one deal passed in the fragment arguments: its title, its HTML description with images
 * removed, and a full-width image whose height is rescaled to keep the bitmap's aspect ratio. A
 * scroll arrow hints at more content below. When the content container reports a new size,
 * onSizeChanged shows the arrow and registers the scroll listener only if the content is taller
 * than the scroll view. onScrollChanged then hides the arrow once the last child's bottom meets
 * the visible bottom. The share menu item hands the current deal to the share helper.
 */
package ru.ixralor.centro.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

import ru.ixralor.centro.R;
import ru.ixralor.centro.data.Deal;
import ru.ixralor.centro.interfaces.OnSizeChangeListener;
import ru.ixralor.centro.interfaces.ScrollViewListener;
import ru.ixralor.centro.utils.FontUtil;
import ru.ixralor.centro.utils.ShareUtil;
import ru.ixralor.centro.views.RelativeLayoutSizeChangeCallback;
import ru.ixralor.centro.views.ScrollViewListenable;

public class DealViewFragment extends Fragment
		implements ScrollViewListener, OnSizeChangeListener {

	private Deal deal;

	private ImageView scrollArrow;

	private ScrollViewListenable scrollView;
	private ImageView imageView;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// getArguments() must be non-null here. If the key is absent, deal stays null and the view
		// code skips the title, description and image.
		if (getArguments().containsKey("EXTRA_DEAL_DATA")) {
			deal = (Deal) getArguments().getSerializable("EXTRA_DEAL_DATA");
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_deal_view, container, false);
		RelativeLayoutSizeChangeCallback dealContentContainer = (RelativeLayoutSizeChangeCallback) view
				.findViewById(R.id.fragment_deal_view_container);
		scrollView = (ScrollViewListenable) view.findViewById(R.id.scrollview);
		scrollArrow = (ImageView) view.findViewById(R.id.fragment_deal_view_scroll_arrow);

		imageView = (ImageView) view.findViewById(R.id.fragment_deal_view_image);

		// Size changes of the content container drive onSizeChanged, which decides whether the
		// arrow is needed at all.
		dealContentContainer.setSizeChangeCallback(this);
		TextView descriptionText = (TextView) view.findViewById(R.id.fragment_deal_view_description);
		descriptionText.setTypeface(FontUtil.get(getActivity(), "Proxima-Nova-Regular.ttf"));

		TextView dealTitleText = (TextView) view.findViewById(R.id.fragment_deal_title_text);
		dealTitleText.setTypeface(FontUtil.get(getActivity(), "PROXIMA_NOVA_BOLD.ttf"));
		if (deal != null) {
			dealTitleText.setText(deal.getTitle());
		}

		if (deal != null) {
			descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
			// The (?is) flags make the match case-insensitive and let it cross newlines. The lazy
			// .*? removes each img tag only up to its own first '>'. Together with the link
			// movement method, links in the remaining HTML become clickable.
			descriptionText.setText(Html.fromHtml(deal.getDescription().replaceAll("(?is)<img.*?>", "")));

			AQuery aq = new AQuery(getActivity());
			// Cached in memory and on file, with the screen width as the target width.
			aq.id(imageView).image(
					deal.getImageUrl(),
					true,
					true,
					getResources().getDisplayMetrics().widthPixels,
					0,
					new BitmapAjaxCallback() {
						@Override
						protected void callback(
								final String url,
								final ImageView iv,
								final Bitmap bm,
								final AjaxStatus status
						) {
							// The superclass call puts the bitmap into the view before the height
							// is adjusted.
							super.callback(url, iv, bm, status);
							// Image failed to load
							if (bm == null) {
								return;
							}
							double bitmapW = bm.getWidth();
							double bitmapH = bm.getHeight();
							double w = getResources().getDisplayMetrics().widthPixels;
							// Doubles avoid integer division. For example, a 400x300 bitmap on a
							// 1080-pixel-wide screen gives ratio 2.7 and height ceil(810) = 810.
							double ratio = w / bitmapW;
							imageView.getLayoutParams().height = (int) Math.ceil(bitmapH * ratio);
						}
					}
			);
		}

		return view;
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		inflater.inflate(R.menu.deal_or_news, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_share: {
				ShareUtil.shareDeal(getActivity(), deal);
				break;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	private void setScrollArrowVisibility(boolean visibility) {
		// GONE removes the arrow from the layout, not just from sight.
		scrollArrow.setVisibility(visibility ? ImageView.VISIBLE : ImageView.GONE);
	}

	@Override
	public void onScrollChanged(
			final ScrollViewListenable scrollView,
			final int x,
			final int y,
			final int oldx,
			final int oldy
	) {
		// The last child is the scroll content. diff is how many pixels of it lie below the
		// visible area: for example, bottom 2000, height 800 and scrollY 1200 give 0, which hides
		// the arrow.
		View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
		int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));
		setScrollArrowVisibility(diff != 0);
	}

	@Override
	public void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		// h is the container's new height. Content no taller than the scroll view never gets a
		// scroll listener, so the arrow stays hidden.
		boolean scrollable = h > scrollView.getHeight();
		setScrollArrowVisibility(scrollable);
		if (scrollable) {
			scrollView.setScrollViewListener(this);
		}
	}
}
