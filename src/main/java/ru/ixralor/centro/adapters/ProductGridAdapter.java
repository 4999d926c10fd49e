/*
 * Feeds a list whose rows are either a strip of product thumbnails or a strip of deal banners: a
 * deal row takes every fourth row while deals last, and further deal rows may follow the products.
 * The constructor sizes rows from the list view's width and dimension resources. dealPosition
 * picks a row's kind, and getItem hands the row to getProductsAt or getDealAt, which turn the row
 * number into a slice of the product or deal list. getView builds or recycles a horizontal row for
 * each kind. Item clicks share one flag that blocks further launches until enableClickOnItems is
 * called.
 */
package ru.ixralor.centro.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.androidquery.AQuery;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.ixralor.centro.R;
import ru.ixralor.centro.activities.DealViewActivity;
import ru.ixralor.centro.activities.ProductViewActivity;
import ru.ixralor.centro.dao.ProductDao;
import ru.ixralor.centro.data.Deal;
import ru.ixralor.centro.data.Product;
import ru.ixralor.centro.utils.DBHelper;
import ru.ixralor.centro.utils.FontUtil;

public class ProductGridAdapter extends BaseAdapter {
    /**
     * Shared marker set as the tag of each divider view. Holders and binding loops compare tags by
     * identity against it to tell dividers from item slots.
     */
    private final static Object TYPE_DIVIDER = new Object();
    private final Typeface typeface;
    protected ArrayList<Product> products;
    private List<Deal> deals;
    protected final Context context;
    protected final Fragment fragment;
    private AQuery aq;
    private DBHelper dbHelper;
    private LayoutInflater inflater;

    /**
     * Width of the list view itself at construction, not of the screen. It sets how many product
     * and deal slots fit in a row.
     */
    private int displayWidth;
    private int count;
    private final int lineHeight;
    private final int dealsLineHeight;
    private final int gridItemWidth;
    private final int dealItemWidth;
    private int linesCount;
    private int gridItemsInLineCount;
    private int dealItemsInLineCount;
    /**
     * productsSize is the number of product rows and dealsSize the number of deal rows, each
     * rounded up so a partial last row still counts.
     */
    private int productsSize;
    private int dealsSize;
    private final int dividerWidth;
    private final int dividerColor;

    /**
     * Shared by every item click listener. A launch sets it false, so a second tap cannot open
     * another screen until enableClickOnItems sets it back.
     */
    private boolean canClickOnItems = true;

    public ProductGridAdapter(Context context, Fragment fragment, ArrayList<Product> products, ArrayList<Deal> deals) {
        this.products = products;
        this.deals = deals;
        this.context = context;
        this.fragment = fragment;
        aq = new AQuery(context);
        dbHelper = DBHelper.getInstance(context);
        inflater = LayoutInflater.from(context);

        View listView = ((Activity) context)
                .findViewById(R.id.fragment_product_grid_list_view);
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        displayWidth = listView.getWidth();
        int displayHeight = metrics.heightPixels;

        lineHeight = resources.getDimensionPixelSize(R.dimen.adapter_centro_grid_line_item_height);
        dealsLineHeight = resources.getDimensionPixelSize(R.dimen.adapter_centro_grid_deals_item_height);
        gridItemWidth = resources.getDimensionPixelSize(R.dimen.adapter_centro_grid_grid_item_width);
        dealItemWidth = resources.getDimensionPixelSize(R.dimen.adapter_centro_grid_deal_item_width);
        linesCount = displayHeight / lineHeight;
        // Product slots per row by integer division: a 1080 px wide list with 340 px items gives
        // 3.
        gridItemsInLineCount = displayWidth / gridItemWidth;
        // Deal rows hold at most two deals, and fewer when the list is too narrow for two.
        if (displayWidth / dealItemWidth > 2) {
            dealItemsInLineCount = 2;
        } else {
            dealItemsInLineCount = displayWidth / dealItemWidth;
        }
        // Example: 10 products at 3 per row give ceil(10 / 3.0) = 4 product rows, and 5 deals at 2
        // per row give 3 deal rows.
        productsSize = (int) Math.ceil(products.size() / (double) gridItemsInLineCount);
        dealsSize = (int) Math.ceil(deals.size() / (double) dealItemsInLineCount);
        dividerWidth = resources.getDimensionPixelSize(R.dimen.adapter_centro_grid_divider_width);
        dividerColor = resources.getColor(R.color.adapter_product_gray_divider);
        typeface = FontUtil.get(context, "Proxima-Nova-Semibold.ttf");
    }

