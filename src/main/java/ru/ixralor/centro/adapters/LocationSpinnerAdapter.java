/*
 * Spinner adapter for any objects, showing each item's toString. The closed view uses the
 * platform's simple_spinner_item in the regular Proxima Nova face, with a text size and colour
 * read from resources once in the constructor. The drop-down uses simple_spinner_dropdown_item in
 * the light face.
 */
package ru.ixralor.centro.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.ixralor.centro.R;
import ru.ixralor.centro.utils.FontUtil;

public class LocationSpinnerAdapter extends ArrayAdapter<Object> {

	private LayoutInflater inflater;
	private Typeface typeface;
	private int textSize;
	private int textColor;

	public LocationSpinnerAdapter(Context context, int textViewResourceId, List<Object> objects) {
		super(context, textViewResourceId, objects);
		this.inflater = LayoutInflater.from(context);
		this.typeface = FontUtil.get(getContext(), "Proxima-Nova-Regular.ttf");
		this.textColor = context.getResources().getColor(R.color.settings_snipper_text_color);
		this.textSize = context.getResources().getDimensionPixelSize(R.dimen.settings_spinner_text_size);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = (TextView) convertView;
		// Left padding is cleared only on a newly inflated view, so the text starts at the view's
		// left edge; recycled views already carry that padding.
		if (textView == null) {
			textView = (TextView) inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
			textView.setPadding(0, textView.getPaddingTop(), textView.getPaddingRight(), textView.getPaddingBottom());
			textView.setGravity(Gravity.CENTER_VERTICAL);
		}
		textView.setText(getItem(position).toString());
		textView.setTypeface(typeface);
		// getDimensionPixelSize already returns pixels, so the size is applied with
		// COMPLEX_UNIT_PX rather than scaled a second time.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		textView.setTextColor(textColor);
		return textView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = (TextView) inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
			textView.setGravity(Gravity.CENTER_VERTICAL);
		}
		textView.setText(getItem(position).toString());
		// The light face is fetched from FontUtil on every bind rather than cached like the closed
		// view's typeface.
		textView.setTypeface(FontUtil.get(getContext(), "Proxima-Nova-Light.ttf"));
		return textView;
	}
}
