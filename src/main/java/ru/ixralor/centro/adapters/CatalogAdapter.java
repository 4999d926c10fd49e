/*
 * Lists catalogs using two alternating row layouts, the second inflated from
 * adapter_catalog_item_right. getItemViewType picks the layout from the position and the screen
 * orientation, which is read once in the constructor. getView inflates rows by that type, and the
 * ViewHolder loads each catalog image through AQuery at the screen's width.
 */
package ru.ixralor.centro.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.List;

import ru.ixralor.centro.R;
import ru.ixralor.centro.data.Catalog;
import ru.ixralor.centro.utils.FontUtil;

public class CatalogAdapter extends ArrayAdapter<Catalog> {


    private LayoutInflater inflater;
    private static final int VIEW_ITEM_COUNT = 2;
    private int orientation;
    private AQuery aq;
    /**
     * Screen width in pixels at construction, passed to AQuery as the image's target width.
     */
    private int targetWidth;

    public CatalogAdapter(Context context, List<Catalog> objects) {
        super(context, R.layout.adapter_catalog_item, objects);
        this.inflater = LayoutInflater.from(context);
        this.orientation = context.getResources().getConfiguration().orientation;
        this.aq = new AQuery(context);
        this.targetWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public int getItemViewType(int position) {
        // In landscape the position is halved first, so neighbours pair up: positions 0,1,2,3 map
        // to types 0,0,1,1, while in portrait they give 0,1,0,1.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            position /= 2;
        }
        return position % VIEW_ITEM_COUNT;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_ITEM_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only new rows are inflated by type; because getViewTypeCount declares two types, the
        // list hands back a recycled convertView only for a position of the same type, so it
        // already has the right layout.
        if (convertView == null) {
            switch (getItemViewType(position)) {
                case 0:
                    convertView = inflater.inflate(R.layout.adapter_catalog_item, parent, false);
                    break;
                case 1:
                    convertView = inflater.inflate(R.layout.adapter_catalog_item_right, parent, false);
                    break;
                default:
                    convertView = inflater.inflate(R.layout.adapter_catalog_item, parent, false);
                    break;
            }
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.populateFrom(getItem(position));
        return convertView;
    }

    private class ViewHolder {

        ImageView imageView;
        TextView title;

        public ViewHolder(View view) {
            this.imageView = (ImageView) view.findViewById(R.id.adapter_catalog_item_image);
            this.title = (TextView) view.findViewById(R.id.adapter_catalog_item_label);
            // The typeface is set once per inflated row, not on every bind.
            title.setTypeface(FontUtil.get(getContext(), "Proxima-Nova-Regular.ttf"));
        }

        public void populateFrom(Catalog catalog) {
            aq.id(imageView).image(catalog.getImage(), true, true, targetWidth, 0, null, AQuery.FADE_IN);
            title.setText(catalog.getTitle());
        }
    }
}