    @Override
    public int getCount() {
        // Caps deal rows at ceil(productsSize / 4), one for every four product rows rounded up.
        // Example: 4 product rows and 3 deal rows give min(7, 4 + 1) = 5 rows.
        return Math.min(dealsSize + productsSize, productsSize + (int) Math.ceil((double) productsSize / 4));
    }

    @Override
    public Object getItem(int position) {
        // Returns a List<Deal> for deal rows and a List<Product> for product rows; the row
        // builders cast the result to match.
        return dealPosition(position) ? getDealAt(position) : getProductsAt(position);
    }

    private void refreshData() {
        // With two deals per row an odd count would leave a half-filled last row, so the first
        // deal is appended again to the list the caller passed in. Once the count is even, later
        // calls add nothing until it turns odd again.
        if (deals.size() % 2 == 1 && dealItemsInLineCount == 2) {
            deals.add(deals.get(0));
        }
        productsSize = (int) Math.ceil(products.size() / (double) gridItemsInLineCount);
        dealsSize = (int) Math.ceil(deals.size() / (double) dealItemsInLineCount);
        count = dealsSize + productsSize;
    }

    @Override
    public void notifyDataSetChanged() {
        // Row counts must be recomputed before the base class makes the list query getCount and
        // getView again.
        refreshData();
        super.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return dealPosition(position) ? getDealView(position, convertView, parent)
                : getProductsView(position, convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        // Two view types let the list recycle deal rows only into deal rows and product rows only
        // into product rows, which the casts of convertView's tag rely on.
        return ViewTypes.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // The values 0 and 1 stay within 0 to getViewTypeCount() - 1, as BaseAdapter requires.
        return dealPosition(position) ? ViewTypes.DEAL.value() : ViewTypes.PRODUCTS.value();
    }

    /**
     * Reopens item clicks after a listener has closed them by launching a screen.
     */
    public void enableClickOnItems() {
        canClickOnItems = true;
    }

    private View getDealView(int position, View convertView, ViewGroup parent) {
        DealViewHolder viewHolder;
        final List<Deal> itemDeals = (List<Deal>) getItem(position);

        // A recycled row with another number of deal slots is built anew for this row's deals.
        if (convertView == null || ((DealViewHolder) convertView.getTag()).images.size() != itemDeals.size()) {
            convertView = new LinearLayout(context);
            LinearLayout linearLayout = (LinearLayout) convertView;
            linearLayout.setBackgroundColor(Color.WHITE);
            // Weight 1 on each deal slot splits any leftover row width evenly between the slots.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dealItemWidth, dealsLineHeight);
            params.weight = 1;
            for (int i = 0; i < itemDeals.size(); i++) {
                View childView = inflater.inflate(R.layout.adapter_centro_grid_deals_item, null);
                linearLayout.addView(childView, params);

                FrameLayout divider = new FrameLayout(context);
                divider.setBackgroundColor(dividerColor);
                divider.setTag(TYPE_DIVIDER);

                // A divider follows each slot whose index is below dealItemsInLineCount - 1. With
                // two per row only slot 0 gets one, even when the row holds a single deal.
                if (i < dealItemsInLineCount - 1) {
                    linearLayout.addView(
                            divider,
                            dividerWidth, dealsLineHeight);
                }
            }
            // The holder collects only non-divider children, so its lists index deal slots
            // directly.
            viewHolder = new DealViewHolder((LinearLayout) convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DealViewHolder) convertView.getTag();
        }

        for (int i = 0; i < itemDeals.size(); i++) {
            if (i < itemDeals.size() && viewHolder.images.get(i).getTag() != TYPE_DIVIDER) {
                Deal deal = itemDeals.get(i);
                // Loads the banner with memory caching, without file caching, and fades it in when
                // it comes from the network.
                aq.id(viewHolder.images.get(i)).image(deal.getImageUrl(), true, false, 0, 0, null, AQuery.FADE_IN_NETWORK);
                // The listener gets the deal's index in the full list. indexOf returns the first
                // match, so the padded copy of the first deal opens index 0.
                viewHolder.rootViews.get(i).setOnClickListener(new OnDealClickListener(deals.indexOf(deal)));
            }
        }

        return convertView;
    }

    protected View getProductsView(int position, View convertView, ViewGroup parent) {
        ProductsViewHolder viewHolder;
        final List<Product> itemProducts = (List<Product>) getItem(position);

        // Product rows always get gridItemsInLineCount slots, even for a short last row, so any
        // recycled product row fits any product row.
        if (convertView == null) {
            convertView = new LinearLayout(context);
            LinearLayout linearLayout = (LinearLayout) convertView;

            // Slots take the item width from the dimension resource, and weight 1 spreads any
            // leftover width across them.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridItemWidth, lineHeight);
            params.weight = 1;
            for (int i = 0; i < gridItemsInLineCount; i++) {
                View childView = inflater.inflate(R.layout.adapter_centro_grid_products_grid_item, null);
                linearLayout.addView(childView, params);

                FrameLayout divider = new FrameLayout(context);
                divider.setBackgroundColor(dividerColor);
                divider.setTag(TYPE_DIVIDER);

                if (i < gridItemsInLineCount - 1) {
                    linearLayout.addView(
                            divider,
                            dividerWidth, lineHeight);
                }
            }
            viewHolder = new ProductsViewHolder((LinearLayout) convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ProductsViewHolder) convertView.getTag();
        }


        // Slots past the end of this row's products become INVISIBLE rather than GONE, so they
        // keep their width and the filled slots line up with full rows above.
        for (int i = 0; i < gridItemsInLineCount; i++) {
            if (i < itemProducts.size() && viewHolder.rootViews.get(i).getTag() != TYPE_DIVIDER) {
                viewHolder.rootViews.get(i).setVisibility(View.VISIBLE);

                // Divider i sits right after slot i, and the last slot has none, hence the bound
                // check.
                if (i<viewHolder.dividers.size()){
                    viewHolder.dividers.get(i).setVisibility(View.VISIBLE);
                }

                final Product product = itemProducts.get(i);

                // The old listener is removed first, so setChecked on a recycled button does not
                // fire it and rewrite the wishlist entry of the product that slot last showed.
                viewHolder.likeButtons.get(i).setOnCheckedChangeListener(null);

                viewHolder.likeButtons.get(i).setTag(product.getId());
                viewHolder.likeButtons.get(i).setChecked(product.isWished());

                // Thumbnails of wished products are also file-cached; other thumbnails use the
                // memory cache only.
                aq.id(viewHolder.productsImages.get(i)).image(product.getThumbnailUrl(), true, product.isWished(), 0, 0, null, AQuery.FADE_IN_NETWORK);
                viewHolder.productsPrices.get(i).setText(product.getPriceAndCurrency());

                viewHolder.rootViews.get(i).setOnClickListener(getProductClickListener(product));
                viewHolder.likeButtons.get(i).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        try {
                            ProductDao productDao = dbHelper.getProductDao();
                            // The in-memory flag is set before the database write and stays
                            // changed if the write throws.
                            product.setWished(isChecked);
                            productDao.insertIntoWishlist(product);
                            if (product.isWished()) {
                                // Asks AQuery to fetch the thumbnail again with file caching on
                                // and no target view, for a product that has just been wished.
                                aq.id((View) null).image(product.getThumbnailUrl(), true, true, 0, 0, null, AQuery.FADE_IN_NETWORK);
                            }
                        } catch (SQLException e) {
                            // A failed write is only printed, and the button keeps its new state.
                            e.printStackTrace();
                        }
                    }
                });

                // The larger touch area carries its toggle button as its tag. clickOnLikesButton
                // toggles that button, which in turn fires the checked listener above.
                viewHolder.clickLikesArea.get(i).setTag(viewHolder.likeButtons.get(i));
                viewHolder.clickLikesArea.get(i).setOnClickListener(clickOnLikesButton);

                // Selection frames are set only in the landscape subclass; the portrait grid
                // leaves them as inflated.
                if (this instanceof ProductGridLandscapeAdapter) {
                    if (product.isSelected()) {
                        viewHolder.selectedFrames.get(i).setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.selectedFrames.get(i).setVisibility(View.GONE);
                    }
                }
            } else {
                viewHolder.rootViews.get(i).setVisibility(View.INVISIBLE);
                if (i<viewHolder.dividers.size()){
                    viewHolder.dividers.get(i).setVisibility(View.INVISIBLE);
                }
            }
        }

        return convertView;
    }

    /**
     * Maps a list row to its product slice by subtracting the deal rows above it. Example: with 10
     * products, 3 per row and a deal at row 3, row 4 has one deal row above it. It maps to product
     * row 3 and returns products 9 to 11, of which only product 9 exists.
     */
    private List<Product> getProductsAt(int position) {
        List<Product> result = new ArrayList<>();
        int actualProductPosition = position;
        int dealsDisplayed = 0;
        for (int i = 0; i < position; i++) {
            if (dealPosition(i)) {
                dealsDisplayed++;
            }
        }
        // dealsDisplayed counts rows while deals.size() counts deals. The first branch applies
        // while fewer rows than deals come before the position, and the second otherwise; with an
        // empty deal list the second one subtracts zero.
        if (deals.size() > 0 && dealsDisplayed < deals.size()) {
            actualProductPosition = position - dealsDisplayed;
        } else if (dealsDisplayed >= deals.size()) {
            actualProductPosition = position - deals.size();
        }

        int startPosition = gridItemsInLineCount * actualProductPosition;
        int stopPosition = startPosition + gridItemsInLineCount;
        for (int i = startPosition; i < stopPosition && i < products.size(); i++) {
            result.add(products.get(i));
        }
        return result;
    }

    /**
     * Rows up to productsSize + productsSize / 4 are interleaved deal rows, whose group is
     * position / 4. Later rows continue the count from productsSize / 4, clamped to the last deal
     * index. Example: row 3 gives group 0, so with two per row it returns deals 0 and 1.
     */
    private List<Deal> getDealAt(int position) {
        List<Deal> result = new ArrayList<>();
        int actualDealPosition;
        if (position > productsSize + productsSize / 4) {
            actualDealPosition = productsSize / 4 + (position - (productsSize + productsSize / 4));
            if (actualDealPosition >= deals.size()) {
                actualDealPosition = deals.size() - 1;
            }
        } else {
            actualDealPosition = getDealPosition(position);
        }

        int startPosition = dealItemsInLineCount * actualDealPosition;
        int stopPosition = startPosition + dealItemsInLineCount;
        // The stop index is clamped, so the last group may hold fewer than dealItemsInLineCount
        // deals.
        if (stopPosition >= deals.size()) {
            stopPosition = deals.size();
        }
        for (int i = startPosition; i < stopPosition && i < deals.size(); i++) {
            result.add(deals.get(i));
        }
        return result;
    }

    /**
     * Deal rows sit at every fourth row, so row n belongs to deal group n / 4; rows 3 and 7 give
     * groups 0 and 1.
     */
    private int getDealPosition(int externalPosition) {
        return externalPosition / 4;
    }

    /**
     * A row is a deal row when deals exist, its group n / 4 still has deals left, and it is either
     * every fourth row (3, 7, 11, ...) or past the product rows once the deal rows above are taken
     * out. Example: with 4 product rows, row 3 is a deal row and row 4 is not, since 4 - 5 / 4 = 3
     * < 4.
     */
    private boolean dealPosition(int position) {
        return deals.size() > 0
                && getDealPosition(position) * dealItemsInLineCount < deals.size()
                && ((position + 1) % 4 == 0 || position - (position + 1) / 4 >= productsSize);
    }

    /**
     * Hook that the landscape subclass overrides to select the product in place instead of
     * launching a screen.
     */
    protected OnProductClickListener getProductClickListener(Product product){
        return new OnProductClickListener(product);
    }

    /**
     * Opens the deal screen at this deal's index within the full deal list.
     */
    public class OnDealClickListener implements View.OnClickListener {
        private final int position;

        public OnDealClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            if (canClickOnItems) {
                // The cast holds because the constructor takes only an ArrayList and refreshData
                // only appends to it.
                DealViewActivity.start(context, position, (ArrayList<Deal>) deals);
                canClickOnItems = false;
            }
        }
    }

    public class OnProductClickListener implements View.OnClickListener {
        protected final Product product;

        public OnProductClickListener(Product product) {
            this.product = product;
        }

        @Override
        public void onClick(View view) {
            if (canClickOnItems) {
                // The index is looked up at click time, so it reflects the list as it is then;
                // indexOf gives the first equal product.
                int position = products.indexOf(product);
                ProductViewActivity.startForResult(context, fragment, position, products);
                canClickOnItems = false;
            }
        }


    }

    /**
     * Relies on each like area's tag being its slot's ToggleButton, which is set during binding.
     */
    View.OnClickListener clickOnLikesButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v != null) {
                ToggleButton loveToggleButton = (ToggleButton) v.getTag();
                loveToggleButton.toggle();
            }
        }
    };


    private enum ViewTypes {
        DEAL(0),
        PRODUCTS(1);

        private final int viewType;

        ViewTypes(int viewType) {
            this.viewType = viewType;
        }

        public int value() {
            return viewType;
        }

    }

    /**
     * count includes divider children, while the lists hold one entry per deal slot.
     */
    private class DealViewHolder {
        List<RelativeLayout> rootViews = new ArrayList<>();
        List<ImageView> images = new ArrayList<>();
        final int count;

        public DealViewHolder(LinearLayout grid) {
            count = grid.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = grid.getChildAt(i);
                if (view.getTag() != TYPE_DIVIDER) {
                    rootViews.add((RelativeLayout) view.findViewById(R.id.adapter_centro_grid_product_root));
                    images.add((ImageView) view.findViewById(R.id.adapter_centro_grid_item_image));
                }
            }
        }
    }

    /**
     * Walks a product row's children once, keeping per-slot views in parallel lists indexed by
     * slot and dividers in their own list. The price typeface is set here once rather than on
     * every bind.
     */
    protected class ProductsViewHolder {
        List<ImageView> productsImages = new ArrayList<>();
        List<TextView> productsPrices = new ArrayList<>();
        List<ToggleButton> likeButtons = new ArrayList<>();
        List<RelativeLayout> rootViews = new ArrayList<>();
        List<View> selectedFrames = new ArrayList<>();
        final int count;
        List<View> dividers;
        List<View> clickLikesArea;

        public ProductsViewHolder(LinearLayout grid) {
            count = grid.getChildCount();
            dividers = new ArrayList<>();
            clickLikesArea = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                View view = grid.getChildAt(i);
                if (view.getTag() != TYPE_DIVIDER) {
                    productsImages.add((ImageView) view.findViewById(R.id.adapter_centro_grid_item_image));
                    TextView priceTextView = (TextView) view.findViewById(R.id.adapter_centro_grid_item_price_label);
                    priceTextView.setTypeface(typeface);
                    productsPrices.add(priceTextView);
                    likeButtons.add((ToggleButton) view.findViewById(R.id.adapter_centro_grid_item_toggle_button));
                    selectedFrames.add(view.findViewById(R.id.adapter_centro_grid_item_select_frame));
                    clickLikesArea.add(view.findViewById(R.id.click_area_likes_button));
                    rootViews.add((RelativeLayout) view.findViewById(R.id.adapter_centro_grid_product_root));
                } else {
                    dividers.add(view);
                }
            }
        }
    }

}
