/*
 * Lists the audio guide content a user marked as favorite. acceptConfig passes the "audioguide"
 * config section to useConf, which collects that section's proximity actions into listActions.
 * Each initListView call then keeps the actions with at least one favorite, lets
 * createListRowContent fill four parallel lists with one row per favorite, and hands those lists
 * to the adapter. A row click opens AudioGuideDisplayFragment through the video module, which also
 * handles back presses. acceptConfig therefore has to run before initListView, or the list stays
 * empty.
 */
package de.lanribex.beacon.basis.modul.audioguidelist;

import android.content.Context;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.AbstractBeaconActivity;
import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;
import de.lanribex.beacon.basis.main.action.AbstractAction;
import de.lanribex.beacon.basis.main.action.ActionType;
import de.lanribex.beacon.basis.main.action.ProximityAction;
import de.lanribex.beacon.basis.main.config.AudioguideConfig;
import de.lanribex.beacon.basis.main.config.BeaconConfig;
import de.lanribex.beacon.basis.main.config.DocumentConfig;
import de.lanribex.beacon.basis.main.config.ModuleConfig;
import de.lanribex.beacon.basis.main.config.ResourceConfig;
import de.lanribex.beacon.basis.main.config.ResourceItem;
import de.lanribex.beacon.basis.main.config.ResourceSetConfig;
import de.lanribex.beacon.basis.main.config.ResourceSetType;
import de.lanribex.beacon.basis.main.config.RessourceType;
import de.lanribex.beacon.basis.modul.AbstractModule;
import de.lanribex.beacon.basis.modul.map.MapMarkerConsumer;
import de.lanribex.beacon.basis.modul.video.AudioGuideDisplayFragment;
import de.lanribex.beacon.basis.modul.video.FavoriteAGPreferencesManager;
import de.lanribex.beacon.basis.modul.video.VideoModule;
import de.lanribex.beacon.basis.utils.Helper;

import java.util.List;
import java.util.Vector;

public class AudioGuideListModule extends AbstractModule {

	private static final String LOGTAG = "AudioGuideList";

	/**
	 * Every candidate action from the config; filled by useConf and read by initListView.
	 */
	private List<ProximityAction> listActions = new Vector<ProximityAction>();
	/**
	 * The favorite subset of listActions, rebuilt on each initListView call.
	 */
	List<ProximityAction> actions = new Vector<ProximityAction>();
	/**
	 * These four lists stay parallel: the same index in each describes one row.
	 */
	private List<Pair<String, Pair<String, String>>> titleImagePath = new Vector<Pair<String, Pair<String, String>>>();
	private List<ResourceSetConfig> listResCfgs = new Vector<ResourceSetConfig>();
	private List<String> listPActionIds = new Vector<String>();
	private List<Boolean> listIsVideo = new Vector<Boolean>();
	private VideoModule videoModule;

	public AudioGuideListModule(String icon, String title, int showInMenu, int showInStartPage) {
		super(icon, title, showInMenu, showInStartPage);
		// The video module is fetched once, by the video factory's type string, and is used for
		// back presses and for opening items.
		videoModule = (VideoModule) BeaconCMSApp.getInstance().getModule("de.lanribex.beacon.basis.modul.video.VideoFactory");
	}

	@Override
	public final boolean acceptConfig(BeaconConfig config) {
		// The config is used only when it has an "audioguide" section; the method returns false in
		// both cases.
		if (config.hasConfigForModule("audioguide")) {
			useConf(config.getModuleConfig("audioguide"), config);
		}
		return false;
	}

