/*
 * Fetches the CMS configuration through ConfigDownloaderAsync into JSON files under the internal
 * default path, parses it into a BeaconConfig and has a ResourceDownloader fetch its media before
 * the config is handed to the listener. Three flows share the same state. checkForUpdate compares
 * a throwaway check.json with the stored config. loadAndSaveConfig stages new.json and media under
 * new/ and swaps them in over config.json and current/ only when downloadsDone runs, while
 * switchDefLang fills in media for another language directly in current/. The busy flag keeps
 * these flows from overlapping, and pending holds the config that downloadsDone adopts;
 * useListener must be called first, since results are reported to that listener.
 */
package de.lanribex.beacon.basis.main.config;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.main.action.AbstractAction;
import de.lanribex.beacon.basis.main.action.PlaceAction;
import de.lanribex.beacon.basis.main.action.PlaceActionActivator;
import de.lanribex.beacon.basis.main.action.ProximityAction;
import de.lanribex.beacon.basis.main.action.ProximityActionActivator;
import de.lanribex.beacon.basis.main.level.Level;
import de.lanribex.beacon.basis.main.level.LevelUuid;
import de.lanribex.beacon.basis.utils.Helper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/**
 * Laedt die Konfiguration (JSON) vom CMS, speichert sie unter files/config/ und ihre Medien unter
 * files/current/, und reicht sie an den Listener weiter. Alle Listener-Aufrufe kommen auf dem
 * UI-Thread.
 */
public class ConfigHandler {

	private static final String TAG = ConfigHandler.class.getSimpleName();
	// In a subfolder, because the Termine image sync deletes unknown files in the root folder.
	private static final String CONFIG_FILE = "config/config.json";
	/**
	 * Staging copy of the next configuration; it replaces CONFIG_FILE only after all of its media
	 * have loaded.
	 */
	private static final String NEW_FILE = "config/new.json";
	/**
	 * Downloaded only for the comparison in checkForUpdate and deleted right after parsing.
	 */
	private static final String CHECK_FILE = "config/check.json";
	/**
	 * Media folders under the internal root: current/ holds the media of the active config, and
	 * new/ collects those of a config being installed until downloadsDone renames it to current/.
	 */
	private static final String CURRENT = "current";
	private static final String NEW = "new";
	/**
	 * One fixed id, so each progress update replaces the previous notification and downloadsDone
	 * can cancel it.
	 */
	private static final int NOTIFICATION_ID = 4711;

	private static ConfigHandler instance;
	private final Context context;
	private ConfigStateChangeListener listener;
	/**
	 * Chooses the "staging" or "live" argument of each config download; it is read on every
	 * download, so a change applies to the next one.
	 */
	private boolean staging;
	/**
	 * Language whose media are fetched; it stays null until switchDefLang runs, and
	 * startResourceDownload then falls back to BeaconCMSApp.getDefaultLang().
	 */
	private String lang;
	// stored config, parsed once
	private BeaconConfig config;
	// config whose files are being fetched by the ResourceDownloader, null if none
	private BeaconConfig pending;
	/**
	 * True when pending came from loadAndSaveConfig and its files must be swapped in; false for a
	 * language switch, whose files land in current/ directly.
	 */
	private boolean pendingIsNew;
	/**
	 * Set while a config or resource download runs; new requests then return, or report no update,
	 * instead of starting a second flow.
	 */
	private boolean busy;

	private ConfigHandler(Context context) {
		this.context = context;
	}

	public static synchronized ConfigHandler getInstance(Context context) {
		if (instance == null) {
			// Keeps the application context, so the singleton does not hold on to the caller's
			// activity; later calls ignore their context argument.
			instance = new ConfigHandler(context.getApplicationContext());
		}
		return instance;
	}

	public void useListener(ConfigStateChangeListener listener) {
		this.listener = listener;
	}

	public void setStaging(boolean staging) {
		this.staging = staging;
	}

