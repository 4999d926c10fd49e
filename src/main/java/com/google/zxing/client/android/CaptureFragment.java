/*
 * The app's own barcode scanner screen, shown at drawer position 4 ("check price").
 *
 * Plain stand-in: the camera preview and its barcode decoder can't be had here, so an EditText
 * where the barcode's digits are typed and a button that reads them stand in for them. What
 * happens once a code is read is the app's own logic: the product is looked up for the stored
 * city, recorded in the scan history and opened.
 */
package com.google.zxing.client.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.sql.SQLException;
import java.util.ArrayList;

import ru.ixralor.centro.R;
import ru.ixralor.centro.activities.NotesActivity;
import ru.ixralor.centro.activities.ProductViewActivity;
import ru.ixralor.centro.background.CommonAsyncTask;
import ru.ixralor.centro.background.CommonAsyncTaskCallbackWithErrors;
import ru.ixralor.centro.background.CommonAsyncTaskState;
import ru.ixralor.centro.command.Command;
import ru.ixralor.centro.command.CommandResult;
import ru.ixralor.centro.command.GetProductByBarcode;
import ru.ixralor.centro.dao.ProductDao;
import ru.ixralor.centro.data.Product;
import ru.ixralor.centro.utils.DBHelper;
import ru.ixralor.centro.utils.FontUtil;
import ru.ixralor.centro.utils.SharedPreferencesUtil;

/**
 * The view fields are filled in onCreateView and used by readCode and the callback, so both expect
 * a created view. The state field is made once in onCreate and outlives view recreation.
 */
public class CaptureFragment extends Fragment {

    private EditText barcodeEdit;
    private Button readButton;
    private TextView notFoundText;
    private View progressBar;
    /**
     * Runs the lookup task given to addTaskAndExecute together with its callback. It is attached
     * in onResume and detached in onPause, so it is attached only while the fragment is resumed.
     */
    private CommonAsyncTaskState state;

    public CaptureFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        state = new CommonAsyncTaskState();
        // Without this the fragment's onCreateOptionsMenu is never called and the history action
        // does not show.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.fragment_check_price_title));
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_capture, container, false);
        barcodeEdit = (EditText) view.findViewById(R.id.fragment_capture_barcode_edit);
        readButton = (Button) view.findViewById(R.id.fragment_capture_read_button);
        notFoundText = (TextView) view.findViewById(R.id.fragment_capture_not_found_text);
        progressBar = view.findViewById(R.id.progress_bar);
        barcodeEdit.setTypeface(FontUtil.get(getActivity(), "Proxima-Nova-Regular.ttf"));
        readButton.setTypeface(FontUtil.get(getActivity(), "Proxima-Nova-Semibold.ttf"));
        notFoundText.setTypeface(FontUtil.get(getActivity(), "Proxima-Nova-Regular.ttf"));
        readButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes input of only spaces count as empty: "  " becomes "" and readCode
                // shows the error instead of asking the server.
                readCode(barcodeEdit.getText().toString().trim());
            }
        });
        return view;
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
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.capture, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.capture_action_history:
                // The history action opens NotesActivity; returning true stops the item from being
                // offered to other handlers.
                NotesActivity.start(getActivity());
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * An empty code only asks for the digits. Otherwise the product with this barcode is asked
     * for in the stored city.
     */
    private void readCode(String barcode) {
        if (barcode.length() == 0) {
            // The error shows on the field itself; no task starts and the progress state is left
            // as it was.
            barcodeEdit.setError(getString(R.string.fragment_capture_barcode_empty));
            return;
        }
        // Hides the not-found message from an earlier lookup so it does not stay on screen during
        // the new one.
        notFoundText.setVisibility(View.GONE);
        // Disables the read button until the callback turns progress off, so a second tap cannot
        // start a parallel lookup.
        showProgress(true);
        // The city id is read from shared preferences at each lookup, so a city changed elsewhere
        // takes effect on the next read.
        Command<ArrayList<Product>> command = new GetProductByBarcode(barcode, SharedPreferencesUtil.getCityId(getActivity()));
        CommonAsyncTask<ArrayList<Product>> task = new CommonAsyncTask<>(getActivity(), command);
        state.addTaskAndExecute(task, new GetProductByBarcodeCallback());
    }

    private void showProgress(boolean show) {
        // Spinner visibility and button state always change together: shown means disabled, hidden
        // means enabled.
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        readButton.setEnabled(!show);
    }

    private class GetProductByBarcodeCallback extends CommonAsyncTaskCallbackWithErrors<ArrayList<Product>> {
        @Override
        public void onErrorExecute(CommandResult<ArrayList<Product>> result) {
            // Progress is turned off on errors too; otherwise the button would stay disabled and
            // no new code could be read.
            super.onErrorExecute(result);
            // Connection errors already got their toast from ErrorProcessor.
            showProgress(false);
        }

        @Override
        public void onPostExecute(CommandResult<ArrayList<Product>> result) {
            super.onPostExecute(result);
            // Progress is turned off before the list is examined, so both the not-found and the
            // found branch leave the button enabled.
            showProgress(false);
            // The server's "not found" comes back as an empty list.
            if (result.getData().isEmpty()) {
                notFoundText.setVisibility(View.VISIBLE);
                return;
            }
            // Only the first product of the list is used; any further matches are ignored.
            Product product = result.getData().get(0);
            // last_seen puts the product into the scan history, grouped by this time.
            product.setLastSeen(System.currentTimeMillis());
            // A database failure only prints the stack trace: the product still opens but is
            // missing from the scan history.
            try {
                ProductDao productDao = DBHelper.getInstance(getActivity()).getProductDao();
                productDao.insertIntoScannedProducts(product);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // The same product object, with last_seen now set, is what ProductViewActivity
            // receives.
            ProductViewActivity.start(getActivity(), product);
        }
    }
}