	/**
	 * Wird in initListView aufgerufen bevor Adapter instanziert wird, da hier schon gewisse Variablen gebraucht werden.
	 */
	private void createListRowContent(Helper helper) {
		BeaconConfig beaconConfig = BeaconCMSApp.getInstance().getCurrentConfig();
		int curLangId = BeaconCMSApp.getInstance().getCurLangId();
		List<Integer> listResSetIds = new Vector<Integer>();
		// Wenn keine DocIds enthält, ist es action, die Fav in PS sein kann
		for (ProximityAction a : actions) {
			String bitmapPath = null;
			String bitmapFile = null;
			boolean isVideo = false;

			List<Integer> listResIds = a.getResourceIds();
			// Actions without documents form one row backed by an ad hoc set with id -1 of their
			// direct resources, the same test and id initListView uses for such favorites.
			if (a.getDocumentIds().size() == 0) {
				ResourceSetConfig resSet = new ResourceSetConfig(-1, ResourceSetType.AG_MEDIA, listResIds);

				ResourceItem textItem = null;
				if (beaconConfig != null) {
					for (Integer res : resSet.getResources()) {
						ResourceConfig resConfig = beaconConfig.getResource(res);
						// The title comes from the item at the current language id, and any
						// exception falls back to item 0. Example: language id 2 with two items
						// throws IndexOutOfBoundsException, so item 0 is used.
						if (resConfig.getResType() == RessourceType.TEXT) {
							try {
								textItem = resConfig.getItems().get(curLangId);
							} catch (Exception e) {
								textItem = resConfig.getItems().get(0);
							}
						} else if (resConfig.getResType() == RessourceType.IMAGE) {
							// With more than one image item, the image is chosen by language (the first
							// one where the language has none); a single item is marked internal and
							// used for every language.
							if (resConfig.getItems().size() > 1) {
								// Example: with three items and language id 2 the third item is
								// used; with two items and language id 2 the first one is used.
								bitmapFile = resConfig.getItems().get(curLangId < resConfig.getItems().size() ? curLangId : 0).getTextOrFile();
							} else {
								resConfig.getItems().get(0).setInternalFile(true);
								bitmapFile = resConfig.getItems().get(0).getTextOrFile();
							}
							bitmapPath = helper.getDefaultPathInternal() + "current/";
						} else if (resConfig.getResType() == RessourceType.VIDEO) {
							isVideo = true;
						} else if (resConfig.getResType() == RessourceType.AUDIO) {
							isVideo = false;
						}
					}
				}
				// Without a TEXT resource or a config the row has no title, as in the document
				// branch.
				titleImagePath.add(new Pair<String, Pair<String, String>>(textItem != null ? textItem.getTitle() : null, new Pair<String, String>(bitmapPath, bitmapFile)));
				listResCfgs.add(resSet);
				listIsVideo.add(isVideo);
				listPActionIds.add(a.getId());
			} else {

				// Only the first document id is looked at, as in the filter in initListView.
				DocumentConfig dc = beaconConfig.getDocumentConf(a.getDocumentIds().get(0));

				// Each favorite resource set of the document becomes its own row, so one action
				// can give several rows that share the same action id.
				for (Integer resSetId : dc.getResourceSets()) {
					String textTitle = null;
					bitmapPath = null;
					bitmapFile = null;
					isVideo = false;

					// Check, ob resourceSet gespeichert ist, wenn ausgewaehlt
					if (a.isFavorite(BeaconCMSApp.getInstance().getApplicationContext(), resSetId)) {
						ResourceSetConfig resSet = beaconConfig.getResourceSet(resSetId);

						// A set of another type still gets a row, with no title, no image and the
						// audio icon.
						if (resSet.isType(ResourceSetType.AG_MEDIA)) {
							for (Integer res : resSet.getResources()) {
								ResourceConfig resConfig = beaconConfig.getResource(res);

								if (resConfig.getResType() == RessourceType.TEXT) {
									// Unlike the document-less branch, the title always comes from
									// item 0, whatever the current language.
									textTitle = resConfig.getItems().get(0).getTitle();
								} else if (resConfig.getResType() == RessourceType.IMAGE) {
									if (resConfig.getItems().size() > 1) {
										bitmapFile = resConfig.getItems().get(curLangId < resConfig.getItems().size() ? curLangId : 0).getTextOrFile();
									} else {
										resConfig.getItems().get(0).setInternalFile(true);
										bitmapFile = resConfig.getItems().get(0).getTextOrFile();
									}
									bitmapPath = helper.getDefaultPathInternal() + "current/";
								} else if (resConfig.getResType() == RessourceType.VIDEO) {
									isVideo = true;
								} else if (resConfig.getResType() == RessourceType.AUDIO) {
									isVideo = false;
								}
							}
						}
						titleImagePath.add(new Pair<String, Pair<String, String>>(textTitle, new Pair<String, String>(bitmapPath, bitmapFile)));
						listResCfgs.add(resSet);
						listIsVideo.add(isVideo);
						listPActionIds.add(a.getId());
					}
				}

			}
		}
	}

	@Override
	public final Class<? extends Fragment> getFragment() {
		return AudioGuideListFragment.class;
	}

	@Override
	protected final int getLayout() {
		return R.layout.fragment_ag_list_exponate;
	}

	private MainMenuFragmentActivity getMainFragment() {
		// Returns the current activity only when it is a MainMenuFragmentActivity; otherwise it
		// returns null.
		AbstractBeaconActivity beaconActivity = BeaconCMSApp.getInstance().getCurrentActivity();
		if (beaconActivity != null) {
			if (MainMenuFragmentActivity.class.isAssignableFrom(beaconActivity.getClass())) {
				MainMenuFragmentActivity mainMenu = (MainMenuFragmentActivity) beaconActivity;
				if (mainMenu != null) {
					return mainMenu;
				}
			}
		}
		return null;
	}

