/*
 * Shows a paged list of products that match a Filter. Pages of 20 come from a catalog command, and
 * a local database query then marks which of those products are wished. The Filter arrives through
 * the fragment arguments; onActivityCreated reads it and requests the first page, while the
 * adapter is only built on the first layout pass after onStart. Each non-empty page starts the
 * wishlist task, and only that task's callbacks show the footer and reattach the scroll listener,
 * so one page load runs at a time. All tasks go through one CommonAsyncTaskState, which is
 * attached in onResume and detached in onPause.
 */
package ru.ixralor.centro.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.ArrayList;

import ru.ixralor.centro.R;
import ru.ixralor.centro.activities.ProductViewActivity;
import ru.ixralor.centro.adapters.ProductGridAdapter;
import ru.ixralor.centro.background.CommonAsyncTask;
import ru.ixralor.centro.background.CommonAsyncTaskCallbackWithErrors;
import ru.ixralor.centro.background.CommonAsyncTaskState;
import ru.ixralor.centro.command.Command;
import ru.ixralor.centro.command.CommandResult;
import ru.ixralor.centro.command.ErrorProcessor;
import ru.ixralor.centro.command.GetProductsByCatalogCommand;
import ru.ixralor.centro.command.db.DBGetProductWishlistCommand;
import ru.ixralor.centro.data.Deal;
import ru.ixralor.centro.data.Filter;
import ru.ixralor.centro.data.Product;
import ru.ixralor.centro.utils.FontUtil;
import ru.ixralor.centro.utils.SharedPreferencesUtil;

public class FilteredProductFragment extends Fragment {

    /**
     * Read from the arguments in onActivityCreated; initParams copies the request values out of
     * it, and the wishlist query is built from it as well.
     */
    private Filter filter;
    private long catalogId;
    private long subcategoryId;
    /**
     * Taken from shared preferences rather than from the Filter.
     */
    private int cityId;
    private int minPrice;
    private int maxPrice;

    /**
     * Start of the next page to request. It advances by limit after each non-empty page, so
     * requests ask for 0, 20, 40 and so on; an empty page or an error leaves it unchanged.
     */
    private int offset = 0;
    private int limit = 20;

    /**
     * Holds every loaded page in order. The adapter receives this same list, so adding to it and
     * calling notifyDataSetChanged is what updates the screen.
     */
    private ArrayList<Product> products;
    /**
     * Stays null until the first layout pass, which is why each use checks for null.
     */
    private ProductGridAdapter listAdapter;

    private CommonAsyncTaskState state;

    private ListView listView;
    private AQuery aq;
    private RelativeLayout emptyLayout;
    /**
     * Loading footer. It is hidden at first and after an empty page, shown after each finished
     * page, and removed from the list on a server error.
     */
    private View footerView;

    public FilteredProductFragment() {
    }

