package ru.ixralor.centro.activities;

import android.support.v7.app.ActionBarActivity;

/**
 * Base of MainActivity. By its name it is the hook for crash reporting; nothing is registered
 * here, so it only fixes the superclass: the fragments hosted in MainActivity cast getActivity()
 * to ActionBarActivity.
 */
public class HockeyActivity extends ActionBarActivity {
}
