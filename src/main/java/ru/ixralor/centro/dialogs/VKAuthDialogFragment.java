/*
 * Loads the VK authorize page in a full-screen WebView and watches each URL it is about to load or
 * starts loading. AuthWebViewClient forwards each one to handleRedirectUrl, which ignores anything
 * outside the redirect address. On the first redirect it parses the fragment, stores the token
 * with a synchronous commit, dismisses the dialog and calls the listener. The redirectHandled flag
 * makes this happen once per instance.
 */
package ru.ixralor.centro.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ru.ixralor.centro.R;
import ru.ixralor.centro.interfaces.DismissVKAuthDialog;

/**
 * VK sign-in in a WebView (implicit flow). VK redirects to REDIRECT_URL with the token after '#',
 * e.g. https://oauth.vk.com/blank.html#access_token=abc&expires_in=86400&user_id=42. The token and
 * the user id are stored in the "auth_VK_info" preferences, then the dialog closes and the
 * listener is told.
 */
public class VKAuthDialogFragment extends DialogFragment {

    private static final String APP_ID = "4000001";
    public static final String REDIRECT_URL = "https://oauth.vk.com/blank.html";
    /**
     * response_type=token makes VK put the token in the URL fragment after '#' rather than in the
     * query; display=mobile asks for the phone layout of the page.
     */
    public static final String AUTH_URL = "https://oauth.vk.com/authorize?client_id=" + APP_ID
            + "&scope=photos,wall&redirect_uri=" + REDIRECT_URL
            + "&display=mobile&response_type=token";

    private DismissVKAuthDialog listener;
    /**
     * Per instance; a recreated dialog starts at false again.
     */
    private boolean redirectHandled = false;

    public static VKAuthDialogFragment newInstance(DismissVKAuthDialog listener) {
        VKAuthDialogFragment fragment = new VKAuthDialogFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0 keeps the default dialog theme.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_vk_auth, container, false);
        WebView webView = (WebView) view.findViewById(R.id.dialog_vk_auth_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new AuthWebViewClient());
        webView.loadUrl(AUTH_URL);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The sign-in page needs the whole screen.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Handles a URL the WebView is about to load. Only the redirect URL is handled: a token found
     * after '#' is stored, then the dialog closes and the listener is told (also when VK sent an
     * error instead of a token). Every other URL is left to the WebView.
     *
     * @return true when the URL was the redirect URL
     */
    public boolean handleRedirectUrl(String url) {
        if (url == null || !url.startsWith(REDIRECT_URL)) {
            return false;
        }
        // shouldOverrideUrlLoading and onPageStarted may both report the same redirect.
        if (redirectHandled) {
            return true;
        }
        redirectHandled = true;

        String accessToken = null;
        String userId = null;
        int hashIndex = url.indexOf('#');
        if (hashIndex != -1) {
            for (String pair : url.substring(hashIndex + 1).split("&")) {
                // The limit of 2 keeps any '=' inside the value. A pair without '=' gives length 1
                // and is skipped. E.g. "expires_in=86400" is split but matches neither key.
                String[] keyValue = pair.split("=", 2);
                if (keyValue.length == 2) {
                    if ("access_token".equals(keyValue[0])) {
                        accessToken = keyValue[1];
                    } else if ("user_id".equals(keyValue[0])) {
                        userId = keyValue[1];
                    }
                }
            }
        }

        // Both values are needed; for a fragment such as error=access_denied nothing is written,
        // and the dialog still closes below.
        if (accessToken != null && userId != null) {
            SharedPreferences preferences = getActivity().getSharedPreferences("auth_VK_info", Context.MODE_PRIVATE);
            // commit writes synchronously, so the values are in place before the listener runs. A
            // non-numeric user_id makes parseLong throw NumberFormatException before anything is
            // written.
            preferences.edit()
                    .putBoolean("logged_in_vk", true)
                    .putString("access_token", accessToken)
                    .putLong("current_user_id", Long.parseLong(userId))
                    .commit();
        }

        // The AllowingStateLoss form tolerates a redirect that arrives after the activity has
        // saved its state.
        dismissAllowingStateLoss();
        // The listener is not kept across recreation of the dialog.
        if (listener != null) {
            listener.onDialogDismiss();
        }
        return true;
    }

    private class AuthWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true keeps the WebView from loading the blank redirect page; other URLs
            // return false and load normally.
            return handleRedirectUrl(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            handleRedirectUrl(url);
        }
    }
}