	/**
	 * Prueft ob eine gespeicherte, lesbare Konfiguration vorhanden ist.
	 */
	public boolean hasConfig() {
		// Parsed lazily; a missing or unreadable file leaves config null, so the next call tries
		// the file again.
		if (config == null) {
			config = readConfig(CONFIG_FILE);
		}
		return config != null;
	}

	/**
	 * Setzt die Sprache und reicht die gespeicherte Konfiguration weiter, nachdem fehlende Dateien
	 * dieser Sprache geladen wurden.
	 */
	public void switchDefLang(String langTitle) {
		// The language is stored even when the method returns early, so the next resource download
		// uses it.
		lang = langTitle;
		if (busy || !hasConfig()) {
			return;
		}
		// If the media for this language are already present, the stored config is reported at
		// once; otherwise downloadsDone reports it after the missing files arrive in current/.
		if (config.checkLocalFiles(0, new String[] {CURRENT}, context, lang)) {
			listener.configIsReady(config);
		} else {
			startResourceDownload(config, false, CURRENT);
		}
	}

	/**
	 * Laedt die Konfiguration zum Vergleich und meldet, ob sie neuer ist als die gespeicherte.
	 */
	public void checkForUpdate() {
		if (busy) {
			// A running download answers with no update, so the caller is not left waiting.
			listener.noUpdateAvailable();
			return;
		}
		download(CHECK_FILE, new ConfigDownloadDoneListener() {
			@Override
			public void configDownloadDone() {
				BeaconConfig checked = readConfig(CHECK_FILE);
				// The check copy is removed at once, so it never lingers next to the stored
				// config.
				file(CHECK_FILE).delete();
				if (checked != null && checked.isUpdateFor(config)) {
					listener.updatedConfigAvailable();
				} else {
					listener.noUpdateAvailable();
				}
			}
		});
	}

	/**
	 * Laedt Konfiguration und Medien; erst wenn alles da ist, wird sie gespeichert und
	 * weitergereicht.
	 */
	public void loadAndSaveConfig() {
		if (busy) {
			return;
		}
		// Set before the asynchronous download, so a second call in the meantime is ignored; each
		// failure path has to clear it again.
		busy = true;
		download(NEW_FILE, new ConfigDownloadDoneListener() {
			@Override
			public void configDownloadDone() {
				BeaconConfig loaded = readConfig(NEW_FILE);
				if (loaded == null) {
					// download removed any old new.json first, so a failed download leaves no file
					// and also ends here.
					busy = false;
					listener.updateFailed();
					return;
				}
				// files already in current/ are copied, the rest is downloaded
				startResourceDownload(loaded, true, NEW);
			}
		});
	}

	/**
	 * Loescht gespeicherte Konfiguration und Medien.
	 */
	public void deleteAllConfigData() {
		String root = Helper.getInstance(context).getDefaultPathInternal();
		delete(new File(root, "config"));
		delete(new File(root, CURRENT));
		delete(new File(root, NEW));
		// Clearing pending makes a download still in flight end in downloadsDone without swapping
		// files or notifying the listener.
		config = null;
		pending = null;
	}

	/**
	 * Fortschritt des ResourceDownloaders (aus dessen Hintergrund-Thread).
	 */
	public void updateNotification(long doneBytes, long totalBytes) {
		// Computed in long arithmetic before the cast, so large byte counts do not overflow; for
		// example 1500 of 6000 bytes gives 150000 / 6000 = 25 percent, and a total of 0 shows 0.
		int percent = totalBytes > 0 ? (int) (doneBytes * 100 / totalBytes) : 0;
		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText("Daten werden geladen")
				.setProgress(100, percent, false)
				.setOngoing(true);
		notificationManager().notify(NOTIFICATION_ID, builder.build());
	}

