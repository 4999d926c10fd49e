/*
 * Shows a paged product list, either for one catalog subcategory or for the wishlist, depending on
 * which factory built the fragment. In subcategory mode, onActivityCreated requests deals, clears
 * the stored products of the subcategory when online, and asks for the first page. Each page
 * callback appends products and a slice of deals, advances the offsets, then re-reads the
 * wishlist. That read marks wished items and re-arms the scroll listener, which fetches the next
 * page when the last row shows. In wishlist mode, onStart reads wished products into the same
 * shared list and, when the layout has a pager, into that pager too. Pull-to-refresh resets the
 * offsets and lets the next first page replace the rows.
 */
package ru.ixralor.centro.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import ru.ixralor.centro.R;
import ru.ixralor.centro.activities.ProductViewActivity;
import ru.ixralor.centro.adapters.ProductGridAdapter;
import ru.ixralor.centro.adapters.ProductGridLandscapeAdapter;
import ru.ixralor.centro.adapters.ProductViewPagerLandscapeAdapter;
import ru.ixralor.centro.background.CommonAsyncTask;
import ru.ixralor.centro.background.CommonAsyncTaskCallbackWithErrors;
import ru.ixralor.centro.background.CommonAsyncTaskState;
import ru.ixralor.centro.command.Command;
import ru.ixralor.centro.command.CommandResult;
import ru.ixralor.centro.command.ErrorProcessor;
import ru.ixralor.centro.command.GetDealsCommand;
import ru.ixralor.centro.command.GetProductsByCatalogCommand;
import ru.ixralor.centro.command.db.DBClearProductBySubcategory;
import ru.ixralor.centro.command.db.DBGetProductWishlistCommand;
import ru.ixralor.centro.data.Deal;
import ru.ixralor.centro.data.Product;
import ru.ixralor.centro.data.Subcategory;
import ru.ixralor.centro.utils.FontUtil;
import ru.ixralor.centro.utils.InternetConnectionUtil;
import ru.ixralor.centro.utils.SharedPreferencesUtil;
import ru.ixralor.centro.views.CentroHeaderTransformer;
import ru.ixralor.centro.views.ProductViewPager;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Serves as its own pull-to-refresh listener, though the listener is wired up only in subcategory
 * mode, from onStart.
 */
public class ProductsGridFragment extends Fragment implements OnRefreshListener{

	/**
	 * Stored under EXTRA_ACTION by newInstanceWishlist; a fragment built without it reads -1 there
	 * and runs in subcategory mode.
	 */
	public static final int ACTION_WISHLIST = 0;

	private static final String EXTRA_CATALOG_ID = "EXTRA_CATALOG_ID";
	private static final String EXTRA_SUBCATEGORY = "EXTRA_SUBCATEGORY";
	private static final String EXTRA_ACTION = "EXTRA_ACTION";

	/**
	 * Runs every background task of this fragment; it is attached in onResume and detached in
	 * onPause.
	 */
	private CommonAsyncTaskState state;
	
	private long catalogId, subcategoryId;
	private Subcategory subcategory;
	private PullToRefreshLayout pullToRefreshLayout;
	private ProductViewPager viewPager;
	private ListView listView;
	private CirclePageIndicator indicator;
	private AQuery aq;
	private ProductGridAdapter listAdapter;
	private int cityId;
	/**
	 * Shared with the list adapter and, in wishlist mode, with the pager adapter, so callbacks
	 * change it in place and never replace it.
	 */
	private ArrayList<Product> products;
	/**
	 * deals holds every deal fetched for the city, while dealsWithOffset is the growing part of it
	 * given to the adapter, one slice per loaded page.
	 */
	private ArrayList<Deal> deals, dealsWithOffset;
	/**
	 * offset and limit page the product request; dealsLimit is limit divided by 3 and truncated,
	 * so a limit of 20 gives 6 deals per page.
	 */
	private int offset = 0;
	private int limit = 20;
	private int dealsOffset = 0;
	private int dealsLimit = (int)(limit / 3f);
	private View footerView, emptyView, pagerContainer;
	private TextView emptyViewText;

