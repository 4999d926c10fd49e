/*
 * Shows one product on a screen: an image pager with a page indicator, the title, price and code,
 * a wishlist toggle, a share button and a sliding panel of recommended products. The product comes
 * from the fragment arguments or, after recreation, from the saved state, and the view setup reads
 * it, so it must be present before onCreateView builds the views. The views are found in
 * initViews, then one GetProductById task per recommendation id is started, then setViews fills
 * the labels and adapters, then initListeners wires input. Each task's callback appends to
 * suggestionsProducts, the list the grid adapter shows. A successful wishlist write sets
 * deliverResult, which decides what onBackPressed returns.
 */
package ru.ixralor.centro.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.viewpagerindicator.CirclePageIndicator;

import java.sql.SQLException;
import java.util.ArrayList;

import ru.ixralor.centro.R;
import ru.ixralor.centro.activities.MapStoresActivity;
import ru.ixralor.centro.activities.ProductViewActivity;
import ru.ixralor.centro.adapters.ProductViewPagerAdapter;
import ru.ixralor.centro.adapters.SuggestionsAdapter;
import ru.ixralor.centro.background.CommonAsyncTask;
import ru.ixralor.centro.background.CommonAsyncTaskCallbackWithErrors;
import ru.ixralor.centro.background.CommonAsyncTaskState;
import ru.ixralor.centro.command.Command;
import ru.ixralor.centro.command.CommandResult;
import ru.ixralor.centro.command.GetProductById;
import ru.ixralor.centro.dao.ProductDao;
import ru.ixralor.centro.data.Product;
import ru.ixralor.centro.utils.DBHelper;
import ru.ixralor.centro.utils.FontUtil;
import ru.ixralor.centro.utils.ScreenOrientationUtil;
import ru.ixralor.centro.utils.ShareUtil;
import ru.ixralor.centro.utils.SharedPreferencesUtil;
import ru.ixralor.centro.views.ProductViewPager;

public class ProductViewFragment extends Fragment {
	/**
	 * Key used both for the arguments bundle and for the saved instance state, so either source
	 * fills the same field.
	 */
	private static final String EXTRA_PRODUCT_DATA = "product";

	private Product product;
	private ProductViewPager viewPager;
	private CirclePageIndicator indicator;
	private TextView titleLabel;
	private TextView priceLabel;
	private TextView codeLabel;
	private RelativeLayout suggestionView;
	private ImageButton suggestionsButton;
	private TextView suggestionLabel;
	private GridView suggestionGridView;
	private ImageButton shareButton;
	private ToggleButton likeProductButton;
	private SuggestionsAdapter suggestionAdapter;
	private ArrayList<Product> suggestionsProducts;
	/**
	 * Set only after a wishlist write succeeds; it is never cleared, so one change is enough for
	 * onBackPressed to return the product.
	 */
	private boolean deliverResult;
	/**
	 * Mirrors the last value passed to showSuggestionProgress, so the panel can restore the
	 * progress display each time it is opened.
	 */
	private boolean isSuggestionLoadExecuting;
	private View progressBar;
	private CommonAsyncTaskState state;

	/**
	 * Puts the product into the arguments bundle as a Serializable, so the framework can recreate
	 * the fragment with the same product.
	 */
	public static ProductViewFragment newInstance(Product product) {
		ProductViewFragment f = new ProductViewFragment();
		Bundle args = new Bundle();
		args.putSerializable(EXTRA_PRODUCT_DATA, product);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Orientation and options menu are set up before any view exists; state is created here
		// because onCreateView starts tasks through it.
		ScreenOrientationUtil.setScreenOrientation(getActivity());
		setHasOptionsMenu(true);
		state = new CommonAsyncTaskState();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_product_view, container, false);

