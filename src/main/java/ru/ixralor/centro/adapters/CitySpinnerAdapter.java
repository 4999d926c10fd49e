/*
 * Shows cities in a spinner using the platform's simple_list_item_1 row, with each row's text set
 * in the regular Proxima Nova face. ArrayAdapter supplies the text from each City's toString.
 */
package ru.ixralor.centro.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.ixralor.centro.data.City;
import ru.ixralor.centro.utils.FontUtil;

public class CitySpinnerAdapter extends ArrayAdapter<City> {

    public CitySpinnerAdapter(Context context, List<City> objects) {
        super(context, android.R.layout.simple_list_item_1, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ((TextView) view).setTypeface(FontUtil.get(getContext(), "Proxima-Nova-Regular.ttf"));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows are also built by super.getView, so they share the closed view's layout
        // and font.
        View view = super.getView(position, convertView, parent);
        ((TextView) view).setTypeface(FontUtil.get(getContext(), "Proxima-Nova-Regular.ttf"));
        return view;
    }
}