	/**
	 * Builds a subcategory-mode fragment; onActivityCreated starts loading only when both the
	 * catalog id and the subcategory keys are present.
	 */
	public static Fragment newInstanceSubcategory(long catalogId, Subcategory subcategory){
		Fragment fragment = new ProductsGridFragment();
		Bundle args = new Bundle();
		args.putLong(EXTRA_CATALOG_ID, catalogId);
		args.putSerializable(EXTRA_SUBCATEGORY, subcategory);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Builds a wishlist-mode fragment with no catalog arguments, so onActivityCreated starts no
	 * catalog requests and data comes from onStart instead.
	 */
	public static Fragment newInstanceWishlist() {
		Fragment fragment = new ProductsGridFragment();
		Bundle args = new Bundle();
		args.putSerializable(EXTRA_ACTION, ACTION_WISHLIST);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_products_grid, container, false);
		pagerContainer = view.findViewById(R.id.fragment_product_view_pager_container);
		pullToRefreshLayout = (PullToRefreshLayout)view.findViewById(R.id.swipe_refresh_listview_container);
		emptyView = view.findViewById(R.id.swipe_refresh_emptyview_container);
		emptyViewText = (TextView)view.findViewById(R.id.empty_view_text);
		emptyViewText.setTypeface(FontUtil.get(getActivity(), "Proxima-Nova-Regular.ttf"));
		// The text and icon of the empty view follow the mode; the same EXTRA_ACTION check returns
		// in onStart and in the wishlist callback.
		if (getArguments().getInt(EXTRA_ACTION, -1) == ACTION_WISHLIST){
			emptyViewText.setText(getResources().getString(R.string.wishlist_empty_text));
			emptyViewText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.empty_view_star_icon, 0, 0);
		}else{
			emptyViewText.setText(getResources().getString(R.string.catalog_empty_text));
			emptyViewText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.empty_view_shoe_icon, 0, 0);
		}
		listView = (ListView)view.findViewById(R.id.fragment_product_grid_list_view);
		
		// Inflated against listView for its layout params but attached only in subcategory mode;
		// it starts hidden and becomes visible after the wishlist read that follows a loaded page.
		footerView = inflater.inflate(R.layout.adapter_centro_grid_footer, listView, false);
		if (getArguments().getInt(EXTRA_ACTION, -1) != ACTION_WISHLIST)
			listView.addFooterView(footerView);
		footerView.setVisibility(View.GONE);		
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		// Task state and lists are created anew on every activity creation, so a fragment restored
		// from the back stack starts with empty data.
		state = new CommonAsyncTaskState();
		aq = new AQuery(getActivity());
		products = new ArrayList<Product>();
		deals = new ArrayList<Deal>();
		dealsWithOffset = new ArrayList<Deal>();
		// A view recreated from the back stack needs an adapter of its own over the new lists.
		listAdapter = null;
		// Only subcategory mode starts loading here; wishlist mode loads in onStart, after the
		// pager view has been looked up.
		if(getArguments().containsKey(EXTRA_CATALOG_ID) && getArguments().containsKey(EXTRA_SUBCATEGORY)){
			initParams();
			// The deals and first-page requests are not ordered against each other; a page that
			// arrives before the deals gets no deal slice.
			getDeals(cityId);
			clearProductsByCatalog();
			getProductsByCatalog(catalogId, subcategoryId, cityId, offset, limit, false);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if (getArguments().getInt(EXTRA_ACTION, -1) == ACTION_WISHLIST){
			((ActionBarActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.fragment_wishlist_title));
			// A non-null viewPager makes initListeners build the landscape adapter; findViewById
			// gives null when the layout has no such view.
			viewPager = (ProductViewPager)getView().findViewById(R.id.wishlist_products_viewpager);
			getWishedProducts();
		}else {
			// Refresh is wired only in subcategory mode, and the pager container is hidden there.
			setSwipeRefreshListener(this);
			setPagerContainerVisibility(false);
		}
		// Runs on every start and adds a one-shot layout listener that creates the adapter only if
		// none exists yet.
		initListeners();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		state.attach();
		// listAdapter stays null until the first layout pass, so a resume before that pass skips
		// this call.
		if (listAdapter != null)
			listAdapter.enableClickOnItems();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		state.detach();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles only an OK result of the product screen's wished request; its "products" extra
		// holds the products whose wished flag may have changed.
		if (resultCode == Activity.RESULT_OK && requestCode == ProductViewActivity.WISHED_REQUEST_CODE) {
			ArrayList<Product> modifiedProducts = (ArrayList<Product>) data.getSerializableExtra("products");
			// Copies each changed flag onto the loaded product it equals, stopping at the first
			// match; a product with no match keeps its flag.
			for (Product p : products) {
				for (Product modifiedProduct : modifiedProducts) {
					if (p.equals(modifiedProduct)) {
						p.setWished(modifiedProduct.isWished());
						break;
					}
				}
			}
			if (listAdapter != null)
				listAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	//############################ private functions start #################################	
	private void setPagerContainerVisibility(boolean visible) {
		// pagerContainer is null when the layout lacks the container view, and in that case the
		// call does nothing.
		if (pagerContainer != null)
			pagerContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Must run before any catalog request or clear, because those read catalogId, subcategoryId
	 * and cityId from the fields it sets.
	 */
	private void initParams(){
		subcategory = (Subcategory)getArguments().getSerializable(EXTRA_SUBCATEGORY);
		catalogId = getArguments().getLong(EXTRA_CATALOG_ID);
		subcategoryId = subcategory.getId();
		cityId = SharedPreferencesUtil.getCityId(getActivity());
	}

	private void initListeners(){
		// The adapter is built on the first layout pass. Each listener removes itself after its
		// first pass, so those added by later onStart calls do not pile up.
		listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				if(listAdapter == null){
					// The adapter follows the mode: the landscape adapter drives viewPager, and
					// the plain grid adapter is used whenever viewPager is null, which covers all
					// of subcategory mode.
					if (viewPager == null)
						listAdapter = new ProductGridAdapter(getActivity(), ProductsGridFragment.this, products, dealsWithOffset);
					else
						listAdapter = new ProductGridLandscapeAdapter(getActivity(), getActivity().getSupportFragmentManager(), ProductsGridFragment.this, viewPager, products, dealsWithOffset);
					listView.setAdapter(listAdapter);
				}
				listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

			}                   
		});
	}
	//############################ private functions end ###################################	

	//############################# tasks start ####################################	
	private void getDeals(int cityId){
		// The city id is sent as a string, and the callback replaces the deals list wholesale.
		Command<ArrayList<Deal>> command = new GetDealsCommand(String.valueOf(cityId));
		CommonAsyncTask<ArrayList<Deal>> task = new CommonAsyncTask<ArrayList<Deal>>(getActivity(), command);
		state.addTaskAndExecute(task, new GetDealsCallback());
	}

	private void getProductsByCatalog(long catalogId, long subcategoryId, int cityId, int offset, int limit, boolean needClear){
		Command<ArrayList<Product>> command = new GetProductsByCatalogCommand(catalogId, subcategoryId, cityId, offset, limit);
		CommonAsyncTask<ArrayList<Product>> task = new CommonAsyncTask<ArrayList<Product>>(getActivity(), command);
		// needClear travels with the callback, so a refresh replaces the rows only when its first
		// page actually arrives.
		state.addTaskAndExecute(task, new GetProductsByCatalogCallback(needClear));
	}

	private void getWishedProducts() {
		Command<ArrayList<Product>> command = new DBGetProductWishlistCommand();
		CommonAsyncTask<ArrayList<Product>> task = new CommonAsyncTask<ArrayList<Product>>(getActivity(), command);
		state.addTaskAndExecute(task, new DBGetWishedProductsCallback());
	}

	/**
	 * Clears the stored products of the subcategory only when online, with no callback for the
	 * result.
	 */
	private void clearProductsByCatalog(){
		if(InternetConnectionUtil.hasInternetConnected(getActivity())){
			DBClearProductBySubcategory command = new DBClearProductBySubcategory(subcategoryId);
			CommonAsyncTask<Integer> task = new CommonAsyncTask<Integer>(getActivity(), command);
			state.addTaskAndExecute(task, null);
		}
	}
	//############################# tasks end ######################################

	//############################# callbacks start ################################
	private class GetDealsCallback extends CommonAsyncTaskCallbackWithErrors<ArrayList<Deal>>{
		@Override
		public void onErrorExecute(CommandResult<ArrayList<Deal>> result) {
			super.onErrorExecute(result);
		}

		@Override
		public void onPostExecute(CommandResult<ArrayList<Deal>> result) {
			super.onPostExecute(result);
			// Pages already loaded keep the deals they were given; only later pages take slices
			// from the new list.
			deals.clear();
			deals.addAll(result.getData());
		}
	}

	private class GetProductsByCatalogCallback extends CommonAsyncTaskCallbackWithErrors<ArrayList<Product>>{

		private boolean needClear;
		
		public GetProductsByCatalogCallback(boolean needClear) {
			this.needClear = needClear; 
		}
		
		@Override
		public void onErrorExecute(CommandResult<ArrayList<Product>> result) {
			super.onErrorExecute(result);
			// A server error removes the footer. The scroll listener is re-armed either way, and
			// since offset did not advance, scrolling to the end retries the same page.
			if (result.getCode() == ErrorProcessor.SERVER_ERROR)
				listView.removeFooterView(footerView);
			aq.id(listView).scrolled(scrollListener);			
			setRefreshing(false);
		}

		@Override
		public void onPostExecute(CommandResult<ArrayList<Product>> result) {
			super.onPostExecute(result);
			// An empty page hides the footer and attaches the empty view once. It does not re-arm
			// the scroll listener, so paging stops.
			if(result.getData().size() > 0){
				// Both lists are cleared only once new data has arrived, so a failed or empty
				// refresh keeps the old rows.
				if (needClear) {
					products.clear();
					dealsWithOffset.clear();
					aq.id(listView).scrolled(scrollListener);
				}
				products.addAll(result.getData());
				// Appends the next slice of deals: with 20 deals and dealsOffset 6 it adds indices
				// 6 to 11, and past the end of deals it adds nothing.
				for (int i = dealsOffset; i < (dealsOffset + dealsLimit) && i < deals.size(); i++)
					dealsWithOffset.add(deals.get(i));
				increaseOffset();
				// The wishlist read that follows marks wished products, shows the footer and
				// re-arms the scroll listener for the next page.
				getWishedProducts();
			}else{
				footerView.setVisibility(View.GONE);
				if (listView.getEmptyView() == null)
					listView.setEmptyView(emptyView);
			}
			setRefreshing(false);
		}
	}


	private class DBGetWishedProductsCallback extends CommonAsyncTaskCallbackWithErrors<ArrayList<Product>>{

		@Override
		public void onErrorExecute(
				CommandResult<ArrayList<Product>> result) {
			super.onErrorExecute(result);
		}

		@Override
		public void onPostExecute(CommandResult<ArrayList<Product>> result) {
			super.onPostExecute(result);
			ArrayList<Product> wishedProducts = result.getData();
			// In wishlist mode the result becomes the whole list; in subcategory mode it only
			// marks loaded products as wished.
			if (getArguments().getInt(EXTRA_ACTION, -1) == ACTION_WISHLIST){
				
				listView.removeFooterView(footerView);
				
				products.clear();
				products.addAll(wishedProducts);
				if (viewPager != null) {
					if (products.size() <= 0) {
						if (pagerContainer != null)
							setPagerContainerVisibility(false);
					}else {
						indicator = (CirclePageIndicator) getView().findViewById(R.id.activity_products_page_indicator);
						if (viewPager.getAdapter() == null)
							viewPager.setAdapter(new ProductViewPagerLandscapeAdapter(getFragmentManager(), products, 0));
						indicator.setViewPager(viewPager);
					}
					// Without the adapter yet, it selects the first product itself.
					if (listAdapter != null)
						((ProductGridLandscapeAdapter)listAdapter).resumeSelecting();
				}
			}
			else{
				// Showing the footer signals that another page may follow, and the scroll listener
				// armed below requests that page.
				footerView.setVisibility(View.VISIBLE);
				setPagerContainerVisibility(false);
				if (wishedProducts.size() > 0) {
					// Only sets flags: a loaded product that equals a wished one is marked wished,
					// and the rest keep their current flag.
					for (Product p : products) {
						for (Product wishedProduct : wishedProducts) {
							if (p.equals(wishedProduct)) {
								p.setWished(true);
								break;
							}
						}
					}
				}
				aq.id(listView).scrolled(scrollListener);
			}
			// The adapter comes with the first layout pass, which this read can beat. The list
			// must then stay shown so that the adapter can measure it; the adapter then shows
			// the products read here.
			if (listAdapter != null) {
				if (listView.getEmptyView() == null)
					listView.setEmptyView(emptyView);
				listAdapter.notifyDataSetChanged();
			}
		}
	}
	//############################# callbacks end ##################################


	//############################# ScrollListener start ###########################
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		public void onScrollStateChanged(AbsListView view, int scrollState) { }

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			// totalItemCount also counts the footer, so the end is reached when the footer row
			// comes into view.
			if (totalItemCount > 0) {
				int lastItem = firstVisibleItem + visibleItemCount;
				// With 20 rows plus the footer, firstVisibleItem 15 and 6 visible items give 21,
				// which equals the total, so a request starts.
				if(lastItem == totalItemCount){
					// The listener is removed before the request, so further scroll events cannot
					// start duplicate requests; the product and wishlist callbacks set it again.
					aq.id(listView).scrolled(null);
					getProductsByCatalog(catalogId, subcategoryId, cityId, offset , limit, false);
				}
			}
		}
	};
	//############################# ScrollListener end #############################
	//############################## internal functions start ############################

	private void increaseOffset() {
		// dealsOffset stops advancing once it reaches deals.size(), so a page that came before
		// the deals skips none. With 20 deals it goes 6, 12, 18, 24 and then stays at 24.
		offset += limit;
		if (dealsOffset < deals.size())
			dealsOffset += dealsLimit;
	}
	
	/**
	 * Resets paging for a refresh; dealsWithOffset is cleared later, in the callback, once the
	 * first page arrives.
	 */
	private void dropOffset() {
		offset = 0;
		dealsOffset = 0;
	}

	
	private void setRefreshing(boolean isRefreshing) {
		if (!isRefreshing)
			pullToRefreshLayout.setRefreshComplete();
		else
			pullToRefreshLayout.setRefreshing(true);
	}

	private void setSwipeRefreshListener(OnRefreshListener swipeRefreshListener) {
		// With all children pullable, the pull works on the empty view as well as on the list.
		ActionBarPullToRefresh.from(getActivity()).options(Options.create().headerLayout(R.layout.default_header).headerTransformer(new CentroHeaderTransformer()).build()).allChildrenArePullable().listener(swipeRefreshListener).setup(pullToRefreshLayout);
	}
	//############################################ internal functions end ###########################
	@Override
	public void onRefreshStarted(View view) {
		// When offline, the indicator stops at once and nothing reloads; the helper shows a toast.
		if(!InternetConnectionUtil.checkInternetConnectionAndShowToast(getActivity())){
			setRefreshing(false);
		}else{
			// Puts back the footer in case a server error removed it.
			if (listView.getFooterViewsCount() <= 0)
				listView.addFooterView(footerView);
			setRefreshing(true);
			// Scroll paging is paused during the refresh and re-armed by the callbacks.
			aq.id(listView).scrolled(null);
			dropOffset();
			clearProductsByCatalog();
			getProductsByCatalog(catalogId, subcategoryId, cityId, offset, limit, true);
		}
	}
}
