/*
 * Adapter for recommended products. getView inflates or reuses a cell, and the ViewHolder stored
 * in the cell's tag binds each product's thumbnail and price.
 */
package ru.ixralor.centro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.ArrayList;

import ru.ixralor.centro.R;
import ru.ixralor.centro.data.Product;
import ru.ixralor.centro.utils.FontUtil;

/**
 * Recommended products: thumbnail and price. Shows the list the fragment appends to, so a click
 * position indexes that list.
 */
public class SuggestionsAdapter extends ArrayAdapter<Product> {

    private LayoutInflater layoutInflater;
    /**
     * One AQuery for all cells, created with the adapter's context.
     */
    private AQuery aq;

    public SuggestionsAdapter(Context context, ArrayList<Product> products) {
        super(context, R.layout.adapter_suggestion_item, products);
        this.layoutInflater = LayoutInflater.from(context);
        this.aq = new AQuery(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // No recycled cell means a new inflation and a new holder kept in the tag. A recycled cell
        // brings its holder, so lookups and the font setup happen once per cell.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.adapter_suggestion_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.populateFrom(getItem(position));
        return convertView;
    }

    private class ViewHolder {

        private ImageView imageView;
        private TextView priceText;

        public ViewHolder(View v) {
            imageView = (ImageView) v.findViewById(R.id.adapter_suggestion_item_image);
            priceText = (TextView) v.findViewById(R.id.adapter_suggestion_item_price_label);
            priceText.setTypeface(FontUtil.get(getContext(), "Proxima-Nova-Semibold.ttf"));
        }

        public void populateFrom(Product product) {
            // The thumbnail loads with AQuery's memory and file caching turned on, without the
            // fade used for looks.
            aq.id(imageView).image(product.getThumbnailUrl(), true, true);
            // Price and currency come as one ready string from the product.
            priceText.setText(product.getPriceAndCurrency());
        }
    }
}