	/**
	 * Der ResourceDownloader ist fertig (UI-Thread).
	 */
	public void downloadsDone() {
		notificationManager().cancel(NOTIFICATION_ID);
		// Cleared before the pending check, so a flow cancelled by deleteAllConfigData still frees
		// the handler.
		busy = false;
		if (pending == null) {
			// deleted meanwhile
			return;
		}
		if (pendingIsNew) {
			String root = Helper.getInstance(context).getDefaultPathInternal();
			// Old current/ and config.json are deleted before new/ and new.json take their names,
			// so the renamed files become the stored media and config.
			delete(new File(root, CURRENT));
			new File(root, NEW).renameTo(new File(root, CURRENT));
			file(CONFIG_FILE).delete();
			file(NEW_FILE).renameTo(file(CONFIG_FILE));
		}
		// The already parsed pending config is adopted instead of rereading config.json.
		config = pending;
		pending = null;
		// configIsReady comes before configWasUpdated, which only follows an installed update.
		listener.configIsReady(config);
		if (pendingIsNew) {
			listener.configWasUpdated();
		}
	}

	private void startResourceDownload(BeaconConfig cfg, boolean isNew, String dlFolder) {
		busy = true;
		pending = cfg;
		pendingIsNew = isNew;
		String language = lang != null ? lang : BeaconCMSApp.getDefaultLang();
		// dlFolder is the target and CURRENT the folder existing files are taken from; a language
		// switch passes CURRENT for both. The downloader reports back through updateNotification
		// and downloadsDone.
		new ResourceDownloader(context, cfg.getResources(), language, this, dlFolder, CURRENT).execute();
	}

	private void download(String fileName, ConfigDownloadDoneListener done) {
		// ConfigDownloaderAsync leaves an old file in place when the download fails
		file(fileName).delete();
		// The arguments are the config URL from resources, an empty second value and the
		// environment name chosen by staging.
		new ConfigDownloaderAsync(Helper.getInstance(context), fileName, done).execute(
				context.getString(R.string.beacon_config_url), "", staging ? "staging" : "live");
	}

	private File file(String fileName) {
		return new File(Helper.getInstance(context).getDefaultPathInternal(), fileName);
	}

	private NotificationManager notificationManager() {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static void delete(File f) {
		// listFiles returns null for a plain file or a missing path, so those fall straight
		// through to delete; directories are emptied first because File.delete cannot remove a
		// non-empty directory.
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		f.delete();
	}

	/**
	 * Liest und parst die Datei; null, wenn sie fehlt oder nicht lesbar ist.
	 */
	private BeaconConfig readConfig(String fileName) {
		File f = file(fileName);
		if (!f.isFile()) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(f);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			// read returns -1 at end of stream, which ends the loop.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			return parse(out.toString("UTF-8"));
		} catch (IOException | JSONException | RuntimeException e) {
			Log.e(TAG, "Config not readable: " + fileName, e);
			return null;
		}
	}

	/**
	 * Baut die {@link BeaconConfig} aus dem JSON des CMS. Die Items einer Resource stehen in der
	 * Reihenfolge von "languages" (Listenindex = Sprach-ID), ein Modul ohne "actions" hat null als
	 * Actions, ein fehlender "marker" ist -1.
	 */
	static BeaconConfig parse(String json) throws JSONException {
		JSONObject root = new JSONObject(json);
		// Required keys read with get methods throw JSONException when missing or mistyped, which
		// fails the whole parse; opt reads fall back to 0, false, an empty string or the given
		// default.
		BeaconConfig cfg = new BeaconConfig(root.getString("modDate"));
		final List<String> languages = strings(root, "languages");
		if (languages != null) {
			cfg.addLanguages(languages);
		}

		// Keyed by id; a duplicate id replaces the earlier entry.
		Map<Integer, DeviceConfig> devices = new HashMap<>();
		JSONArray a = array(root, "devices");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			devices.put(o.getInt("id"), new DeviceConfig(o.getInt("id"), o.getString("uuid"), o.getInt("major"), o.getInt("minor")));
		}
		cfg.addDevices(devices);

