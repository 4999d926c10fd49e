/*
 * Shows news items as rows with an image and a title. getView inflates or reuses a row with its
 * ViewHolder as the tag, and populateFrom loads the image through AQuery at a reduced width with a
 * fade-in, then sets the title.
 */
package ru.ixralor.centro.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.List;

import ru.ixralor.centro.R;
import ru.ixralor.centro.data.News;
import ru.ixralor.centro.utils.ConstUtils;
import ru.ixralor.centro.utils.FontUtil;

public class NewsAdapter extends ArrayAdapter<News> {

    private LayoutInflater layoutInflater;
    private AQuery aq;
    private int targetWidth;

    public NewsAdapter(Context context, List<News> objects) {
        super(context, R.layout.adapter_news_list_item, objects);
        this.layoutInflater = LayoutInflater.from(context);
        this.aq = new AQuery(context);
        // The width divisor depends on the platform level, with HONEYCOMB and later using
        // INCREASE_COEFFICIENT_IMAGE_ANDROID_3; it is cut to an int before the screen width is
        // divided.
        float times = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                ? ConstUtils.INCREASE_COEFFICIENT_IMAGE_ANDROID_3 : ConstUtils.INCREASE_COEFFICIENT_IMAGE_ANDROID_2;
        this.targetWidth = context.getResources().getDisplayMetrics().widthPixels / ((int) times);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null) {
            convertView = layoutInflater.inflate(R.layout.adapter_news_list_item, parent, false);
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
        private TextView titleText;

        public ViewHolder(View v) {
            imageView = (ImageView) v.findViewById(R.id.adapter_news_list_image);
            titleText = (TextView) v.findViewById(R.id.adapter_news_list_title);
            // The typeface is set once when the row is created, so each bind changes only the text
            // and the image.
            titleText.setTypeface(FontUtil.get(getContext(), "Proxima-Nova-Regular.ttf"));
        }

        public void populateFrom(News news) {
            // The two true flags ask AQuery for memory and file caching, and targetWidth lets it
            // downsample the bitmap.
            aq.id(imageView).image(news.getImageUrl(), true, true, targetWidth, 0, null, AQuery.FADE_IN);
            titleText.setText(news.getTitle());
        }
    }
}
