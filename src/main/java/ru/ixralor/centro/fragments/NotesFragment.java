/*
 * Loads the scanned products from the database with a background command and shows them in a grid.
 * When the layout has a pager, it shows the highlighted product beside the grid; otherwise a click
 * opens a separate product screen. A long press starts a contextual action mode for multi-select,
 * sharing and deleting. One product list is shared by the grid adapter, the pager adapters and the
 * action mode. Each product's selected flag serves as the pager highlight outside the action mode
 * and as the check mark inside it. The grid and adapter exist only after the load finishes,
 * because `initView` runs from the task's success callback.
 */
package ru.ixralor.centro.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.ixralor.centro.R;
import ru.ixralor.centro.activities.ProductViewActivity;
import ru.ixralor.centro.adapters.NoteGridAdapter;
import ru.ixralor.centro.adapters.ProductViewPagerLandscapeAdapter;
import ru.ixralor.centro.background.CommonAsyncTask;
import ru.ixralor.centro.background.CommonAsyncTaskCallbackWithErrors;
import ru.ixralor.centro.background.CommonAsyncTaskState;
import ru.ixralor.centro.command.Command;
import ru.ixralor.centro.command.CommandResult;
import ru.ixralor.centro.command.db.DBGetScannedProductsCommand;
import ru.ixralor.centro.dao.ProductDao;
import ru.ixralor.centro.data.Product;
import ru.ixralor.centro.utils.DBHelper;
import ru.ixralor.centro.utils.FontUtil;
import ru.ixralor.centro.utils.ShareUtil;
import ru.ixralor.centro.views.ProductViewPager;

public class NotesFragment extends Fragment {
    /**
     * Placeholder used before `onAttach` and after `onDetach`, so `notesCallbacks` always has an
     * object to call.
     */
    private static Callbacks fragmentCallbacks = new Callbacks() {
        @Override
        public void onItemSelected(int id) {
            // DUMMY
        }
    };
    /**
     * Holds the load task; it is attached in `onResume` and detached in `onPause` so results are
     * delivered to a live fragment.
     */
    private CommonAsyncTaskState state;
    /**
     * This same instance is handed to the grid and pager adapters, so it is refilled in place
     * rather than replaced.
     */
    private ArrayList<Product> products;
    private GridView gridView;
    private NoteGridAdapter adapter;
    private ProductViewPager viewPager;
    private CirclePageIndicator indicator;
    /**
     * Stays null in the single-pane layout; every use checks for null.
     */
    private View viewPagerContainer;
    private View emptyView;
    private View progressBar;
    private Callbacks notesCallbacks = fragmentCallbacks;
    private ActionModeCallback actionModeCallback = new ActionModeCallback();
    /**
     * Non-null only while the contextual bar is shown; the long-click listener uses it to decide
     * between starting and finishing the mode.
     */
    private ActionMode actionMode;
    /**
     * The product shown in the pager, matched against the list with `equals`/`indexOf`.
     */
    private Product currentSelectedProduct;

    @Override
    public void onAttach(Activity activity) {
        // Fails before `super.onAttach` so a host without `Callbacks` never gets a half-attached
        // fragment.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        notesCallbacks = (Callbacks) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notes, container, false);
        emptyView = rootView.findViewById(R.id.empty_view);
        TextView empty_view_text = (TextView) rootView.findViewById(R.id.empty_view_text);
        empty_view_text.setTypeface(FontUtil.get(getActivity(), "Proxima-Nova-Regular.ttf"));
        progressBar = rootView.findViewById(R.id.progress_bar);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A fresh state and list are created each time the view is created, so a recreated view
        // always reloads from the database.
        this.state = new CommonAsyncTaskState();
        this.products = new ArrayList<>();
        showProgress(true);
        loadScannedProducts();
        super.onViewCreated(view, savedInstanceState);
    }