		Map<Integer, RegionConfig> regions = new HashMap<>();
		a = array(root, "regions");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			RegionConfig region = new RegionConfig(o.getInt("id"));
			// ints gives an empty list for a missing key, so a region without devices gets none.
			for (Integer device : ints(o, "devices")) {
				region.addDeviceID(device);
			}
			regions.put(o.getInt("id"), region);
		}
		cfg.addRegions(regions);

		Map<Integer, MarkerConfig> markers = new HashMap<>();
		a = array(root, "markers");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			markers.put(o.getInt("id"), new MarkerConfig(o.getInt("resourceSet"), o.getInt("id"), o.getInt("x"), o.getInt("y"), o.optBoolean("info")));
		}
		cfg.addMarkers(markers);

		Map<Integer, ResourceConfig> resources = new HashMap<>();
		a = array(root, "resources");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			// Locale.ROOT keeps the upper-casing independent of the device locale, e.g. "image"
			// becomes "IMAGE" even under a Turkish locale, where "i" would otherwise map to a
			// dotted capital.
			ResourceConfig res = new ResourceConfig(o.getInt("id"), RessourceType.valueOf(o.getString("type").toUpperCase(Locale.ROOT)));
			List<ResourceItem> items = new Vector<>();
			JSONArray ia = array(o, "items");
			for (int j = 0; j < ia.length(); j++) {
				JSONObject io = ia.getJSONObject(j);
				ResourceItem item = new ResourceItem(io.getString("lang"));
				item.setItemType(ResourceItemType.fromString(io.getString("type")));
				// isNull is true for a missing key and for JSON null, so both give a null title.
				item.setTitle(io.isNull("title") ? null : io.getString("title"));
				item.setTextOrFile(io.getString("value"));
				item.setSize(io.optInt("size"));
				item.setModDate(io.isNull("modDate") ? null : io.getString("modDate"));
				items.add(item);
			}
			if (languages != null) {
				// the modules take getItems().get(language id); unknown languages go last
				Collections.sort(items, new Comparator<ResourceItem>() {
					@Override
					public int compare(ResourceItem i1, ResourceItem i2) {
						// Integer.compare avoids the overflow a subtraction would hit with
						// MAX_VALUE. With languages ["de", "en"], items "en", "fr", "de" sort to
						// "de", "en", "fr", and because Collections.sort is stable, several
						// unknown languages keep their JSON order.
						return Integer.compare(langIndex(languages, i1), langIndex(languages, i2));
					}
				});
			}
			for (ResourceItem item : items) {
				res.addItem(item);
			}
			resources.put(o.getInt("id"), res);
		}
		cfg.addRes(resources);

		Map<Integer, ResourceSetConfig> sets = new HashMap<>();
		a = array(root, "resourceSets");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			sets.put(o.getInt("id"), new ResourceSetConfig(o.getInt("id"), o.getString("type"), ints(o, "resources")));
		}
		cfg.addResourceSets(sets);

		Map<Integer, DocumentConfig> documents = new HashMap<>();
		a = array(root, "documents");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			documents.put(o.getInt("id"), new DocumentConfig(o.getInt("id"), o.optString("type"), ints(o, "resourceSets")));
		}
		cfg.addDocuments(documents);

		Map<String, AbstractAction> actions = new HashMap<>();
		a = array(root, "actions");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			AbstractAction action;
			// Only "place", in any letter case, builds a PlaceAction; every other type becomes a
			// ProximityAction.
			if ("place".equalsIgnoreCase(o.getString("type"))) {
				PlaceAction place = new PlaceAction(o.optInt("hold"), o.optInt("delay"), o.optBoolean("push"), o.optBoolean("popup"),
						PlaceActionActivator.fromString(o.optString("activator")), ints(o, "regions"), ints(o, "documents"));
				List<MessageConfig> messages = new Vector<>();
				JSONArray ma = array(o, "messages");
				for (int j = 0; j < ma.length(); j++) {
					JSONObject mo = ma.getJSONObject(j);
					messages.add(new MessageConfig(mo.optString("text"), mo.getString("lang"), mo.optString("title")));
				}
				place.addMessages(messages);
				action = place;
			} else {
				action = new ProximityAction(ProximityActionActivator.fromString(o.optString("activator")), o.optInt("margin"),
						ints(o, "regions"), ints(o, "documents"), o.optInt("marker", -1));
			}
			action.setId(o.getString("id"));
			action.setModule(o.optString("module"));
			action.setResources(ints(o, "resources"));
			action.setFrom(o.isNull("from") ? null : o.getString("from"));
			action.setTo(o.isNull("to") ? null : o.getString("to"));
			action.setAutoCloseAfterSeconds(o.optInt("autoClose"));
			// Actions are keyed by their string id, so a repeated id keeps only the last action.
			actions.put(action.getId(), action);
		}
		cfg.addActions(actions);

		Map<Integer, ModuleConfig> modules = new HashMap<>();
		a = array(root, "modules");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			List<Level> levels = null;
			// has tells a missing list (null) apart from an empty one, unlike ints.
			if (o.has("levels")) {
				levels = new Vector<>();
				JSONArray la = o.getJSONArray("levels");
				for (int j = 0; j < la.length(); j++) {
					JSONObject lo = la.getJSONObject(j);
					JSONObject u = lo.optJSONObject("uuid");
					// A level without a uuid object gets a null LevelUuid.
					LevelUuid uuid = u == null ? null : new LevelUuid(u.optInt("id"), u.optString("uuid"), u.optInt("major"), u.optInt("minor"));
					levels.add(new Level(lo.optInt("level"), uuid));
				}
			}
			List<ChallengeConfig> challenges = null;
			if (o.has("challenges")) {
				challenges = new Vector<>();
				JSONArray ca = o.getJSONArray("challenges");
				for (int j = 0; j < ca.length(); j++) {
					JSONObject co = ca.getJSONObject(j);
					challenges.add(new ChallengeConfig(co.getInt("id"), co.optString("name"), strings(co, "actions"), optInteger(co, "resourceSet")));
				}
			}
			List<AudioguideConfig> audioguides = null;
			if (o.has("audioguides")) {
				audioguides = new Vector<>();
				JSONArray ga = o.getJSONArray("audioguides");
				for (int j = 0; j < ga.length(); j++) {
					JSONObject go = ga.getJSONObject(j);
					audioguides.add(new AudioguideConfig(go.getInt("id"), go.optString("name"), strings(go, "actions"), optInteger(go, "resourceSet"), go.optInt("numItems")));
				}
			}
			modules.put(o.getInt("id"), new ModuleConfig(o.getInt("id"), o.getString("type"), strings(o, "actions"), levels, challenges, audioguides));
		}
		cfg.addModules(modules);
		return cfg;
	}

	private static int langIndex(List<String> languages, ResourceItem item) {
		int index = languages.indexOf(item.getLanguage());
		// Unknown or missing languages sort after every listed one.
		return index < 0 ? Integer.MAX_VALUE : index;
	}

	/**
	 * Leeres Array, wenn der Schluessel fehlt.
	 */
	private static JSONArray array(JSONObject o, String key) {
		JSONArray a = o.optJSONArray(key);
		return a == null ? new JSONArray() : a;
	}

	/**
	 * Leere Liste, wenn der Schluessel fehlt (die Module rufen size() auf).
	 */
	private static List<Integer> ints(JSONObject o, String key) throws JSONException {
		List<Integer> list = new Vector<>();
		JSONArray a = array(o, key);
		for (int i = 0; i < a.length(); i++) {
			list.add(a.getInt(i));
		}
		return list;
	}

	/**
	 * null, wenn der Schluessel fehlt.
	 */
	private static List<String> strings(JSONObject o, String key) throws JSONException {
		// Unlike ints, a missing key gives null, so parse can tell an absent "languages" list from
		// an empty one.
		JSONArray a = o.optJSONArray(key);
		if (a == null) {
			return null;
		}
		List<String> list = new Vector<>();
		for (int i = 0; i < a.length(); i++) {
			list.add(a.getString(i));
		}
		return list;
	}

	private static Integer optInteger(JSONObject o, String key) throws JSONException {
		// isNull covers both a missing key and JSON null; any other non-numeric value makes getInt
		// throw.
		return o.isNull(key) ? null : o.getInt(key);
	}
}
