/*
 * Shows the opening hours screen by inflating a fixed placeholder layout with no further setup.
 * The fragment retains its instance across configuration changes.
 */
package de.lanribex.beacon.basis.modul.openinghours;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.R;

public class OpeningHoursFragment  extends Fragment {

    /**
     * getInstance keeps one lazily created fragment for reuse, while the public no-argument
     * constructor still lets the framework create new ones.
     */
    private static OpeningHoursFragment instance;
    public static final String TAG = OpeningHoursFragment.class.getSimpleName();
    public static OpeningHoursFragment getInstance(){
        if(instance == null){
            instance = new OpeningHoursFragment();

        }
        return instance;
    }
    public OpeningHoursFragment() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment object across activity recreation instead of building a new one.
        setRetainInstance(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_openinghours_dummy, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}
