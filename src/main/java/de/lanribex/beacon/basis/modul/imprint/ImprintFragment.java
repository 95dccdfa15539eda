/*
 * Screen that shows the bundled legal notice HTML asset in a WebView. It is handed out through a
 * lazily created static instance.
 */
package de.lanribex.beacon.basis.modul.imprint;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.R;

public class ImprintFragment extends Fragment {
    private static ImprintFragment instance;
    public static final String TAG = ImprintFragment.class.getSimpleName();

    /**
     * Returns the cached fragment, creating it on the first call; later calls get the same object.
     */
    public static ImprintFragment getInstance() {
        if (instance == null)
            instance = new ImprintFragment();
        return instance;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keep the instance across configuration changes
        setRetainInstance(true);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_imprint_dummy, container, false);

        WebView webView = (WebView) view.findViewById(R.id.imprintWebView);
        // Loads the page from the app's assets folder, so no network is needed.
        webView.loadUrl("file:///android_asset/legal_notice.html");

        return view;
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}
