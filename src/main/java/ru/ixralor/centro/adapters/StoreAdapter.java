/*
 * Backs a searchable list of stores. Each row shows a store's title, its address rendered as HTML
 * and, when known, its distance in kilometres. getView inflates a row once and keeps a ViewHolder
 * in the row's tag, so a recycled row only needs rebinding. StoreFilter matches the search text
 * against originalStores on the Filter worker thread, and publishResults rewrites the adapter's
 * rows on the UI thread. setOriginalData replaces the source that the next search reads.
 */
package ru.ixralor.centro.adapters;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import ru.ixralor.centro.R;
import ru.ixralor.centro.data.Store;
import ru.ixralor.centro.interfaces.Filterable;
import ru.ixralor.centro.utils.FontUtil;

public class StoreAdapter extends ArrayAdapter<Store>
        implements Filterable<Store> {

    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<Store> stores;
    /**
     * Source for every filter pass; the rows on screen are whatever the last pass published, so
     * this can hold stores that are not currently listed.
     */
    private ArrayList<Store> originalStores;
    /**
     * Format string from resources that receives the formatted kilometre value as its first
     * argument.
     */
    private String distanceFormat;
    private StoreFilter storeFilter;

    public StoreAdapter(Context context, ArrayList<Store> objects) {
        super(context, R.layout.adapter_stores_list_item, objects);
        this.context = context;
        this.distanceFormat = context
                .getResources()
                .getString(R.string.activity_stores_km_label);
        layoutInflater = LayoutInflater.from(context);
        // The rows are the given list itself: a filter pass clears and refills it, and the
        // caller's changes to it show after notifyDataSetChanged. Both lists below are copies.
        stores = new ArrayList<Store>(objects);
        originalStores = new ArrayList<Store>(objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.adapter_stores_list_item, parent, false);
            viewHolder = new ViewHolder(convertView);

            // The holder travels with the recycled view, so findViewById and the font lookups run
            // once per inflated row rather than once per bind.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // getItem reads the adapter's current rows, which are the last filter result, so position
        // indexes the filtered list, not originalStores.
        Store store = getItem(position);
        viewHolder.populateFrom(store);

        return convertView;
    }

    @Override
    public void setOriginalData(ArrayList<Store> originalData) {
        // The list is replaced rather than refilled in place, so a filter pass still running on
        // its worker thread keeps iterating the old one; the next pass sees the new data. The rows
        // shown do not change until the filter runs again.
        this.originalStores = new ArrayList<Store>(originalData);
    }

    @Override
    public Filter getFilter() {
        // Created on first request and then reused, so every search goes through the same Filter
        // instance.
        if (storeFilter == null) {
            storeFilter = new StoreFilter();
        }

        return storeFilter;
    }

    private class StoreFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();

            // An empty or null constraint returns the whole source list itself, not a copy, and
            // publishResults then adds each of its stores back.
            if (TextUtils.isEmpty(constraint)) {
                filterResults.count = originalStores.size();
                filterResults.values = originalStores;
            } else {
                ArrayList<Store> filteredStores = new ArrayList<Store>();

                // A store matches when its lowercased address or title contains the lowercased
                // constraint.
                for (Store s : originalStores) {
                    // Matching runs on the raw address string, before any HTML is rendered, and
                    // lowercasing uses the default locale; for example the constraint "mall"
                    // matches the title "City Mall".
                    if (s.getAddress().toLowerCase().contains(constraint.toString().toLowerCase()) ||
                            s.getTitle().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        filteredStores.add(s);
                    }
                }

                filterResults.count = filteredStores.size();
                filterResults.values = filteredStores;
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Rows are cleared first, so an empty result leaves an empty list, and
            // notifyDataSetInvalidated tells the view the data is gone rather than merely changed.
            StoreAdapter.this.clear();
            if (results.count == 0) {
                notifyDataSetInvalidated();
            } else {

                StoreAdapter.this.stores = (ArrayList<Store>) results.values;

                // Stores are added back one by one in source order, so the filtered rows keep the
                // order of originalStores.
                for (Store s : StoreAdapter.this.stores) {
                    StoreAdapter.this.add(s);
                }

                notifyDataSetChanged();
            }
        }
    }

    private class ViewHolder {
        private TextView title;
        private TextView address;
        private TextView distance;
        /**
         * Shows at most one decimal and drops it when it is zero: 1.26 becomes "1.3" and 3.0
         * becomes "3".
         */
        private DecimalFormat df = new DecimalFormat("#.#");

        public ViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.stores_list_store_title);
            address = (TextView) view.findViewById(R.id.stores_list_store_address);
            distance = (TextView) view.findViewById(R.id.stores_list_store_distance);

            title.setTypeface(FontUtil.get(context, "Proxima-Nova-Semibold.ttf"));
            address.setTypeface(FontUtil.get(context, "Proxima-Nova-Light.ttf"));
            distance.setTypeface(FontUtil.get(context, "Proxima-Nova-Semibold.ttf"));
        }

        public void populateFrom(Store store) {
            title.setText(store.getTitle());
            address.setText(Html.fromHtml(store.getAddress()));
            // A distance of -1 marks a store with no known distance, and its label is hidden; the
            // VISIBLE branch is needed because a recycled row may have been hidden for an earlier
            // store.
            if (store.getDistance() == -1) {
                distance.setVisibility(View.GONE);
            } else {
                distance.setVisibility(View.VISIBLE);
                distance.setText(String.format(distanceFormat, df.format(store.getDistanceKm())));
            }
        }
    }
}