		if (getArguments().containsKey(EXTRA_PRODUCT_DATA)) {
			product = (Product) getArguments().getSerializable(EXTRA_PRODUCT_DATA);
		}
		if (savedInstanceState != null) {
			// Saved state is read after the arguments, so it wins and keeps a wish flag changed
			// before recreation.
			product = (Product) savedInstanceState.getSerializable(EXTRA_PRODUCT_DATA);
		}
		// A fresh list on every view creation; the recommendations are fetched again each time the
		// view is rebuilt.
		suggestionsProducts = new ArrayList<>();

		initViews(view);
		// Runs after initViews, so the panel shows its progress bar until the recommendations
		// are in.
		getRecommendations(SharedPreferencesUtil.getCityId(getActivity()));
		setViews();
		initListeners();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with state.detach in onDestroy.
		state.attach();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		state.detach();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(EXTRA_PRODUCT_DATA, product);

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.product_view, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			// The Up button is handled here and reported as consumed, so the default handling does
			// not run.
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.product_view_action_stores:
				MapStoresActivity.startWithExtra(getActivity(), product);
				break;
			default:
				// Items other than Up and stores fall through to the superclass, whose answer is
				// returned.
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Returns the product only when the wish flag was written at least once, otherwise null, so
	 * the caller can tell if anything changed.
	 */
	public Product onBackPressed() {
		return deliverResult ? product : null;
	}

	/**
	 * When the suggestions panel is open, the call closes it and returns false, so one back press
	 * closes the panel instead of the screen.
	 */
	public boolean canClose() {
		boolean result = true;
		if (suggestionView.getVisibility() == View.VISIBLE) {
			hideSuggestionsViewAnimation();
			result = false;
		}
		return result;
	}

	private void setViews() {

		// With no recommendation ids the button that opens the panel is hidden, so the panel
		// cannot be opened.
		if (product.getRecommendations().size() <= 0) {
			suggestionsButton.setVisibility(View.GONE);
		}

		ArrayList<String> imagesUrls = product.getImagesUrls();
		if (!product.haveImages()) {
			//Если картинок нет, но переключится на другие фоточки не получится
			shareButton.setVisibility(View.GONE);
			likeProductButton.setVisibility(View.GONE);
			// The placeholder URL goes into a list of its own, not the product's, so the pager
			// still has one page to show.
			imagesUrls = new ArrayList<String>();
			imagesUrls.add(SharedPreferencesUtil.getEmptyImageURL(getActivity()));
			indicator.setVisibility(View.GONE);
		}
		titleLabel.setText(product.getTitle().toUpperCase());
		priceLabel.setText(product.getPriceAndCurrency());
		// The code label shows the product id formatted into a string resource.
		codeLabel.setText(getString(R.string.activity_product_code_format, String.valueOf(product.getId())));
		viewPager.setAdapter(new ProductViewPagerAdapter(getChildFragmentManager(), imagesUrls, product));
		indicator.setViewPager(viewPager);
		// The adapter is built on suggestionsProducts itself, so products appended by the
		// callbacks appear after notifyDataSetChanged.
		suggestionAdapter = new SuggestionsAdapter(getActivity(), suggestionsProducts);
		suggestionGridView.setAdapter(suggestionAdapter);
	}

