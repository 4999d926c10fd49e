/*
 * Adapter for the subcategory spinner that sets a regular font on the closed spinner's view and a
 * light one on its drop-down rows.
 */
package ru.ixralor.centro.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ru.ixralor.centro.R;
import ru.ixralor.centro.utils.FontUtil;

/**
 * Subcategory titles; position i is the subcategory at index i of the fragment's list. The passed
 * list is the one clear and add change.
 */
public class FilterSpinnerAdapter extends ArrayAdapter<String> {

    public FilterSpinnerAdapter(Context context, ArrayList<String> titles) {
        super(context, R.layout.adapter_filter_spinner_item, titles);
        // The closed spinner uses the app's own item layout, the open list the platform's stock
        // drop-down row.
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass binds the title text. The cast needs the layout's root view to be a
        // TextView, as ArrayAdapter itself requires when given no text view id.
        View view = super.getView(position, convertView, parent);
        ((TextView) view).setTypeface(FontUtil.get(getContext(), "Proxima-Nova-Regular.ttf"));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        ((TextView) view).setTypeface(FontUtil.get(getContext(), "Proxima-Nova-Light.ttf"));
        return view;
    }
}
