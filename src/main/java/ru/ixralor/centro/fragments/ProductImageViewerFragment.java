/*
 * Shows one product image from a URL through AQuery. It is built either for a single product or
 * for a product list with a position and a flag. The flag decides what a click does: open
 * ProductViewActivity for a result with the list and position, or open ImageViewActivity with the
 * URL. Touches go unconsumed without a parent fragment; with one, they are blocked while the
 * parent ProductViewFragment's canClose() returns false.
 */
package ru.ixralor.centro.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;

import java.util.ArrayList;

import ru.ixralor.centro.R;
import ru.ixralor.centro.activities.ImageViewActivity;
import ru.ixralor.centro.activities.ProductViewActivity;
import ru.ixralor.centro.data.Product;

public class ProductImageViewerFragment extends Fragment{
	private static final String EXTRA_IMAGE_URL = "EXTRA_IMAGE_URL";
	private static final String EXTRA_PRODUCT = "EXTRA_PRODUCT";	
	private static final String EXTRA_PRODUCTS = "EXTRA_PRODUCTS";
	private static final String EXTRA_LISTENER_ENABLE = "EXTRA_LISTENER_ENABLE";
	private static final String EXTRA_POSITION = "EXTRA_POSITION";
	private String imageUrl;
	private Product product;
	
	/**
	 * Sets no listener flag, so a click opens the single image view.
	 */
	public static Fragment newInstance(Product product, String url){
		ProductImageViewerFragment fragment=new ProductImageViewerFragment();
		Bundle args=new Bundle();
		args.putString(EXTRA_IMAGE_URL, url);
		args.putSerializable(EXTRA_PRODUCT, product);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Also carries the list and position that the ProductViewActivity click reads back from the
	 * arguments.
	 */
	public static Fragment newInstance(ArrayList<Product> products, int position, String url, boolean listenerEnable){
		ProductImageViewerFragment fragment=new ProductImageViewerFragment();
		Bundle args=new Bundle();
		args.putBoolean(EXTRA_LISTENER_ENABLE, listenerEnable);
		args.putString(EXTRA_IMAGE_URL, url);
		args.putSerializable(EXTRA_PRODUCTS, products);
		args.putInt(EXTRA_POSITION, position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_product_viewer, container, false);

		// Null when the list factory created the fragment.
		product = (Product)getArguments().getSerializable(EXTRA_PRODUCT);

			
			imageUrl=getArguments().getString(EXTRA_IMAGE_URL);

			boolean listenerEnabled=false;
			// A missing flag counts as false, the single-image behavior.
			if (getArguments().containsKey(EXTRA_LISTENER_ENABLE))
				listenerEnabled=getArguments().getBoolean(EXTRA_LISTENER_ENABLE);
			
			
			ImageView iv=(ImageView)v.findViewById(R.id.product_image_viewer_imageview);
			AQuery aQuery = new AQuery(getActivity());
			aQuery.id(iv).image(imageUrl);
			
			iv.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning true consumes the touch, so no click fires. Without a parent
					// fragment the click always works; with one, the parent must be a
					// ProductViewFragment for the cast to succeed.
					if (getParentFragment()==null)	return false;
					return !((ProductViewFragment)getParentFragment()).canClose();
				}
			});
			
			if (listenerEnabled){
			iv.setOnClickListener(new View.OnClickListener() {
		
				@Override
				public void onClick(View v) {
					// Position and list are read at click time. Only the list factory stores them,
					// and only it can set the flag that installs this listener.
					ProductViewActivity.startForResult(getActivity(),ProductImageViewerFragment.this, getArguments().getInt(
							EXTRA_POSITION), (ArrayList<Product>) getArguments().getSerializable(
							EXTRA_PRODUCTS));
				}
			});
			}else{
				iv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ImageViewActivity.start(getActivity(), imageUrl);
					}
				});
			}
			
		return v;
	}

}