	@Override
	public boolean handleOnBackPressed(MainMenuFragmentActivity mainAct) {
		// The video module decides all back press handling while this module is shown.
		return videoModule.handleOnBackPressed(mainAct);
	}

	public void initListView(ListView list, Context context, final Fragment curFrag) {

		BeaconConfig beaconConfig = BeaconCMSApp.getInstance().getCurrentConfig();

		// Initialization
		titleImagePath.clear();
		// The lists are cleared in place rather than replaced, because an adapter that already
		// exists holds these same list objects.
		actions.clear();
		listPActionIds.clear();
		listIsVideo.clear();
		listResCfgs.clear();

		// Collects the favorite proximity actions
		for (ProximityAction a : listActions) {
			if (a.getDocumentIds().size() > 0) {
				DocumentConfig dc = beaconConfig.getDocumentConf(a.getDocumentIds().get(0));

				if (dc != null) {
					for (Integer resSetId : dc.getResourceSets()) {
						// Check, ob resourceSet gespeichert ist, wenn ausgewaehlt
						if (a.isFavorite(context, resSetId)) {
							actions.add(a);
							// An action is added only once, even if several of its sets are
							// favorites; the rows for each set are made in createListRowContent.
							break;
						}
					}
				}
			} else {
				// Check ob allg action gespeichert wurde - resourceSet id = -1
				if (a.isFavorite(context, -1)) {
					actions.add(a);
				}
			}
		}

		// Must run before the adapter is built, because the adapter reads the lists this call
		// fills.
		createListRowContent(Helper.getInstance(context));

		final AudioGuideListAdapter adapter = new AudioGuideListAdapter(context, titleImagePath, listResCfgs, listPActionIds, listIsVideo, Helper.getInstance(context));
		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < listActions.size()) {
					Log.e(LOGTAG, listActions.get(position).toString());
				}
				// The position indexes the adapter's rows, so this pair matches the row that was
				// tapped.
				Pair<String, ResourceSetConfig> p = adapter.getItem(position);
				AudioGuideDisplayFragment agdf = new AudioGuideDisplayFragment(p.second, videoModule, false, true, false, p.first);
				videoModule.pushFragment(curFrag);
				try {
					// If no main menu activity is current, getMainFragment returns null; that
					// exception, like any failure of the transaction, is swallowed, and nothing
					// opens.
					getMainFragment().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, agdf).commit();
				} catch (Exception e) {
				}
			}

		});
	}

	protected void resetFavorites(Context context) {
		// Clears every stored favorite, not only the ones this list shows.
		FavoriteAGPreferencesManager.getInstance(context).resetFavorites();
	}

	private void useConf(ModuleConfig moduleConf, BeaconConfig beaconConfig) {
		listActions.clear();
		listPActionIds.clear();
		listResCfgs.clear();
		// The module's actions, or in multi-guide mode those of every guide. With none, listActions
		// stays empty and the screen shows no rows.
		List<String> ids = new Vector<String>();
		if (moduleConf.getActions() != null) {
			ids.addAll(moduleConf.getActions());
		}
		if (moduleConf.getAudioguideConfigs() != null) {
			for (AudioguideConfig guide : moduleConf.getAudioguideConfigs()) {
				if (guide.getActions() != null) {
					ids.addAll(guide.getActions());
				}
			}
		}
		if (ids.size() != 0) {
			for (String id : ids) {
				AbstractAction action = beaconConfig.getActionConf(id);
				// Only PROXIMITY actions whose module is "audioguide", compared without regard to
				// case, are kept.
				if (action.getType() == ActionType.PROXIMITY) {
					if (action.getModule().equalsIgnoreCase("audioguide")) {
						// An action that several guides list is added only once.
						if (!listActions.contains(action)) {
							listActions.add((ProximityAction) action);
						}
					}
				}
			}
		}
	}

	@Override
	public MapMarkerConsumer getConsumer() {
		// This module neither supplies nor consumes map markers.
		return null;
	}

	@Override
	protected final String getFactoryClassName() {
		return AudioGuideListFactory.getModuleType();
	}

	@Override
	public boolean isMarkerProviderForMap(MapMarkerConsumer consumer) {
		return false;
	}

	@Override
	public boolean isMarkerConsumer() {
		return false;
	}

}
