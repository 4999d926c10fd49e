/*
 * Lists products matching a Filter passed as an extra and heads the list with a tappable summary
 * of that filter. The action bar shows the title of the catalog that the filter's subcategory
 * belongs to. The header text joins the capitalised subcategory title, the price range and the
 * stored currency. The product list itself is a fragment built from the same filter.
 */
package ru.ixralor.centro.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import ru.ixralor.centro.R;
import ru.ixralor.centro.data.Filter;
import ru.ixralor.centro.fragments.FilteredProductFragment;
import ru.ixralor.centro.utils.FontUtil;
import ru.ixralor.centro.utils.ScreenOrientationUtil;
import ru.ixralor.centro.utils.SharedPreferencesUtil;

public class FilteredProductActivity extends ActionBarActivity {
    public static final String EXTRA_FILTER = "extra_filter";

    public static void start(Context context, Filter filter) {
        Intent intent = new Intent(context, FilteredProductActivity.class);
        intent.putExtra(EXTRA_FILTER, filter);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenOrientationUtil.setScreenOrientation(this);
        setContentView(R.layout.activity_filtered_products);
        // Required, since onCreate dereferences it right away; start is the starter that puts it
        // there.
        Filter filter = (Filter) getIntent().getSerializableExtra(EXTRA_FILTER);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(filter.getSubcategory().getCatalog().getTitle());

        TextView title = (TextView) findViewById(R.id.actyvity_filtered_title);
        title.setTypeface(FontUtil.get(this, "Proxima-Nova-Regular.ttf"));
        StringBuilder stringBuilder = new StringBuilder();
        // Example: subcategory "shoes" with min 100 and max 500 gives "Shoes, 100-500 " followed
        // by the currency from shared preferences.
        stringBuilder.append(getTitleFirstUpperLetter(filter.getSubcategory().getTitle())).append(", ")
                .append(filter.getMinPrice()).append("-").append(filter.getMaxPrice()).append(" ")
                .append(SharedPreferencesUtil.getCurrency(this));
        title.setText(stringBuilder.toString());
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the summary leaves the screen as the Back key would.
                onBackPressed();
            }
        });

        FilteredProductFragment fragment = FilteredProductFragment.newInstance(filter);
        // replace swaps out whatever the container holds, so after recreation the container ends
        // with the new fragment rather than two.
        getSupportFragmentManager().beginTransaction().replace(R.id.activity_filtered_container, fragment).commit();

        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    /**
     * Upper-cases only the first character and keeps the rest, so "shoes" becomes "Shoes". An
     * empty title makes charAt(0) throw.
     */
    private String getTitleFirstUpperLetter(String title) {
        char firstUpperLetter = Character.toUpperCase(title.charAt(0));
        return firstUpperLetter + title.substring(1);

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
}
