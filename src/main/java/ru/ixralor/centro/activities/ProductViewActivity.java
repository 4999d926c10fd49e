/*
 * Pages horizontally through a list of products, one ProductViewFragment per page, and hands back
 * the products the pages report when the screen closes. getStartIntent serializes the list, and
 * optionally the starting page, into the extras; onCreate reads them back, builds the pager
 * adapter and titles the action bar with the current product's name. The back key and Up close the
 * screen only when canClose, asked of the visible page's fragment, allows it, and the same check
 * blocks pager swipes. onBackPressed then collects a product from every page fragment, keeps the
 * non-null ones and returns them as the result under EXTRA_PRODUCTS_DATA.
 */
package ru.ixralor.centro.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import ru.ixralor.centro.R;
import ru.ixralor.centro.adapters.ProductHorizontalViewPagerAdapter;
import ru.ixralor.centro.data.Product;
import ru.ixralor.centro.fragments.ProductViewFragment;
import ru.ixralor.centro.views.SupportViewPager;

public class ProductViewActivity extends ActionBarActivity {
    public static final String EXTRA_PRODUCTS_DATA = "products";
    public static final String EXTRA_POSITION = "position";
    private ProductHorizontalViewPagerAdapter pagerAdapter;
    private SupportViewPager viewPager;
    private ArrayList<Product> products;
    /**
     * Request code passed by both startForResult overloads, letting the calling fragment recognise
     * this activity's result in onActivityResult.
     */
    public static final int WISHED_REQUEST_CODE = 101;

    public static void start(Context context, int position, ArrayList<Product> products) {
        context.startActivity(getStartIntent(context, position, products));
    }

    public static void start(Context context, Product product) {
        context.startActivity(getStartIntent(context, product));
    }

    public static void startForResult(Context context, Fragment fragment, int position, ArrayList<Product> products) {
        fragment.startActivityForResult(getStartIntent(context, position, products), WISHED_REQUEST_CODE);
    }

    public static void startForResult(Context context, Fragment fragment, Product product) {
        fragment.startActivityForResult(getStartIntent(context, product), WISHED_REQUEST_CODE);
    }

    /**
     * position must be a valid index into products, since onCreate reads products.get(position)
     * for the title.
     */
    public static Intent getStartIntent(Context context, int position, ArrayList<Product> products) {
        Intent intent = new Intent(context, ProductViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_PRODUCTS_DATA, products);
        bundle.putInt(EXTRA_POSITION, position);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Wraps one product in a one-element list and stores no position, so onCreate skips setting a
     * title from it and the pager opens on page 0.
     */
    public static Intent getStartIntent(Context context, Product product) {
        Intent intent = new Intent(context, ProductViewActivity.class);
        Bundle bundle = new Bundle();
        ArrayList<Product> products = new ArrayList<>();
        products.add(product);
        bundle.putSerializable(EXTRA_PRODUCTS_DATA, products);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public void onBackPressed() {
        // run viewPager fragments onBackPressed and return the modified products as the result
        ArrayList<Product> wishProducts = new ArrayList<Product>();
        // Every fragment held by the support fragment manager is cast to ProductViewFragment, so
        // this relies on the pager pages being the only fragments added to this activity.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            Product product = ((ProductViewFragment) f).onBackPressed();
            if (product != null) {
                wishProducts.add(product);
            }
        }

        // RESULT_OK is set even when no page reported a product; the caller then gets an empty
        // list.
        Intent intent = new Intent();
        intent.putExtra(EXTRA_PRODUCTS_DATA, wishProducts);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_viewer);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        // get array product for showing from extra
        if (getIntent().hasExtra(EXTRA_PRODUCTS_DATA)) {
            products = (ArrayList<Product>) getIntent().getExtras().getSerializable(EXTRA_PRODUCTS_DATA);
        }

        // create and showing view pager
        viewPager = (SupportViewPager) findViewById(R.id.activity_product_viewer_pager);
        pagerAdapter = new ProductHorizontalViewPagerAdapter(getSupportFragmentManager(), products);
        viewPager.setAdapter(pagerAdapter);

        // set active position from extra
        if (getIntent().hasExtra(EXTRA_POSITION)) {
            // The title comes from the product at the starting page; onPageSelected keeps it in
            // step afterward.
            int position = getIntent().getExtras().getInt(EXTRA_POSITION);
            getSupportActionBar().setTitle(getTitleFirstUpperLetter(products.get(position).getTitle()));
            viewPager.setCurrentItem(position, true);
        }

        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch, so the pager cannot be swiped away from a
                // page whose fragment says it may not close yet.
                return !canClose();
            }
        });

        // call when change position in page
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                getSupportActionBar().setTitle(getTitleFirstUpperLetter(products.get(position).getTitle()));
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    /**
     * Upper-cases only the first character and leaves the rest as given: "sofa bed" becomes "Sofa
     * bed". An empty title has no first character and throws here.
     */
    private String getTitleFirstUpperLetter(String target) {
        char[] title = target.toCharArray();
        title[0] = Character.toUpperCase(title[0]);
        return new String(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                // Up closes the way back does: past the same guard, with the changed products.
                if (canClose()) {
                    onBackPressed();
                }
                // Returns true even when the page refuses to close, so Up is consumed and nothing
                // else handles it.
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than back start as allowed and get the default handling; a back key the
        // current page refuses is swallowed by returning true, so onBackPressed does not run for
        // it.
        boolean result = true;
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            result = canClose();
        }
        if (!result) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean canClose() {
        // Builds the tag the support FragmentPagerAdapter gives each page, the prefix plus the
        // pager's view id and the page index, to find the fragment on screen; if no fragment
        // carries that tag the lookup yields null.
        String fragmentTag = "android:switcher:" + R.id.activity_product_viewer_pager + ":" + viewPager.getCurrentItem();
        ProductViewFragment fragment = (ProductViewFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
        return fragment.canClose();
    }

}
