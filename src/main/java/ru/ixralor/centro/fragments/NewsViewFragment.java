/*
 * Shows one news item passed in the fragment arguments. It fills in the title, an HTML description
 * with images removed and links clickable, and a header image half the screen tall, and offers a
 * share action. A scroll arrow hints that more text lies below. A size change of the page
 * container decides whether content is taller than the scroll view, and only then is this fragment
 * registered for scroll events. Each scroll recomputes the distance to the bottom.
 */
package ru.ixralor.centro.fragments;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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

import ru.ixralor.centro.R;
import ru.ixralor.centro.data.News;
import ru.ixralor.centro.interfaces.OnSizeChangeListener;
import ru.ixralor.centro.interfaces.ScrollViewListener;
import ru.ixralor.centro.utils.FontUtil;
import ru.ixralor.centro.utils.ShareUtil;
import ru.ixralor.centro.views.RelativeLayoutSizeChangeCallback;
import ru.ixralor.centro.views.ScrollViewListenable;

public class NewsViewFragment extends Fragment implements ScrollViewListener, OnSizeChangeListener, Html.ImageGetter {

	private News news;
	private AQuery aQuery;

	private ScrollViewListenable scrollView;
	private ImageView scrollArrow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// If the key is absent, news stays null and onCreateView leaves the title, text and image
		// unset.
		if (getArguments().containsKey("EXTRA_DEAL_DATA"))
			news = (News) getArguments().getSerializable("EXTRA_DEAL_DATA");

		aQuery = new AQuery(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_news_view, container, false);

		// Контейнер всей страницы
		RelativeLayoutSizeChangeCallback newsContentContainer = (RelativeLayoutSizeChangeCallback) layout.findViewById(R.id.fragment_news_view_container);

		// Изображение новости
		ImageView imageView = (ImageView) layout.findViewById(R.id.fragment_news_view_image);

		// Прокручиваемый контейнер с текстом новости
		scrollView = (ScrollViewListenable) layout.findViewById(R.id.scrollview);

		// Стрелка
		scrollArrow = (ImageView) layout.findViewById(R.id.fragment_news_view_scroll_arrow);

		newsContentContainer.setSizeChangeCallback(this);
		// Half the display height in pixels, for example 960 px on a 1920 px tall screen.
		imageView.getLayoutParams().height = getResources().getDisplayMetrics().heightPixels / 2;

		// Описание новости
		TextView descriptionText = (TextView) layout.findViewById(R.id.fragment_news_view_description);
		descriptionText.setTypeface(FontUtil.get(getActivity(), "Proxima-Nova-Regular.ttf"));

		// Заголовок
		TextView newsTitleText = (TextView) layout.findViewById(R.id.fragment_news_title_text);
		newsTitleText.setTypeface(FontUtil.get(getActivity(), "PROXIMA_NOVA_BOLD.ttf"));

		if (news != null) {
			// Описание новости и заголовок
			newsTitleText.setText(news.getTitle());

            // Делаем ссылки активными
            descriptionText.setMovementMethod(LinkMovementMethod.getInstance());

			// (?is) makes the match case-insensitive and lets dot cross newlines. The lazy .*?
			// then removes each whole <img ...> tag before fromHtml parses the text.
			descriptionText.setText(Html.fromHtml(news.getDescription()
									.replaceAll("(?is)<img.*?>", "")));

			// Изображение
			aQuery.id(imageView).image(news.getImageUrl(), true, true, 0, AQuery.GONE);
		}

		return layout;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.deal_or_news, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_share:
				// The current news object, possibly null, is passed straight to ShareUtil.
				ShareUtil.shareNews(getActivity(), news);
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	private void setScrollArrowVisibility(boolean visible) {
		scrollArrow.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

    /* ScrollViewListener - код */

	@Override
	public void onScrollChanged(ScrollViewListenable scrollView, int x, int y, int oldx, int oldy) {
		// The last child holds the content, so its bottom is the content's full height. diff is
		// that height minus the lowest visible pixel; for example, bottom 2000, height 800 and
		// scrollY 1200 give 0.
		View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
		int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

		// Any nonzero gap keeps the arrow visible, so it disappears only at the exact bottom.
		setScrollArrowVisibility(diff != 0);
	}

    /* SizeChangeCallback - код*/

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// h is the container's new height. Content is treated as scrollable only when it is
		// strictly taller than the scroll view.
		boolean isScrollable = (h > scrollView.getHeight()) ? true : false;
		setScrollArrowVisibility(isScrollable);

		// The scroll listener is only ever added here, never removed, so once content has been
		// scrollable, later scrolls keep updating the arrow.
		if (isScrollable)
			scrollView.setScrollViewListener(this);
	}

    /* Html.ImageGetter - код */

	@Override
	public Drawable getDrawable(String source) {
		// Пустое изображение
		return new ColorDrawable(0);
	}
}