	private void initViews(final View view) {
		viewPager = (ProductViewPager) view.findViewById(R.id.activity_products_viewpager);
		indicator = (CirclePageIndicator) view.findViewById(R.id.activity_products_page_indicator);
		// Example: with 3 images and an indicator radius of 5 px, the height is 3 * 5 * 4 = 60 px.
		// The placeholder page of setViews is not among the product's images, so a product
		// without images gives a height of 0.
		int productImagesCount = product.getImagesUrls() == null ? 0 : product.getImagesUrls().size();
		int indicatorContainerHeight = productImagesCount * getResources()
				.getDimensionPixelSize(R.dimen.product_view_indicator_radius) * 4;
		// Wrap-content width with the computed height, centred vertically at the left edge with a
		// dimension-resource margin.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				indicatorContainerHeight);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.leftMargin = getResources().getDimensionPixelSize(R.dimen.product_view_indicator_margin_left);
		suggestionView = (RelativeLayout) view.findViewById(R.id.activity_products_indicator_containter);
		suggestionView.setLayoutParams(params);
		titleLabel = (TextView) view.findViewById(R.id.activity_products_title_label);
		titleLabel.setTypeface(FontUtil.get(getActivity(), "Proxima-Nova-Light.ttf"));
		codeLabel = (TextView) view.findViewById(R.id.activity_products_code_label);
		codeLabel.setTypeface(FontUtil.get(getActivity(), "Proxima-Nova-Semibold.ttf"));
		priceLabel = (TextView) view.findViewById(R.id.activity_products_price_label);
		priceLabel.setTypeface(FontUtil.get(getActivity(), "Proxima-Nova-Semibold.ttf"));
		suggestionView = (RelativeLayout) view.findViewById(R.id.activity_products_suggestions_view);
		suggestionGridView = (GridView) view.findViewById(R.id.activity_products_suggestions_view_grid);
		suggestionLabel = (TextView) view.findViewById(R.id.activity_products_suggestions_label);
		suggestionLabel.setTypeface(FontUtil.get(getActivity(), "Proxima-Nova-Regular.ttf"));
		shareButton = (ImageButton) view.findViewById(R.id.activity_products_share_btn);
		suggestionsButton = (ImageButton) view.findViewById(R.id.activity_products_suggest_btn);
		likeProductButton = (ToggleButton) view.findViewById(R.id.activity_products_favorite_btn);
		// The checked state is set before initListeners adds the change listener, so setting it
		// here writes nothing to the wishlist.
		likeProductButton.setChecked(product.isWished());
		progressBar = view.findViewById(R.id.progress_bar);
	}

	private void showSuggestionsViewAnimation() {
		// The open button is disabled while the panel is showing and the label becomes the way to
		// close it; hideSuggestionsViewAnimation swaps both back.
		suggestionsButton.setClickable(false);
		Animation slide = AnimationUtils.loadAnimation(getActivity(),
				R.anim.suggestion_sliding_up);
		suggestionView.startAnimation(slide);
		suggestionView.setVisibility(View.VISIBLE);
		suggestionLabel.setClickable(true);
		// Reapplies the recorded loading state, so the panel shows the progress bar or the grid,
		// whichever fits.
		showSuggestionProgress(isSuggestionLoadExecuting);
	}

	public void hideSuggestionsViewAnimation() {
		suggestionLabel.setClickable(false);
		Animation slide = AnimationUtils.loadAnimation(getActivity(),
				R.anim.suggestion_sliding_down);
		suggestionView.startAnimation(slide);
		// Visibility changes right after the animation starts; the animation plays on the view
		// while it goes GONE.
		suggestionView.setVisibility(View.GONE);
		suggestionsButton.setClickable(true);
	}