    /**
     * Stores the Filter as a serializable argument under "extra_filter", the key onActivityCreated
     * looks for. A fragment made with the bare constructor loads nothing.
     */
    public static FilteredProductFragment newInstance(Filter filter) {
        FilteredProductFragment fragment = new FilteredProductFragment();
        Bundle args = new Bundle();
        args.putSerializable("extra_filter", filter);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filtered_product, container, false);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.filter_empty_layout);
        TextView emptyView = (TextView) view.findViewById(R.id.empty_text_1);
        emptyView.setText(getResources().getString(R.string.filter_empty_page_text_1));
        emptyView.setTypeface(FontUtil.get(getActivity(), "PROXIMA_NOVA_BOLD.ttf"));
        emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.empty_view_shoe_icon, 0, 0);
        emptyView = (TextView) view.findViewById(R.id.empty_text_2);
        emptyView.setText(getString(R.string.filter_empty_page_text_2));
        emptyView.setTypeface(FontUtil.get(getActivity(), "PROXIMA_NOVA_BOLD.ttf"));
        listView = (ListView) view.findViewById(R.id.fragment_product_grid_list_view);
        // Inflated against the list so its layout params suit the ListView, but not attached here;
        // addFooterView attaches it, and it stays hidden until a page has been shown.
        footerView = inflater.inflate(R.layout.adapter_centro_grid_footer, listView, false);
        listView.addFooterView(footerView);
        footerView.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        state = new CommonAsyncTaskState();
        aq = new AQuery(getActivity());
        products = new ArrayList<>();
        // Without the filter argument, no parameters are set and no request is made, so the list
        // stays empty.
        if (getArguments().containsKey("extra_filter")) {
            filter = (Filter) getArguments().getSerializable("extra_filter");
            initParams();
            getProducts(offset, limit);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        state.attach();
        if (listAdapter != null) {
            // Guarded because the adapter only exists after the first layout pass.
            listAdapter.enableClickOnItems();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        initListeners();
    }

    @Override
    public void onPause() {
        super.onPause();
        state.detach();
    }

    private void initParams() {
        catalogId = filter.getSubcategory().getCatalog().getId();
        subcategoryId = filter.getSubcategory().getId();
        cityId = SharedPreferencesUtil.getCityId(getActivity());
        minPrice = filter.getMinPrice();
        maxPrice = filter.getMaxPrice();
    }

    private void initListeners() {
        // Adapter creation waits for the global layout event; a later pass finds listAdapter
        // already set and only removes the listener.
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (listAdapter == null) {
                    // Gets the shared products list and an empty deal list.
                    listAdapter = new ProductGridAdapter(getActivity(), FilteredProductFragment.this, products, new ArrayList<Deal>());
                    listView.setAdapter(listAdapter);
                }
                // Removed after its first pass, so the listeners of later starts do not pile up.
                listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    // Loads the next page once the last item becomes visible; the listener is detached until that page arrives
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // True when the last item counted by totalItemCount is on screen. For example, first
            // 15, visible 5 and total 20 gives 15 + 5 = 20, which starts a load. The check on 0
            // skips an empty list.
            if (totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
                // Cleared through AQuery here and set again only in DBGetWishedProductsCallback.
                // After an empty page or a catalog error it stays cleared, so paging stops.
                aq.id(listView).scrolled(null);
                getProducts(offset, limit);
            }
        }
    };

    /**
     * Passes the stored request fields plus the page window to the catalog command; the parameters
     * shadow the fields of the same name.
     */
    private void getProducts(int offset, int limit) {
        getProductsByCatalog(catalogId, subcategoryId, cityId, minPrice, maxPrice, offset, limit);
    }

    private void getProductsByCatalog(long catalogId, long subcategoryId, int cityId, int minPrice, int maxPrice, int offset, int limit) {
        Command<ArrayList<Product>> getProductsByCatalogCommand = new GetProductsByCatalogCommand(catalogId, subcategoryId, cityId, minPrice, maxPrice, offset, limit);
        CommonAsyncTask<ArrayList<Product>> task = new CommonAsyncTask<>(getActivity(), getProductsByCatalogCommand);
        // The callback is registered with the state together with the task, which is how the
        // result returns to this fragment.
        state.addTaskAndExecute(task, new GetProductsByCatalogCallback());
    }

    private void getWishedProducts() {
        // Queries wished products by the same Filter. Its result only sets flags on loaded items
        // and adds nothing to the list.
        Command<ArrayList<Product>> dbGetProductWishlistCommand = new DBGetProductWishlistCommand(filter);
        CommonAsyncTask<ArrayList<Product>> task = new CommonAsyncTask<>(getActivity(), dbGetProductWishlistCommand);
        state.addTaskAndExecute(task, new DBGetWishedProductsCallback());
    }


    private class GetProductsByCatalogCallback extends CommonAsyncTaskCallbackWithErrors<ArrayList<Product>> {
        @Override
        public void onErrorExecute(CommandResult<ArrayList<Product>> result) {
            super.onErrorExecute(result);
            // Only a server error removes the footer from the list; other error codes leave it in
            // place. In both cases the empty layout becomes the list's empty view.
            if (result.getCode() == ErrorProcessor.SERVER_ERROR) {
                listView.removeFooterView(footerView);
            }
            listView.setEmptyView(emptyLayout);
        }

        @Override
        public void onPostExecute(CommandResult<ArrayList<Product>> result) {
            super.onPostExecute(result);
            // A non-empty page is appended and the offset advanced before the wishlist query runs,
            // so the next scroll asks for the following page.
            if (result.getData().size() > 0) {
                products.addAll(result.getData());
                increaseOffset();
                getWishedProducts();
            } else {
                // An empty page ends paging: the scroll listener stays cleared and the footer is
                // hidden. The empty view is set only if none is set yet.
                if (listView.getEmptyView() == null) {
                    listView.setEmptyView(emptyLayout);
                }
                footerView.setVisibility(View.GONE);
            }
        }
    }

    private class DBGetWishedProductsCallback extends CommonAsyncTaskCallbackWithErrors<ArrayList<Product>> {
        @Override
        public void onErrorExecute(CommandResult<ArrayList<Product>> result) {
            super.onErrorExecute(result);
            // The page is shown and paging goes on, only without the wished flags.
            footerView.setVisibility(View.VISIBLE);
            aq.id(listView).scrolled(scrollListener);
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onPostExecute(CommandResult<ArrayList<Product>> result) {
            super.onPostExecute(result);
            ArrayList<Product> wishedProducts = result.getData();
            // Products are matched with equals. Each loaded product stops at its first match, so
            // the loops make at most products × wished items comparisons.
            if (wishedProducts.size() > 0) {
                for (Product p : products) {
                    for (Product wishedProduct : wishedProducts) {
                        if (p.equals(wishedProduct)) {
                            p.setWished(true);
                            break;
                        }
                    }
                }
            }
            // Shown only after the flags are applied, at the same time as reattaching the scroll
            // listener that lets the next page load.
            footerView.setVisibility(View.VISIBLE);
            aq.id(listView).scrolled(scrollListener);
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
            // Set only once a page is shown, so the empty layout never appears while the first
            // page is still loading.
            listView.setEmptyView(emptyLayout);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ProductViewActivity.WISHED_REQUEST_CODE) {
                // The viewer returns its changed products under "products". Each loaded product
                // equal to one of them takes that product's wished flag, true or false, whereas
                // the wishlist callback only ever sets true.
                ArrayList<Product> modifiedProducts = (ArrayList<Product>) data.getSerializableExtra("products");
                for (Product p : products) {
                    for (Product modifiedProduct : modifiedProducts) {
                        if (p.equals(modifiedProduct)) {
                            p.setWished(modifiedProduct.isWished());
                            break;
                        }
                    }
                }
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Steps by the page size: with limit 20 the offset goes from 0 to 20, then to 40.
     */
    private void increaseOffset() {
        this.offset += limit;
    }

}
