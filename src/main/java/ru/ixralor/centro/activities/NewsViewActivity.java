/*
 * Pages through a list of news items passed in the starting intent, opening at a given index. The
 * action bar title follows the current item. Left and right arrow images step one page at a time
 * and are faded out by a shared animation; each touch-down after the fade ends shows them again.
 * setBorder records whether the current page is the first, the last or neither, and the fade code
 * reads that to hide the arrow that would lead past an end.
 */
package ru.ixralor.centro.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.util.ArrayList;

import ru.ixralor.centro.R;
import ru.ixralor.centro.adapters.NewsPagerAdapter;
import ru.ixralor.centro.data.News;
import ru.ixralor.centro.utils.ScreenOrientationUtil;
import ru.ixralor.centro.views.SupportViewPager;

public class NewsViewActivity extends ActionBarActivity {

    public static final String EXTRA_NEWS_DATA = "EXTRA_DEAL_DATA";
    public static final String EXTRA_NEWS_LIST_DATA = "EXTRA_DEALS_LIST_DATA";
	public static final String EXTRA_NEWS_POSITION = "EXTRA_DEALS_POSITION";

    /**
     * A copy of the list from the intent; the pager adapter and the arrow bounds both read it.
     */
    private ArrayList<News> newsArray;
    private SupportViewPager viewPager;
    private ImageView leftArrow, rightArrow;

    /**
     * One Animation instance started on both arrows. Its hasEnded state decides when a touch may
     * show the arrows again.
     */
    private Animation fadeOut;
    /**
     * Set by setBorder from the current page; initListeners must run before arrowsFadeOut reads
     * it.
     */
    private Border border;

	/**
	 * Packs the start index and the whole list into the intent; the list is serialized, so News
	 * items must be serializable.
	 */
	public static void start(Context context, int position, ArrayList<News> newsList) {
		Intent intent = new Intent(context, NewsViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_NEWS_POSITION, position);
        bundle.putSerializable(EXTRA_NEWS_LIST_DATA, newsList);
        intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        ScreenOrientationUtil.setScreenOrientation(this);

        setContentView(R.layout.activity_news_view);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		// Defaults to the first item when no index is given.
		int position = getIntent().getExtras().getInt(EXTRA_NEWS_POSITION, 0);

        if (getIntent().getExtras().containsKey(EXTRA_NEWS_LIST_DATA)) {
            newsArray = new ArrayList<News>((ArrayList<News>) getIntent().getExtras().getSerializable(EXTRA_NEWS_LIST_DATA));
        } else {
            newsArray = new ArrayList<>();
        }

        // The title must come from newsArray after it is filled; onPageSelected keeps it in sync
        // afterwards.
        getSupportActionBar().setTitle(newsArray.get(position).getTitle());

        viewPager = (SupportViewPager) findViewById(R.id.activity_news_view_view_pager);
        // Puts a one-pixel gap between adjacent pages.
        viewPager.setPageMargin(1);

		viewPager.setAdapter(new NewsPagerAdapter(getSupportFragmentManager(), newsArray));
		viewPager.setCurrentItem(position);

        leftArrow = (ImageView) findViewById(R.id.activity_news_view_left_arrow);
        rightArrow = (ImageView) findViewById(R.id.activity_news_view_right_arrow);

        // Order matters: initListeners sets border from the current item, and initAnimations loads
        // fadeOut, before arrowsFadeOut uses both.
        initListeners();
        initAnimations();

        arrowsFadeOut(border);
	}

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before child views handle the event. On a touch-down it shows and fades the arrows
        // again, but only once the previous fade has finished, so repeated taps don't restart it
        // mid-fade.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (fadeOut.hasEnded()) {
                arrowsFadeOut(border);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

    private void initListeners() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The border is updated before anything else reads it, so the next arrow fade
                // hides the right arrow.
                setBorder(position);
                getSupportActionBar().setTitle(newsArray.get(position).getTitle());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays on page 0 instead of stepping to -1.
                if (viewPager.getCurrentItem() -  1 >= 0) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                }
            }
        });

        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the last index, newsArray.size() - 1.
                if (viewPager.getCurrentItem() + 1 < newsArray.size()) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
            }
        });

        // Seeds border for the page set in onCreate, since setCurrentItem was called before this
        // listener existed.
        setBorder(viewPager.getCurrentItem());
    }

    private void initAnimations() {
        fadeOut = AnimationUtils.loadAnimation(this, R.anim.arrows_fade_out);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // At an end, the arrow pointing past it is hidden as the fade starts, so only
                // arrows with a page behind them are visible.
                switch (border) {
                    case left:
                        leftArrow.setVisibility(View.GONE);
                        break;
                    case right:
                        rightArrow.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Both arrows end up gone after every fade; arrowsFadeOut makes the needed ones
                // visible again next time.
                rightArrow.setVisibility(View.GONE);
                leftArrow.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Shows again and fades the arrows that still lead somewhere, as the last fade left them gone.
     * The outward arrow at an end is hidden in onAnimationStart instead.
     */
    private void arrowsFadeOut(Border border) {
        switch (border) {
            case left:
                rightArrow.setVisibility(View.VISIBLE);
                rightArrow.startAnimation(fadeOut);
                break;
            case right:
                leftArrow.setVisibility(View.VISIBLE);
                leftArrow.startAnimation(fadeOut);
                break;
            case none:
                leftArrow.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.VISIBLE);
                leftArrow.startAnimation(fadeOut);
                rightArrow.startAnimation(fadeOut);
                break;
        }
    }

    /**
     * Position 0 wins over the last-index check. For example, in a one-item list position 0 gives
     * left, so only the right arrow is faded in.
     */
    private void setBorder(int position) {
        if (position == 0) {
            border = Border.left;
        } else if (position == newsArray.size() - 1) {
            border = Border.right;
        } else {
            border = Border.none;
        }
    }

    private enum Border {
        left, right, none
    }

}
