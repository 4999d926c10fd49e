/*
 * Plain stand-in for ActionBar-PullToRefresh's ActionBarPullToRefresh (the library is not served).
 * Only the members the app calls.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Entry point: from(activity).options(...).allChildrenArePullable().listener(...).setup(layout).
 */
public class ActionBarPullToRefresh {

    public static SetupWizard from(Activity activity) {
        return new SetupWizard(activity);
    }

    public static class SetupWizard {

        private final Activity activity;
        private Options options;
        private boolean allChildrenArePullable;
        private OnRefreshListener listener;

        private SetupWizard(Activity activity) {
            this.activity = activity;
        }

        public SetupWizard options(Options options) {
            this.options = options;
            return this;
        }

        public SetupWizard allChildrenArePullable() {
            allChildrenArePullable = true;
            return this;
        }

        public SetupWizard listener(OnRefreshListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Inflates the header into the layout and starts listening for pulls on it.
         */
        public void setup(PullToRefreshLayout layout) {
            // The header is inflated into this layout here, while the library attaches it to the
            // activity's window above the action bar.
            layout.setup(activity, options, allChildrenArePullable, listener);
        }
    }
}