    private void initView() {
        // Needs `getView()` to be non-null; it is only reached from the load callback after the
        // view exists.
        gridView = (GridView) getView().findViewById(R.id.fragment_notes_gridview);
        gridView.setNumColumns(GridView.AUTO_FIT);
        setHasOptionsMenu(true);
        adapter = new NoteGridAdapter(getActivity(), products,
                R.layout.adapter_notes_header, R.layout.adapter_notes_grid_item);
        gridView.setAdapter(adapter);
        gridView.setOnItemLongClickListener(longItemClickListener);
        viewPager = (ProductViewPager) getView().findViewById(R.id.fragment_notes_viewpager);
        // Whether the layout contains the pager decides between two-pane and single-pane
        // behaviour.
        if (viewPager != null) { // two-pane (landscape)
            viewPagerContainer = getView().findViewById(R.id.fragment_notes_view_pager_container);
            indicator = (CirclePageIndicator) getView().findViewById(R.id.fragment_notes_page_indicator);
            // An adapter already on the pager is kept. A new one starts at position 0 when there
            // are products; for example, with three products it opens on the first.
            if (viewPager.getAdapter() == null) {
                if (products.size() > 0) {
                    viewPager.setAdapter(new ProductViewPagerLandscapeAdapter(
                            getFragmentManager(), products, 0));
                } else {
                    viewPager.setAdapter(new ProductViewPagerLandscapeAdapter(
                            getFragmentManager()));
                }
            }
            indicator.setViewPager(viewPager);
            gridView.setOnItemClickListener(onItemClickWithViewPagerListener);
            // Restores or creates the highlight once the grid and pager are wired up.
            resumeSelecting();
        } else { // single-pane (portrait)
            gridView.setOnItemClickListener(onItemClickWithoutViewPagerListener);
        }
    }

    /**
     * Result handler for the load: on error it only hides the progress bar, and on success it
     * fills the list and builds the views.
     */
    private class DBGetScannedProductsCallback extends CommonAsyncTaskCallbackWithErrors<ArrayList<Product>> {
        @Override
        public void onErrorExecute(CommandResult<ArrayList<Product>> result) {
            super.onErrorExecute(result);
            showProgress(false);
        }

        @Override
        public void onPostExecute(CommandResult<ArrayList<Product>> result) {
            super.onPostExecute(result);
            // The list is refilled in place rather than replaced, so adapters holding this
            // instance see the new data.
            products.clear();
            products.addAll(result.getData());
            initView();
            // Set after `initView` creates the grid, so an empty result shows the empty view
            // instead of a blank grid.
            gridView.setEmptyView(emptyView);
            if (viewPagerContainer != null) {
                // The pager area is hidden when the load returns zero products.
                viewPagerContainer.setVisibility(result.getData().size() > 0 ? View.VISIBLE : View.GONE);
            }
            showProgress(false);
        }
    }

    // Вызываем метод получения сохраненных продуктов
    private void loadScannedProducts() {
        // Queues the database read through `state`, which delivers the result to
        // `DBGetScannedProductsCallback`.
        Command<ArrayList<Product>> cmd = new DBGetScannedProductsCommand();
        CommonAsyncTask<ArrayList<Product>> task = new CommonAsyncTask<>(getActivity(), cmd);
        state.addTaskAndExecute(task, new DBGetScannedProductsCallback());
    }

    private void resumeSelecting() {
        // With nothing highlighted, the first product is chosen. Otherwise the remembered product
        // is looked up by `equals`, and if it is gone the first product is chosen. Example: for A,
        // B, C with B highlighted and then deleted, the list is A, C, `indexOf` gives -1, and A is
        // selected.
        if (products != null && products.size() > 0) {
            if (currentSelectedProduct == null) {
                selectItem(0);
            } else {
                int position = products.indexOf(currentSelectedProduct);
                if (position > -1) {
                    // The action mode cleared its highlight, which selectItem leaves alone for
                    // the product already shown.
                    products.get(position).setSelected(true);
                    selectItem(position);
                } else {
                    selectItem(0);
                }
            }
        }
    }

