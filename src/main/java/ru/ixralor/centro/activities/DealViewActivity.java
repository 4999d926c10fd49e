/*
 * Pages through a list of deals, titling the action bar with the selected deal and overlaying left
 * and right arrows that step the pager. The deals come either as a list with a start position or
 * as a single deal, in which case the arrows start hidden. setBorder records whether the current
 * page is the first, the last or neither. That Border decides which arrows arrowsFadeOut shows and
 * which ones the fade animation's listener hides. Each touch-down after a fade has finished
 * replays the fade, so the arrows briefly reappear whenever the user touches the screen.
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
import ru.ixralor.centro.adapters.DealsPagerAdapter;
import ru.ixralor.centro.data.Deal;
import ru.ixralor.centro.utils.ScreenOrientationUtil;
import ru.ixralor.centro.views.SupportViewPager;

public class DealViewActivity extends ActionBarActivity {
    public static final String EXTRA_DEALS_POSITION = "EXTRA_DEALS_POSITION";
    public static final String EXTRA_DEALS_LIST_DATA = "EXTRA_DEALS_LIST_DATA";
    public static final String EXTRA_DEAL_DATA = "EXTRA_DEAL_DATA";

    private SupportViewPager viewPager;
    /**
     * Copied from the extra, so the activity works on its own list rather than the one held in the
     * intent bundle.
     */
    private ArrayList<Deal> deals;
    /**
     * Starting page; stays 0 when the position extra is absent.
     */
    private int position;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private Animation fadeOut;
    /**
     * Which edge the current page touches; set by setBorder on start and on every page change, and
     * read by both fade paths.
     */
    private Border border;

    public static void start(Context context, int position, ArrayList<Deal> deals) {
        Intent intent = new Intent(context, DealViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_DEALS_POSITION, position);
        bundle.putSerializable(EXTRA_DEALS_LIST_DATA, deals);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenOrientationUtil.setScreenOrientation(this);
        setContentView(R.layout.activity_deal_view);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        leftArrow = (ImageView) findViewById(R.id.activity_deal_view_left_arrow);
        rightArrow = (ImageView) findViewById(R.id.activity_deal_view_right_arrow);

        if (getIntent().getExtras().containsKey(EXTRA_DEALS_LIST_DATA)) {
            deals = new ArrayList<Deal>((ArrayList<Deal>) getIntent().getExtras().getSerializable(EXTRA_DEALS_LIST_DATA));
        } else {
            deals = new ArrayList<Deal>();
            if (getIntent().hasExtra(EXTRA_DEAL_DATA)) {
                deals.add((Deal) getIntent().getSerializableExtra(EXTRA_DEAL_DATA));
                border = Border.none;
                leftArrow.setVisibility(View.GONE);
                rightArrow.setVisibility(View.GONE);
            }
        }

        if (getIntent().getExtras().containsKey(EXTRA_DEALS_POSITION)) {
            position = getIntent().getExtras().getInt(EXTRA_DEALS_POSITION, 0);
            setBorder(position);
        }

        // The title comes from the deal at the starting page; an empty list or a position past its
        // end makes get throw.
        getSupportActionBar().setTitle(deals.get(position).getTitle());

        viewPager = (SupportViewPager) findViewById(R.id.activity_deal_view_view_pager);
        // One pixel of gap between adjacent pages.
        viewPager.setPageMargin(1);
        viewPager.setAdapter(new DealsPagerAdapter(getSupportFragmentManager(), deals));
        // Set after the adapter so the pager has pages to jump to.
        viewPager.setCurrentItem(position);

        initListeners();
        // initAnimations must run before arrowsFadeOut, which starts the fadeOut animation it
        // loads.
        initAnimations();
        arrowsFadeOut(border);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only a fresh press counts, and only once the previous fade has ended, so moves and
        // repeated taps do not restart a running fade.
        if (event.getAction() == MotionEvent.ACTION_DOWN && fadeOut.hasEnded()) {
            arrowsFadeOut(border);
        }

        // The event still goes on to the views, so the fade never consumes a touch.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void initListeners() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The border is updated before any later fade reads it, and the title follows the
                // selected deal.
                setBorder(position);
                getSupportActionBar().setTitle(deals.get(position).getTitle());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At page 0 the left arrow does nothing: 0 - 1 is -1, which fails the check.
                if (viewPager.getCurrentItem() - 1 >= 0) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                }
            }
        });

        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With 5 deals the last index is 4, and 4 + 1 = 5 is not below the size, so the
                // right arrow stops there.
                if (viewPager.getCurrentItem() + 1 < deals.size()) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
            }
        });
    }

    private void initAnimations() {
        fadeOut = AnimationUtils.loadAnimation(this, R.anim.arrows_fade_out);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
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
                // Whatever was shown, both arrows end gone; the next touch-down makes them visible
                // again.
                rightArrow.setVisibility(View.GONE);
                leftArrow.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Only the arrows that can still move the pager are shown again, as the last fade left them
     * gone, and animated; at a middle page both are.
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
                // A single deal opened on its own keeps its arrows hidden.
                if (deals.size() > 1) {
                    leftArrow.setVisibility(View.VISIBLE);
                    rightArrow.setVisibility(View.VISIBLE);
                }
                leftArrow.startAnimation(fadeOut);
                rightArrow.startAnimation(fadeOut);
                break;
        }
    }

    /**
     * Example with 5 deals: position 0 gives left, 4 gives right and 2 gives none. With a single
     * deal, position 0 matches the first check and gives left.
     */
    public void setBorder(int currentPosition) {
        if (currentPosition == 0) {
            border = Border.left;
        } else if (currentPosition == deals.size() - 1) {
            border = Border.right;
        } else {
            border = Border.none;
        }
    }

    /**
     * Edge of the deal list that the current page sits on, with none for pages in between.
     */
    private enum Border {
        left, right, none
    }
}
