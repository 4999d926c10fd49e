/*
 * Lets the user choose a price range and a subcategory, then opens the filtered product list with
 * them. onCreateView builds the range seek bar in code from the minimum and maximum prices in
 * preferences. It restores a saved selection and labels the bounds with the currency. onStart
 * reads the catalog from the host activity's intent and fills the spinner with subcategory titles
 * in list order. The apply button builds a Filter from the seek bar's selection and the
 * subcategory at the spinner's position.
 */
package ru.ixralor.centro.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.ixralor.centro.R;
import ru.ixralor.centro.activities.FilteredProductActivity;
import ru.ixralor.centro.adapters.FilterSpinnerAdapter;
import ru.ixralor.centro.background.CommonAsyncTaskState;
import ru.ixralor.centro.data.Catalog;
import ru.ixralor.centro.data.Filter;
import ru.ixralor.centro.data.Subcategory;
import ru.ixralor.centro.utils.FontUtil;
import ru.ixralor.centro.utils.SharedPreferencesUtil;
import ru.ixralor.centro.views.RangeCentroSeekBar;

public class FilterFragment extends Fragment {

	/**
	 * Bundle keys that keep the selected range across recreation; they are written in
	 * onSaveInstanceState and read in onCreateView.
	 */
	private static final String CURRENT_MIN_PRICE = "CURRENT_MIN_PRICE";
	private static final String CURRENT_MAX_PRICE = "CURRENT_MAX_PRICE";
	private Spinner spinner;
	private TextView minTextView;
	private TextView maxTextView;
	private TextView priceLabel;
	private Button applyFilterButton;
	private RangeCentroSeekBar<Integer> rangeCentroSeekBar;
	private FilterSpinnerAdapter spinnerAdapter;
	private CommonAsyncTaskState state;
	private List<Subcategory> subcategories;
	/**
	 * Bounds of the whole range from preferences, not the user's current selection.
	 */
	private int max;
	private int min;


	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(
			final LayoutInflater inflater,
			final ViewGroup container,
			final Bundle savedInstanceState
	) {
		View view = inflater.inflate(R.layout.fragment_filter, container, false);
		min = SharedPreferencesUtil.getMinPrice(getActivity());
		max = SharedPreferencesUtil.getMaxPrice(getActivity());
		ViewGroup seekBarContainer = (ViewGroup) view.findViewById(R.id.filter_fragment_seekbar_container);
		// The bar spans min to max and is inserted at index 0 so that it sits first in the
		// container.
		rangeCentroSeekBar = new RangeCentroSeekBar<Integer>(min, max, getActivity());
		seekBarContainer.addView(rangeCentroSeekBar, 0);
		// addView gave the bar default params from the container, so they are non-null. The cast
		// requires the container to be a RelativeLayout.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rangeCentroSeekBar.getLayoutParams();
		lp.setMargins(0, getResources().getDimensionPixelSize(R.dimen.filter_seekbar_top_margin), 0, 0);
		rangeCentroSeekBar.setLayoutParams(lp);
		// The selection is restored only when both keys exist; otherwise the bar keeps its default
		// selection.
		if (savedInstanceState != null && savedInstanceState.containsKey(CURRENT_MIN_PRICE)
				&& savedInstanceState.containsKey(CURRENT_MAX_PRICE)) {
			rangeCentroSeekBar.setSelectedMinValue(savedInstanceState.getInt(CURRENT_MIN_PRICE));
			rangeCentroSeekBar.setSelectedMaxValue(savedInstanceState.getInt(CURRENT_MAX_PRICE));
		}
		spinner = (Spinner) view.findViewById(R.id.activity_filter_products_spinner);
		minTextView = (TextView) view.findViewById(R.id.activity_filter_min_label);
		maxTextView = (TextView) view.findViewById(R.id.activity_filter_max_label);
		priceLabel = (TextView) view.findViewById(R.id.activity_filter_price_label);
		applyFilterButton = (Button) view.findViewById(R.id.activity_filter_apply_button);
		minTextView.setTypeface(FontUtil.get(getActivity(), "Proxima-Nova-Regular.ttf"));
		maxTextView.setTypeface(FontUtil.get(getActivity(), "Proxima-Nova-Regular.ttf"));
		applyFilterButton.setTypeface(FontUtil.get(getActivity(), "Proxima-Nova-Semibold.ttf"));
		priceLabel.setTypeface(FontUtil.get(getActivity(), "Proxima-Nova-Semibold.ttf"));
		String currency = SharedPreferencesUtil.getCurrency(getActivity());
		// The labels show the range bounds, not the selection: for example, min 500 gives "500", a
		// space, then the currency.
		minTextView.setText(min + " " + currency);
		maxTextView.setText(max + " " + currency);
		applyFilterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Filter filter = new Filter();
				filter.setMaxPrice(rangeCentroSeekBar.getSelectedMaxValue());
				filter.setMinPrice(rangeCentroSeekBar.getSelectedMinValue());
				// The spinner position indexes subcategories. updateSpinner adds the titles in the
				// same order, so the two line up. With no subcategory there is nothing to filter.
				if (spinner.getSelectedItemPosition() == Spinner.INVALID_POSITION) {
					return;
				}
				filter.setSubcategory(subcategories.get(spinner.getSelectedItemPosition()));
				FilteredProductActivity.start(getActivity(), filter);
			}
		});
		// The adapter starts empty; titles are added from onStart through updateSpinner.
		spinnerAdapter = new FilterSpinnerAdapter(getActivity(), new ArrayList<String>());
		spinner.setAdapter(spinnerAdapter);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

		// onStart can run more than once. A fresh list, plus the adapter clear in updateSpinner,
		// stops titles from piling up as duplicates.
		state = new CommonAsyncTaskState();
		subcategories = new ArrayList<Subcategory>();
		getSubcategories();
	}

	@Override
	public void onResume() {
		super.onResume();
		state.attach();
	}

	@Override
	public void onPause() {
		super.onPause();
		state.detach();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the current selection under the keys read back in onCreateView.
		if (outState != null) {
			outState.putInt(CURRENT_MAX_PRICE, rangeCentroSeekBar.getSelectedMaxValue());
			outState.putInt(CURRENT_MIN_PRICE, rangeCentroSeekBar.getSelectedMinValue());
		}
	}

	private void getSubcategories() {
		// If the extra is missing, the spinner stays empty. The apply button then sees
		// INVALID_POSITION and does nothing.
		Catalog catalog = (Catalog) getActivity().getIntent().getSerializableExtra("extra_catalog");
		if (catalog != null) {
			subcategories.addAll(catalog.getSubcategories());
			updateSpinner();
		}
	}

	private void updateSpinner() {
		// Clearing first keeps adapter positions equal to subcategory indices, which the apply
		// button relies on.
		spinnerAdapter.clear();
		for (Subcategory subcategory : subcategories) {
			spinnerAdapter.add(subcategory.getTitle());
		}
		spinnerAdapter.notifyDataSetChanged();
	}
}
