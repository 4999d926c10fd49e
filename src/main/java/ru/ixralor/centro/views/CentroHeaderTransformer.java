/*
 * Pull-to-refresh header transformer that, after the library's default header setup, sets the
 * header's main text to Proxima Nova Regular loaded through FontUtil.
 */
package ru.ixralor.centro.views;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import ru.ixralor.centro.R;
import ru.ixralor.centro.utils.FontUtil;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.AbcDefaultHeaderTransformer;

public class CentroHeaderTransformer extends AbcDefaultHeaderTransformer {

    @Override
    public void onViewCreated(Activity activity, View headerView) {
        super.onViewCreated(activity, headerView);
        TextView mainTextView = (TextView) headerView.findViewById(R.id.ptr_text);
        mainTextView.setTypeface(FontUtil.get(activity, "Proxima-Nova-Regular.ttf"));
    }

}
