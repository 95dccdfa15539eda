/*
 * Shows one web page, whose address comes from a string resource, inside a retained fragment that
 * is reached through a lazily created shared instance.
 */
package de.lanribex.beacon.basis.modul.kontakt;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.R;

public class KontaktFragment extends Fragment
{
    public static final String TAG = KontaktFragment.class.getSimpleName();

    private static KontaktFragment instance;

    /* Singelton Instance */
    public static KontaktFragment getInstance()
    {
        // The first call creates the instance and every later call returns that same object.
        if (null == instance) {
            instance = new KontaktFragment();
        }
        return instance;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Retaining keeps this fragment object across configuration changes such as rotation,
        // which matches the single shared instance handed out by getInstance.
        setRetainInstance(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_kontakt_dummy, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        WebView webView = view.findViewById(R.id.webView);
        // A wide viewport combined with zoomOut lets a page laid out for a wide screen fit the
        // display. The layout must contain a WebView with id webView, because the view is
        // dereferenced without a null check.
        webView.getSettings().setUseWideViewPort(true);
        webView.zoomOut();
        webView.loadUrl(getActivity().getApplicationContext().getResources().getString(R.string.wb_oeffnungszeiten_url));
    }
}
