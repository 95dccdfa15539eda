/*
 * Drives a tile map whose markers come from named marker sets and whose focus can follow beacon
 * proximity. acceptConfig builds, for each proximity action of the "map" module config, one
 * BeaconList per region and records which action it belongs to. handleMarkers adds externally
 * supplied sets and their beacon lists the same way. initMarkerAndTileView binds the TileView,
 * loads the info set from the config and draws the markers of the selected sets. Sets are keyed by
 * a (kind, name) pair, and their on/off states live in curMarkerStates, which markerSetsSelected
 * rewrites before every redraw.
 */
package de.lanribex.beacon.basis.modul.map;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.qozix.tileview.TileView;
import com.qozix.tileview.markers.MarkerEventListener;

import de.lanribex.beacon.basis.AbstractBeaconActivity;
import de.lanribex.beacon.basis.BMWrapper;
import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.beaconwrapper.Beacon;
import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;
import de.lanribex.beacon.basis.main.action.AbstractAction;
import de.lanribex.beacon.basis.main.action.ActionType;
import de.lanribex.beacon.basis.main.action.ProximityAction;
import de.lanribex.beacon.basis.main.config.BeaconConfig;
import de.lanribex.beacon.basis.main.config.MarkerConfig;
import de.lanribex.beacon.basis.main.config.ModuleConfig;
import de.lanribex.beacon.basis.main.config.RegionConfig;
import de.lanribex.beacon.basis.main.config.ResourceConfig;
import de.lanribex.beacon.basis.main.config.ResourceItem;
import de.lanribex.beacon.basis.main.config.RessourceType;
import de.lanribex.beacon.basis.manager.BeaconList;
import de.lanribex.beacon.basis.manager.BeaconListListener;
import de.lanribex.beacon.basis.modul.AbstractModule;
import de.lanribex.beacon.basis.modul.ModuleReadyStateListener;
import de.lanribex.beacon.basis.utils.Helper;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class MapModule extends AbstractModule implements MarkerEventListener,BeaconListListener,MapMarkerConsumer,MarkerSetsSelectedCallback {
	@SuppressWarnings("unused")
	private static final String LOGTAG = "MapModule";
	

	/**
	 * Context used to build marker icon views; it is set only in initMarkerAndTileView.
	 */
	private Context ctxt;

	/**
	 * Full configuration kept by useMapManagerConf; getMapMarkers does nothing while it is null.
	 */
	private BeaconConfig config;

	/**
	 * Markers currently drawn on the map; removeMarkersFromView empties it and createMarkers
	 * refills it.
	 */
	private List<Marker> markerList = new Vector<Marker>();

	private Set<ModuleReadyStateListener> readyStateListeners = new HashSet<ModuleReadyStateListener>();

	// key ist listener, value is aktion
	private Map<BeaconList, ProximityAction> listAction = new HashMap<BeaconList, ProximityAction>();

	/**
	 * Key of the set built from the map module's own config; onDiscover falls back to this set
	 * when no drawn marker matches a beacon's action.
	 */
	private Pair<String,String> mapConfigSetKey;
	
	/**
	 * Marker configs per set key; the first part of the key decides which icon the set's markers
	 * get.
	 */
	private Map<Pair<String, String>, Vector<MarkerConfig>> markerConfigSets = new HashMap<Pair<String, String>, Vector<MarkerConfig>>();

	private SelectMarkerSetsDialog selectMarkerSetsDialog;

	/**
	 * Id of the marker last focused by a beacon, -1 for none; it is reset on back press and when
	 * location following is switched off.
	 */
	private int curMarkerId = -1;

	/**
	 * Keys of the sets switched on, derived from curMarkerStates by markerSetsSelected.
	 */
	private List<Pair<String, String>> curMarkerMods = new Vector<Pair<String, String>>();

	/**
	 * Every set offered so far with its on/off flag; this is what the selection dialog shows.
	 */
	private List<Map.Entry<Pair<String, String>, Boolean>> curMarkerStates = new Vector<Map.Entry<Pair<String,String>,Boolean>>();

	/**
	 * Read in acceptConfig and used as an index into resource items whenever a resource has more
	 * than one item.
	 */
	private int languageId;

	private TileView _tileView;

	/**
	 * While false, onDiscover ignores beacons; its first value follows touch exploration, and
	 * toggleLocation flips it afterwards.
	 */
	private boolean locationActive = false;

	/**
	 * Makes the touch exploration check run only once per module instance.
	 */
	private boolean checkedTalkback = false;
	
	private boolean dynConfLoaded;
	
	final int mapWidth;
	
	final int mapHeight;

	/**
	 * Kind of the set built from config; createMarkers compares it case-insensitively to pick the
	 * info icon.
	 */
	static final String MAP_MARKER_SET_KEY = "info";

	private final Helper helper;

	/**
	 * Constructor for map creation; width and height of the map have to be specified.
	 */
	public MapModule(String icon, String title, int showInMenu, int showInStartPage, int mapWidth, int mapHeight) {
		super(icon, title, showInMenu, showInStartPage);
		this.mapWidth = mapWidth;
		this.mapHeight = mapHeight;
		helper = Helper.getInstance(BeaconCMSApp.getInstance().getApplicationContext());
	}

	@Override
	public boolean acceptConfig(BeaconConfig config) {
		languageId = BeaconCMSApp.getInstance().getCurLangId();
		
		if (config.hasConfigForModule("map")) {
			useMapManagerConf(config.getModuleConfig("map"), config);
			dynConfLoaded = true;
		} 
		for (ModuleReadyStateListener listener : readyStateListeners) {
			listener.isReady(this, isReady());
		}
		return false;
	}

	public void showMarkerSetsDialog(Fragment fragment,Context ctxt) {
		// With no states stored yet, every known set is offered unchecked; otherwise the stored
		// states are copied into a new list for the dialog.
		List<Map.Entry<Pair<String, String>, Boolean>> finalList = new Vector<Map.Entry<Pair<String,String>,Boolean>>();
		if (curMarkerStates.size() < 1) {
			Set<Pair<String, String>> keySet = markerConfigSets.keySet();
			for (Pair<String, String> pair : keySet) {
				AbstractMap.SimpleEntry<Pair<String,String>,Boolean> entry = new AbstractMap.SimpleEntry<Pair<String,String>,Boolean>(pair, false);
				finalList.add(entry);
			}
		} else {
			finalList.addAll(curMarkerStates);
		}
		selectMarkerSetsDialog = SelectMarkerSetsDialog.getInstance(ctxt,finalList,this);
		selectMarkerSetsDialog.show();
	}

	/**
	 * Clears the drawn markers first, so a null selection leaves the map empty. Each config of a
	 * selected, non-empty set becomes one marker anchored at -0.5 and -1 of the icon's width and
	 * height; all markers are added to the view after the loop.
	 */
	private void createMarkers(TileView tileView, List<Pair<String,String>> markerSetSelection) {
		removeMarkersFromView();
		if (markerSetSelection == null) {
			return;
		}
		
		
		for (Pair<String,String> pair : markerSetSelection) {
			
			Vector<MarkerConfig> markers = markerConfigSets.get(pair);
			if (markers == null || markers.size() < 1) {
				continue;
			}
			for (MarkerConfig markerConf : markers) {
				ImageView markerIcon = new ImageView(ctxt);
				if (pair.first.equalsIgnoreCase(MAP_MARKER_SET_KEY)) {
					markerIcon.setImageResource(R.drawable.mapinfomarker);
				} else {
					markerIcon.setImageResource(R.drawable.mapmarker);
				}
				Marker marker = new Marker(markerIcon, markerConf.getxCord(), markerConf.getyCord(), -0.5f, -1,markerConf.getId(), markerConf.getTitle(),markerConf.getText(),markerConf.getImageFilePath(),markerConf.getImageFileName());
				markerList.add(marker);
			}
		}
		
		for (Marker marker : markerList) {
			marker.addMarkerToView(tileView);
		}
		
	}
	@Override
	public boolean doesListen() {
		return isMyModuleActive(getMainFragment());
	}
	@Override
	public final Class<? extends Fragment> getFragment() {
		return MapFragment.class;
	}
	@Override
	protected final int getLayout() {
		return R.layout.fragment_map;
	}

	/**
	 * Returns null when there is no current activity or it is not a MainMenuFragmentActivity.
	 */
	private MainMenuFragmentActivity getMainFragment() {
		AbstractBeaconActivity currentActivity = BeaconCMSApp.getInstance().getCurrentActivity();
		MainMenuFragmentActivity mainActivity = null;
		if (currentActivity != null) {
			if (MainMenuFragmentActivity.class.isAssignableFrom(currentActivity.getClass())) {
				mainActivity = (MainMenuFragmentActivity)currentActivity;
			}
		}
		return mainActivity;
	}

	/**
	 * Builds the info set from the map module's proximity actions whose marker id is not -1. Each
	 * marker's resource set gives title and text from a TEXT resource and an image from an IMAGE
	 * resource; with several items the one at languageId is taken, otherwise the only one.
	 * Example: a TEXT resource with items 0 and 1 and languageId 1 gives the marker item 1's
	 * title. A marker is kept only when a TEXT resource was found.
	 */
	private void getMapMarkers() {
		if (config == null) {
			return;
		}
		ModuleConfig moduleConfig = config.getModuleConfig("map");
		if (moduleConfig == null) {
			return;
		}
		Vector<MarkerConfig> markerConfigs = new Vector<MarkerConfig>();
		if (moduleConfig.getActions() != null) {
			List<String> actions = moduleConfig.getActions();
			for (String actionId : actions) {
				AbstractAction actionConf = config.getActionConf(actionId);
				if (actionConf.getType() == ActionType.PROXIMITY) {
					ProximityAction proxAction = (ProximityAction) actionConf;
					if (-1 != proxAction.getMarkerId()){
						MarkerConfig mapMarker = config.getMapMarker(proxAction.getMarkerId());
						proxAction.getDocumentIds();
						String imageFileName = null;
						String imageFilePath = null;
						ResourceItem resourceItem = null;
						for (Integer resId : config.getResourceSet(mapMarker.getResourcesSet()).getResources()) {
							ResourceConfig resource = config.getResource(resId);
							if (resource.getResType() == RessourceType.TEXT) {
								if (resource.getItems().size() > 1) {
									resourceItem = resource.getItems().get(languageId);
								} else {
									resourceItem = resource.getItems().get(0);
								}
							}
							if (resource.getResType() == RessourceType.IMAGE) {
								if (resource.getItems().size() > 1) {
									imageFileName = resource.getItems().get(languageId).getTextOrFile();
								} else {
									// A single image item is flagged as an internal file before
									// its name is read.
									resource.getItems().get(0).setInternalFile(true);
									imageFileName = resource.getItems().get(0).getTextOrFile();
								}
								// Images are looked up in "current/" under the helper's internal
								// default path.
								imageFilePath = helper.getDefaultPathInternal() + "current/";
							}
						}
						if (resourceItem != null) {
							try {
								mapMarker.setTitle(resourceItem.getTitle());
								mapMarker.setText(resourceItem.getTextOrFile());
								if (imageFileName != null && imageFilePath != null) {
									mapMarker.setImagePathAndFileName(imageFilePath,imageFileName);
								}
								markerConfigs.add(mapMarker);
							} catch (Exception e) {
								
							}
						}
					}
				}
			}
		}
		
		// The set is stored only when at least one marker survived; a new info set starts
		// selected, while one seen before keeps its earlier state.
		if (markerConfigs.size() > 0) {
			mapConfigSetKey = new Pair<String, String>(MAP_MARKER_SET_KEY, "Info Stationen");
			boolean selected = removeKnownSetAndRetainSlectionState(mapConfigSetKey,true);
			retainMarkerConfigs(markerConfigs, mapConfigSetKey,selected);
		}
	}

	@Override
	public void handleMarkers(Vector<MarkerConfig> markerConfigs, String dynamicConfigName, Map<BeaconList, ProximityAction> map) {
		Pair<String, String> newKey = new Pair<String,String>("ext", dynamicConfigName);
		boolean selected = removeKnownSetAndRetainSlectionState(newKey,false);
		retainMarkerConfigs(markerConfigs,newKey,selected);
		// The handed lists keep their listener; the map listens through its own list with the
		// same beacons, so a station's beacon can focus the station's marker.
		for (Map.Entry<BeaconList, ProximityAction> entry : map.entrySet()) {
			BeaconList beaconList = BeaconList.create()
					.withProximity(entry.getValue().getActivator())
					.withTime(3f)
					.withListener(this, "map")
					.withBeacons(entry.getKey().getBeacons())
					.build();
			listAction.put(beaconList, entry.getValue());
			MapMarkerBeaconManager.instance().addBeaconList(beaconList);
		}
	}

	/**
	 * Replaces the set's configs, appends the key with its state to a copy of the current states
	 * and applies the whole list through markerSetsSelected, which redraws. Callers first run
	 * removeKnownSetAndRetainSlectionState so the key is not listed twice.
	 */
	private void retainMarkerConfigs(Vector<MarkerConfig> newValue, Pair<String,String> newKey, boolean selected) {
		markerConfigSets.put(newKey, newValue);
		List<Map.Entry<Pair<String,String>, Boolean>> newStates = new Vector<Map.Entry<Pair<String,String>, Boolean>>(curMarkerStates);
		newStates.add(new AbstractMap.SimpleEntry<Pair<String, String>, Boolean>(newKey,selected));
		markerSetsSelected(newStates,BeaconCMSApp.getInstance().getAppContext());
	}


	/**
	 * Finds an earlier set whose key matches on both parts ignoring case, removes it and its state
	 * entry and returns that state; otherwise returns defaultSelected. Example: an existing
	 * ("ext","Tour") marked true and a new ("EXT","tour") give true.
	 */
	private boolean removeKnownSetAndRetainSlectionState(Pair<String, String> newKey, boolean defaultSelected) {
		boolean selectedState = defaultSelected;
		Set<Pair<String, String>> oldKeys = markerConfigSets.keySet();
		Pair<String,String> oldKey = null;
		for (Pair<String, String> pair : oldKeys) {
			if (pair.second.equalsIgnoreCase(newKey.second) && pair.first.equalsIgnoreCase(newKey.first)) {
				oldKey = pair;
				break;
			}
		}
		if (oldKey != null) {
			markerConfigSets.remove(oldKey);
			
			Map.Entry<Pair<String, String>, Boolean> oldState = null;
			for (Map.Entry<Pair<String, String>, Boolean> entry : curMarkerStates) {
				Pair<String, String> key = entry.getKey();
				if (key.second.equalsIgnoreCase(oldKey.second) && key.first.equalsIgnoreCase(oldKey.first)) {
					oldState = entry;
					break;
				}
			}
			if (oldState != null) {
				selectedState = oldState.getValue();
				curMarkerStates.remove(oldState);
			}
		}
		return selectedState;
	}

	@Override
	public boolean handleOnBackPressed(MainMenuFragmentActivity activity) {
		curMarkerId = -1;
		return super.handleOnBackPressed(activity);
	}

	/**
	 * Stores the context and view that createMarkers and onDiscover use, so it must run before
	 * markers can be shown. The scale may range from 0 to 4 and starts at 0.5.
	 */
	protected void initMarkerAndTileView(final TileView tileView, Context ctxt) {
		
		
		this.ctxt = ctxt;
		_tileView = tileView;
		tileView.setScaleLimits(0, 4);
		_tileView.setScale(0.5);
		_tileView.addMarkerEventListener(this);
		getMapMarkers();
		createMarkers(_tileView,curMarkerMods);
		
		// Reattaches this module as the listener of every known beacon list.
		for (BeaconList beaconList : listAction.keySet()) {
			beaconList.setListener(this);
		}
		// Location following starts on only if touch exploration is on at the first call; later
		// calls keep whatever toggleLocation set.
		if (!checkedTalkback) {
			try {
				AccessibilityManager accessibilityManager = (AccessibilityManager) BeaconCMSApp.getInstance().getSystemService(Context.ACCESSIBILITY_SERVICE);
				if (accessibilityManager != null) {
					locationActive = accessibilityManager.isTouchExplorationEnabled();
				}
			} catch (Exception e) {

			}
			checkedTalkback = true;
		}
	}

	private boolean isMyModuleActive(MainMenuFragmentActivity mainMenu) {
		if (mainMenu == null) {
			return false;
		} else {
			return mainMenu.isModuleActive(getFactoryClassName());
		}
	}

	@Override
	public void markerSetsSelected(List<Map.Entry<Pair<String, String>, Boolean>> markerSetSelection,Context ctxt) {
		curMarkerMods.clear();
		for (Map.Entry<Pair<String, String>, Boolean> entry : markerSetSelection) {
			if (entry.getValue()) {
				curMarkerMods.add(entry.getKey());
			}
		}
		curMarkerStates.clear();
		curMarkerStates.addAll(markerSetSelection);
		createMarkers(_tileView,curMarkerMods);
		if (selectMarkerSetsDialog != null) {
			selectMarkerSetsDialog.dismiss();
		}
	}

	@Override
	public void onBeaconLost(Beacon beacon) {
		// NO OP
	}

	
	/**
	 * Let the caller of the map point to the marker matching the beaconlist and move to this marker.
	 * 
	 * @param list
	 */
	@Override
	public boolean onDiscover(BeaconList list) {
		boolean focused = false;
		if (!locationActive) {
			return false;
		}
		ProximityAction action = listAction.get(list);
		if (action != null) {
			if (action.hasDifferentMarkerId(curMarkerId)) {
				int markerId = action.getMarkerId();
				for (Marker marker : markerList) {
					if (marker.canFocusMarker(markerId)) {
						marker.showCallout(_tileView,helper);
						curMarkerId = markerId;
						focused = true;
						break;
					}
				}
				// When no drawn marker matches, for instance because its set is switched off, the
				// info set's config with that id still gives the position to centre on and the
				// text to announce.
				if (!focused) {
					if (mapConfigSetKey != null) {
						Vector<MarkerConfig> markerConfigs = markerConfigSets.get(mapConfigSetKey);
						if (markerConfigs != null && markerConfigs.size() > 0) {
							for (MarkerConfig markerConfig : markerConfigs) {
								if (markerId == markerConfig.getId()) {
									_tileView.slideToAndCenter(markerConfig.getxCord(), markerConfig.getyCord());
									String text = markerConfig.getText();
									if (text != null && text.length() > 0) {
										try {
											_tileView.announceForAccessibility("Bereich betreten: " + markerConfig.getText());
										} catch (Exception e) {
											
										}
									}
									focused = true;
									break;
								}
							}
						}
					}
				}
			}
		}
		return focused;
	}

	@Override
	public boolean outOfSight(BeaconList list) {
		return false;
	}

	@Override
	public void onDiscover(Beacon beacon) {
		// NO OP
	}

	@Override
	public void onMarkerTap(View view, int x, int y) {
		for (Marker marker : markerList) {
			if (marker.isThisMarker(view)) {
				marker.showCallout(_tileView,helper);
				break;
			}
		}
	}

	@Override
	public void register(
			ModuleReadyStateListener readyStateListener) {
		readyStateListeners.add(readyStateListener);
	}

	private void removeMarkersFromView() {
		for (Marker marker : markerList) {
			marker.removeMarkerFromView(_tileView);
		}
		markerList.clear();
	}

	@Override
	public void unRegister(
			ModuleReadyStateListener readyStateListener) {
		ArrayList<ModuleReadyStateListener> readyListListener = new ArrayList<ModuleReadyStateListener>();
		readyListListener.add(readyStateListener);
		readyStateListeners.removeAll(readyListListener);
	}

	/**
	 * Adds the map's beacon manager to the wrapper, then for each proximity action builds one list
	 * per region from the region's device ids and links it to the action.
	 */
	private void useMapManagerConf(ModuleConfig moduleConfig, BeaconConfig baseConfig) {
		BMWrapper.instance().addAdditionalManager(MapMarkerBeaconManager.instance());
		config = baseConfig;
		if (moduleConfig != null && baseConfig != null) {
			if (moduleConfig.getActions() != null) {
				List<String> actions = moduleConfig.getActions();
				for (String actionId : actions) {
					AbstractAction actionConf = baseConfig.getActionConf(actionId);
					if (actionConf.getType() == ActionType.PROXIMITY) {
						ProximityAction proxAction = (ProximityAction) actionConf;
						for (Integer regionId : proxAction.getRegionIds()) {
							RegionConfig region = baseConfig.getRegionConf(regionId);
							BeaconList.Builder listBuilder = BeaconList.create()
									.withProximity(proxAction.getActivator())
									.withTime(3f)
									.withListener(this, "map");
							for (Integer beaconId : region.getDeviceIds()) {
								listBuilder = listBuilder.withBeacon(baseConfig.getDevice(beaconId));
							}
							BeaconList beaconList = listBuilder.build();
							beaconList.setListener(this);
							listAction.put(beaconList,proxAction);
							MapMarkerBeaconManager.instance().addBeaconList(beaconList);
						}
					}
				}
				// This counts lists from earlier calls too, so ranging is updated and started
				// whenever any list exists.
				if (listAction.size() > 0 ) {
					BMWrapper.instance().updateRanging();
					MapMarkerBeaconManager.instance().doRange(true);
				}
			}
		}
	}
	public boolean hasMarkerSets() {
		return !markerConfigSets.keySet().isEmpty();
	}

	public boolean isLocationActive() {
		return locationActive;
	}

	/**
	 * Switching off also clears the focused marker and the manager's last list, so a later
	 * discovery can focus a station again; the fragment is told in both cases.
	 */
	public void toggleLocation(MapFragment mapFragment) {
		locationActive = !locationActive;
		if (!locationActive) {
			curMarkerId = -1;
			MapMarkerBeaconManager.instance().resetLastBeaconList();
		}
		mapFragment.locationSettingChanged();
	}

	@Override
	public MapMarkerConsumer getConsumer() {
		return this;
	}

	@Override
	protected final String getFactoryClassName() {
		// isMyModuleActive checks this name against the main menu's active modules.
		return "de.lanribex.beacon.basis.modul.map.MapFactory";
	}

	@Override
	public boolean isMarkerConsumer() {
		return true;
	}

	@Override
	public boolean isMarkerProviderForMap(MapMarkerConsumer consumer) {
		return false;
	}

	@Override
	public boolean isMenuSwipeAllowed() {
		return false;
	}
}
