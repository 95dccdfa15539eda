/*
 * Displays a tiled, zoomable map image from app assets below the action bar, with an optional
 * location toggle and a menu entry for choosing marker sets. onCreateView looks up the MapModule
 * registered under MapFactory's name and builds the TileView. The menu, the toggle and
 * onViewCreated all go through that module, and the module receives the TileView to set up its
 * markers.
 */
package de.lanribex.beacon.basis.modul.map;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.qozix.tileview.TileView;
import com.qozix.tileview.graphics.BitmapDecoderAssets;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;

public class MapFragment extends Fragment
{
    public static final String TAG = MapFragment.class.getSimpleName();

    private static MapFragment instance;

    private TileView tileView;
    private View toggleButton;
    private MapModule mapModule;
    private MenuItem mapSwitchMenuItem;

    /* Singelton Instance */
    public static MapFragment getInstance()
    {
        if (null == instance) {
            instance = new MapFragment();
        }
        return instance;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        // Without this call onCreateOptionsMenu is not invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // The menu is inflated through the activity's inflater, and the share entry is removed
        // from it. The marker set switch stays visible only when the module has marker sets.
        getActivity().getMenuInflater().inflate(R.menu.menu_map, menu);
        menu.removeItem(R.id.menu_item_share);
        mapSwitchMenuItem = menu.findItem(R.id.menu_item_map_switch);
        mapSwitchMenuItem.setVisible(mapModule.hasMarkerSets());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View mapView = inflater.inflate(R.layout.fragment_map, container, false);
        // A MapModule must be registered under this key, because every later method in this
        // fragment dereferences mapModule.
        mapModule = (MapModule) BeaconCMSApp.getInstance().getModule(MapFactory.class.getCanonicalName());
        tileView = new TileView(this.getActivity());
        tileView.setDecoder(new BitmapDecoderAssets());
        tileView.setAlpha(0.8f);
        // A width or height of zero or less falls back to a fixed default size of 5782 by 1500.
        tileView.setSize(mapModule.mapWidth > 0 ? mapModule.mapWidth : 5782,
                mapModule.mapHeight > 0 ? mapModule.mapHeight : 1500);
        // create detail levels
        String RootTileAsset = "downsamples/map.png";
        // Registers four detail levels at scales 1, 0.5, 0.25 and 0.125. The %col% and %row%
        // placeholders are filled with tile indices, so column 2, row 3 at scale 0.5 reads
        // tiles/500_2_3.png. All levels share the same downsampled image.
        tileView.addDetailLevel(1.0f, "tiles/1000_%col%_%row%.png", RootTileAsset);
        tileView.addDetailLevel(0.5f, "tiles/500_%col%_%row%.png", RootTileAsset);
        tileView.addDetailLevel(0.25f, "tiles/250_%col%_%row%.png", RootTileAsset);
        tileView.addDetailLevel(0.125f, "tiles/125_%col%_%row%.png", RootTileAsset);

        // create FrameLayout.LayoutParams and set margin to view below actionbar
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The margin stays 0 if the theme defines no action bar size. Otherwise the size is
        // converted to pixels, so 56dp at density 2.0 gives a 112 pixel top margin.
        int marginTop = 0;
        TypedValue tv = new TypedValue();
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            marginTop = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        // The layout root must be a FrameLayout, because the next line casts it so the TileView
        // can be added.
        params.setMargins(0, marginTop, 0, 0);
        ((FrameLayout) mapView).addView(tileView, params);
        // The TileView was added last and would cover the title and the toggle, so each of them is
        // brought to front when present.
        View titleView = mapView.findViewById(R.id.title_view);
        if (null != titleView) {
            titleView.bringToFront();
        }
        toggleButton = mapView.findViewById(R.id.location_toggle);
        if (null != toggleButton) {
            toggleButton.bringToFront();
            // The background shows the module's current location state, and a click passes this
            // fragment to the module's toggleLocation.
            toggleButton.setBackground(mapModule.isLocationActive() ? getResources().getDrawable(R.drawable.round_bg_on) : getResources().getDrawable(R.drawable.round_bg_off));
            toggleButton.setOnClickListener((View view) -> mapModule.toggleLocation(MapFragment.this));
        }
        return mapView;
    }

    /**
     * Refreshes the toggle background from the module's state. It does nothing when no toggle was
     * found in the layout.
     */
    public void locationSettingChanged()
    {
        if (null != toggleButton) {
            toggleButton.setBackground(mapModule.isLocationActive() ? getResources().getDrawable(R.drawable.round_bg_on) : getResources().getDrawable(R.drawable.round_bg_off));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.menu_item_map_switch) {
            mapModule.showMarkerSetsDialog(this, this.getActivity());
        }
        // Always returns the superclass result, so the switch item is not reported as consumed
        // here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has created tileView, so the module can set up markers on an
        // existing view.
        mapModule.initMarkerAndTileView(tileView, getActivity().getApplicationContext());
    }
}