    private void selectItem(int position) {
        // The pager is rebuilt only when a different product is chosen, so clicking the product
        // already shown changes nothing.
        if (currentSelectedProduct == null || !currentSelectedProduct.equals(products.get(position))) {
            viewPager.setAdapter(new ProductViewPagerLandscapeAdapter(getActivity()
                    .getSupportFragmentManager(), products, position));
            // The old highlight is cleared first, so outside the action mode at most one product
            // carries the flag.
            if (currentSelectedProduct != null)
                currentSelectedProduct.setSelected(false);
            products.get(position).setSelected(true);
            currentSelectedProduct = products.get(position);
            adapter.notifyDataSetChanged();
        }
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
    public void onDetach() {
        // Drops the reference to the activity so later callbacks go to the placeholder.
        notesCallbacks = fragmentCallbacks;
        super.onDetach();
    }

    public interface Callbacks {
        void onItemSelected(int position);
    }

    AdapterView.OnItemClickListener onItemClickWithViewPagerListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // In action mode a click toggles the check mark; otherwise it shows the product in the
            // pager.
            if (actionModeCallback.isCABEnabled()) {
                actionModeCallback.onClickGridViewItem(view, position, id);
            } else {
                selectItem(position);
            }
        }
    };

    AdapterView.OnItemClickListener onItemClickWithoutViewPagerListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (actionModeCallback.isCABEnabled()) {
                actionModeCallback.onClickGridViewItem(view, position, id);
            } else {
                // The activity is notified first, then the product screen opens with the position
                // and the whole list.
                notesCallbacks.onItemSelected(position);
                ProductViewActivity.start(getActivity(), position, products);
            }
        }
    };

    AdapterView.OnItemLongClickListener longItemClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // The first long press starts the mode and checks the pressed item; a long press while
            // the mode is active ends it. Returning true consumes the event.
            if (actionMode == null) {
                actionMode = ((ActionBarActivity) getActivity()).startSupportActionMode(actionModeCallback);
                actionModeCallback.onClickGridViewItem(view, position, id);
            } else {
                actionMode.finish();
            }
            return true;
        }
    };

    private class ActionModeCallback implements ActionMode.Callback {
        private ArrayAdapter<String> spAdapter;
        private Spinner spinner;
        private boolean isCABEnabled = false;
        private int actionModeSelectedCount = 0;
        /**
         * Spinner entries: select all, deselect, and a count label at index 2. Filled once and
         * reused by later action modes.
         */
        private List<String> data = new ArrayList<>(3);

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The highlight is cleared because the same flag now marks checked items; the count
            // restarts at zero.
            isCABEnabled = true;
            if (currentSelectedProduct != null)
                currentSelectedProduct.setSelected(false);
            actionModeSelectedCount = 0;
            // In landscape the pager is hidden so the grid has the space while selecting.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (viewPagerContainer != null) {
                    viewPagerContainer.setVisibility(View.GONE);
                }
            }
            mode.getMenuInflater().inflate(R.menu.notes_context_menu, menu);
            View customNav = View.inflate(getActivity(), R.layout.action_mode_spiner, null);
            spinner = (Spinner) customNav.findViewById(R.id.action_mode_spinner);
            // Filled only on the first action mode; after that, `updateCountCheckedTitle`
            // refreshes only the count entry.
            if (data.size() == 0) {
                data.add(getString(R.string.notes_action_mode_menu_select_all));
                data.add(getString(R.string.notes_action_mode_menu_deselect));
                data.add(String.format(getString(R.string.notes_action_mode_menu_select_count), actionModeSelectedCount));
            }
            spAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, data);
            spinner.setAdapter(spAdapter);
            // Index 2 shows the count label as the spinner's title. Its selection event falls into
            // the default branch, so no product changes.
            spinner.setSelection(2);
            spinner.setOnItemSelectedListener(spinnerSelectedListener);
            mode.setCustomView(customNav);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework that the menu was not changed.
            return false;
        }

        public void onClickGridViewItem(View view, int position, long id) {
            Product p = products.get(position);
            p.setSelected(!p.isSelected());
            // Adds one when the item becomes checked and subtracts one when it is unchecked.
            // Example: two checked, tap one of them, and the count becomes 1.
            actionModeSelectedCount += !p.isSelected() ? -1 : 1;
            actionModeCallback.updateCountCheckedTitle();
            adapter.notifyDataSetChanged();
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.notes_context_menu_shared:
                    // Collects the checked products in list order; `ShareUtil` is also handed
                    // `progressBar`.
                    List<Product> sharedProducts = new ArrayList<>();
                    for (Product p : products) {
                        if (p.isSelected()) {
                            sharedProducts.add(p);
                        }
                    }
                    ShareUtil.shareProducts(getActivity(), sharedProducts, progressBar);
                    return true;
                case R.id.notes_context_menu_item_clear_notes:
                    deleteCheckedProducts();
                    // Finishing the mode runs `onDestroyActionMode`, which clears the flags and,
                    // in landscape, restores the pager selection.
                    mode.finish();
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // The flag is cleared on every product, so no check marks carry over as pager
            // highlights.
            isCABEnabled = false;
            for (Product product : products) {
                product.setSelected(false);
            }
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // `currentSelectedProduct` still refers to the product shown before the mode, so
                // `resumeSelecting` takes its lookup path or falls back to the first product.
                if (viewPagerContainer != null && products.size() > 0) {
                    viewPagerContainer.setVisibility(View.VISIBLE);
                    resumeSelecting();
                }
            }
            // Cleared so the next long press starts a new mode.
            actionMode = null;
            adapter.notifyDataSetChanged();
        }

        private void deleteCheckedProducts() {
            try {
                ProductDao productDao = DBHelper.getInstance(getActivity()).getProductDao();
                // Walking backwards keeps earlier indices valid while items are removed. Each
                // product is deleted from history before it leaves the list. An `SQLException`
                // stops the loop, and the visibility and adapter steps below still run.
                for (int i = products.size() - 1; i >= 0; i--) {
                    if (products.get(i).isSelected()) {
                        productDao.deleteFromHistory(products.get(i));
                        products.remove(i);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            if (viewPagerContainer != null) {
                viewPagerContainer.setVisibility(products.size() > 0 ? View.VISIBLE : View.GONE);
            }
            // The adapter is handed the same list instance and then redrawn.
            adapter.setProducts(products);
            adapter.notifyDataSetChanged();
        }

        public void updateCountCheckedTitle() {
            // Replaces the count entry by removing index 2 and appending a freshly formatted
            // label; for example, a count of 4 is formatted into the string. The size check skips
            // this before the entries exist.
            if (data.size() >= 3) {
                data.remove(2);
                data.add(String.format(getString(R.string.notes_action_mode_menu_select_count), actionModeSelectedCount));
                spAdapter.notifyDataSetChanged();
                spinner.setSelection(2);
            }
        }

        AdapterView.OnItemSelectedListener spinnerSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Entry 0 checks every product and sets the count to the list size, entry 1 clears
                // them all, and entry 2, the label, changes nothing. `updateCountCheckedTitle`
                // then puts the selection back on the label, so picking the same action again is a
                // new selection.
                switch (position) {
                    case 0:
                        for (Product product : products) {
                            product.setSelected(true);
                        }
                        actionModeSelectedCount = products.size();
                        break;
                    case 1:
                        for (Product product : products) {
                            product.setSelected(false);
                        }
                        actionModeSelectedCount = 0;
                        break;
                    default:
                        break;
                }
                adapter.notifyDataSetChanged();
                updateCountCheckedTitle();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };

        /**
         * True only between `onCreateActionMode` and `onDestroyActionMode`; both click listeners
         * consult it.
         */
        public boolean isCABEnabled() {
            return isCABEnabled;
        }
    }

    private void showProgress(boolean show) {
        // `progressBar` is set in `onCreateView`, so this works before the data load finishes.
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