	private void initListeners() {
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareUtil.shareProduct(getActivity(), product);
			}
		});

		likeProductButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try {
					final ProductDao productDao = DBHelper.getInstance(getActivity()).getProductDao();
					// The flag is updated before insertIntoWishlist, so the stored product carries
					// the new value. A failed write takes it back and delivers no change.
					product.setWished(isChecked);
					productDao.insertIntoWishlist(product);
					deliverResult = true;
				} catch (SQLException e) {
					product.setWished(!isChecked);
					e.printStackTrace();
				}
			}
		});

		suggestionsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showSuggestionsViewAnimation();
			}
		});

		suggestionLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideSuggestionsViewAnimation();
			}
		});

		suggestionGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens the product screen for the whole suggestions list at the tapped position.
				ProductViewActivity.start(getActivity(), position, suggestionsProducts);
			}
		});

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				// Scroll direction of the current gesture: -1 undecided, 1 and 2 the two
				// directions; reset on each scroll state change.
				private int course = -1;

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					if (course == -1) {
						// Only the first scroll callback of a gesture picks the direction: an
						// offset of 0.2 gives 1, an offset of 0.8 gives 2.
						if (positionOffset <= 0.5f) {
							course = 1;  // Лево
						} else {
							course = 2;  // Право
						}
					}
					if (course == 1) {
						moveDown(positionOffset);
					} else if (course == 2) {
						moveUp(positionOffset);
					}
				}

				private void moveUp(float positionOffset) {
					// Example: offset 0.8 gives 1 - 0.2 * 2.5 = 0.5; offset 0.5 gives -0.25, which
					// setAlpha turns into 0.016.
					float alpha = (1 - (1 - positionOffset) * 2.5f);
					// An offset of exactly 0 would give 1 - 2.5 = -1.5, so the labels are shown
					// fully instead.
					if (positionOffset == 0.0) {
						alpha = 1;
					}
					setAlpha(alpha);
				}

				private void moveDown(float positionOffset) {
					// Example: offset 0.2 gives 0.5 and offset 0.4 gives 0; past 0.4 the value is
					// negative and setAlpha maps it.
					float alpha = 1 - positionOffset * 2.5f;
					setAlpha(alpha);
				}

				private void setAlpha(float alpha) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						// Negative values are folded back so the labels reappear: -0.5 becomes
						// 0.35 - 0.159 = 0.191, and -1.5 becomes 0.891.
						if (alpha < 0) {
							alpha = -0.7f * alpha - 0.159f;
						}
						titleLabel.setAlpha(alpha);
						priceLabel.setAlpha(alpha);
						codeLabel.setAlpha(alpha);
					}
				}

				@Override
				public void onPageSelected(int position) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
					course = -1;
				}
			});
		}

		// While the panel is open, a touch on the pager closes it and is consumed, so the pager
		// does not scroll; otherwise the event passes on.
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return !canClose();
			}
		});
	}

	private void showSuggestionProgress(boolean flag) {
		// The guard keeps the call from touching views before initViews has found them; in that
		// case the flag is not recorded either.
		if (progressBar != null && suggestionGridView != null) {
			progressBar.setVisibility(flag ? View.VISIBLE : View.GONE);
			suggestionGridView.setVisibility(flag ? View.GONE : View.VISIBLE);
			isSuggestionLoadExecuting = flag;
		}
	}

	private void getRecommendations(final int cityId) {
		// Progress is shown before any task starts. With no recommendations no task runs and the
		// flag stays set, but setViews hides the button that opens the panel.
		showSuggestionProgress(true);
		Command<Product> command;
		for (int i = 0; i < product.getRecommendations().size(); i++) {
			// The recommendation id and the city id are both passed to the command as strings.
			command = new GetProductById(product.getRecommendations().get(i).toString(), String.valueOf(cityId));
			CommonAsyncTask<Product> asyncTask = new CommonAsyncTask<>(getActivity(), command);
			// Each task gets its own callback instance; all of them append to the same shared
			// list.
			state.addTaskAndExecute(asyncTask, new GetRecommendationsCallback());
		}

	}

	private class GetRecommendationsCallback extends CommonAsyncTaskCallbackWithErrors<Product> {

		@Override
		public void onErrorExecute(CommandResult<Product> result) {
			super.onErrorExecute(result);
			// The progress ends at the first error even if other fetches are still running.
			showSuggestionProgress(false);
		}

		@Override
		public void onPostExecute(CommandResult<Product> result) {
			super.onPostExecute(result);
			// Products are appended as each callback fires, so the list holds only the fetches
			// that succeeded so far.
			suggestionsProducts.add(result.getData());
			// The adapter is notified on each arrival, since a failed fetch adds nothing. The
			// progress ends when every recommendation id has its product, or at an error.
			suggestionAdapter.notifyDataSetChanged();
			if (suggestionsProducts.size() == product.getRecommendations().size()) {
				showSuggestionProgress(false);
			}
		}

	}
}
