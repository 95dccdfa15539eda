/*
 * Shows the bundled open source license page in a WebView together with a version label. Tapping
 * the label five times within two seconds opens a dialog that offers to switch the app between
 * staging and live mode. The tap counter and the start of the counting window are instance fields
 * shared by the label listener and both dialog buttons. The staging flag is read once each time
 * the view is created.
 */
package de.lanribex.beacon.basis.modul.licenseadvice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;

public class LicenseAdviceFragment extends Fragment
{
    public static final String TAG = LicenseAdviceFragment.class.getSimpleName();

    private static LicenseAdviceFragment instance;

    /**
     * The number of taps needed within clickDuration milliseconds to open the switch dialog.
     */
    private final static long clickamount = 5;
    private final static long clickDuration = 2000;

    /**
     * Holds when the current counting window started, not when the last tap happened.
     */
    private long clickTime = 0;
    private int clicks = 0;
    private boolean staging;

    public static LicenseAdviceFragment getInstance()
    {
        if (null == instance) {
            instance = new LicenseAdviceFragment();
        }
        return instance;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_licenseadvice, container, false);
        WebView licenceAdviceWebView = view.findViewById(R.id.licenceAdviceWebView);
        // Read here so that the label suffix and the later dialog title both reflect the mode
        // current at view creation.
        staging = BeaconCMSApp.getInstance().getStaging();
        TextView versionView = view.findViewById(R.id.versionView);
        versionView.setText("1.1.9 (1" + (staging ? ") (S)" : ")"));
        versionView.setOnClickListener(v ->
        {
            long now = System.currentTimeMillis();
            // The window is measured from its first tap. Taps at 0, 400, 900, 1300 and 1800 ms
            // count 1 through 5, and the fifth opens the dialog. A tap at 2100 ms would instead
            // start a new window with clicks = 1. The initial clickTime of 0 makes the very first
            // tap start a window.
            if (now < clickTime + clickDuration) {
                clicks++;
                // Equality fires only on the fifth tap. Further taps inside the same window push
                // clicks past the limit without opening the dialog again.
                if (clicks == clickamount) {
                    showStagingSwitch();
                }
            } else {
                clicks = 1;
                clickTime = now;
            }
        });
        // Loads an HTML file from the app's assets folder.
        licenceAdviceWebView.loadUrl("file:///android_asset/open_source_licenses_edited.html");
        return view;
    }

    private void showStagingSwitch()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The title offers the mode opposite to the current staging flag, and the message warns
        // that data will be deleted and the app closed.
        builder
                .setMessage("Daten werden gelöscht und die App geschlossen.")
                .setTitle(staging ? "Auf LIVE umschalten?" : "Auf Staging umschalten?");

        builder.setPositiveButton("Ja", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                // Both buttons reset the counter and the window, so the next series of taps starts
                // fresh.
                clicks = 0;
                clickTime = 0;
                //Start Staging
                BeaconCMSApp.getInstance().switchStaging();
            }
        });
        builder.setNegativeButton("Nein", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                clicks = 0;
                clickTime = 0;
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }
}
