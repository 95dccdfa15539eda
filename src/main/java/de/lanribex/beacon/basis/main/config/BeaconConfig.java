package de.lanribex.beacon.basis.main.config;

import android.content.Context;
import android.util.Log;

import de.lanribex.beacon.basis.main.action.AbstractAction;
import de.lanribex.beacon.basis.utils.Helper;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Stellt die Gesamt-Konfiguration dar.
 */
public final class BeaconConfig {

	private static BeaconConfig instance;
	private final List<String> languages;
	private final Map<Integer, DeviceConfig> devices;
	private final Map<Integer, RegionConfig> regions;
	private final Map<Integer, MarkerConfig> mapMarkers;
	private final Map<String, AbstractAction> actions;
	private final Map<Integer, ResourceConfig> resources;
	private final Map<Integer, ModuleConfig> modules;
	private Map<Integer, ResourceSetConfig> resourcesSets;
	private Map<Integer, DocumentConfig> documents;
	private final String modDate;

	private String folderPath;

	/**
	 * modDate is kept as the raw string and is only parsed in isUpdateFor. An unparsable value is
	 * not rejected here.
	 */
	public BeaconConfig(String modDate) {
        languages = new Vector<>();
		devices = new HashMap<>();
		regions = new HashMap<>();
        mapMarkers = new HashMap<>();
        actions = new HashMap<>();
        resources = new HashMap<>();
        modules = new HashMap<>();
		resourcesSets = new HashMap<>();
		documents = new HashMap<>();
		this.modDate = modDate;
	}

    /**
     * putAll replaces an existing entry with the same key, so the add methods merge and later
     * values win.
     */
    public void addActions(Map<String, AbstractAction> actions) {
		this.actions.putAll(actions);
	}

    public void addDevices(Map<Integer, DeviceConfig> devices) {
		this.devices.putAll(devices);
	}

    public void addDocuments(Map<Integer, DocumentConfig> documents) {
        this.documents.putAll(documents);
	}

	/**
	 * Languages are appended, so duplicates are kept.
	 */
	public void addLanguages(List<String> languages) {
		this.languages.addAll(languages);
	}

	public void addMarkers(Map<Integer, MarkerConfig> mapMarkers) {
        this.mapMarkers.putAll(mapMarkers);
	}

	public void addModules(Map<Integer, ModuleConfig> modules) {
        this.modules.putAll(modules);
	}

	public void addRegions(Map<Integer, RegionConfig> regions) {
		this.regions.putAll(regions);
	}

    public void addRes(Map<Integer, ResourceConfig> res) {
		this.resources.putAll(res);
	}

    public void addResourceSets(Map<Integer, ResourceSetConfig> resourcesSets) {
		this.resourcesSets.putAll(resourcesSets);
	}

	/**
	 * testet ob die Angebotenen Resourcen verfuegbar sind
	 * 
	 * @param folder
	 *            : Index des Ordners in <code>folders</code>
	 * @param folders
	 *            : folders
	 * @param context
	 *            : context fuer den zugriff von der helper
	 * @param lang
	 *            : Sprache
	 * @return ob alles vohanden ist
	 */
	public boolean checkLocalFiles(int folder, String[] folders, Context context, String lang) {
		// Works on the live map returned by getResources, not on a copy.
		Map<Integer, ResourceConfig> resources = getResources();
		// Check each Resource
        List<ResourceItem> actualResources = new Vector<ResourceItem>();
        Set<Integer> keys = resources.keySet();
		// Stays true only if every needed file exists. The loop keeps going after a miss, so every
		// present file still gets marked internal.
		boolean allPresent = true;
		Helper helper = Helper.getInstance(context);
		for (Integer key : keys) {
			ResourceConfig resourceConfig = resources.get(key);
			// "de" is the fallback language. Resources with a downloadable file in neither
			// language are skipped and do not affect the result.
			ResourceItem needed = resourceConfig.getLocalizedResItem(lang, "de");
			if (needed == null) {
				continue;
			}
			actualResources.add(needed);
			Log.i("Config", "NEED: " + needed.toString());
			// folder must be a valid index into folders, else ArrayIndexOutOfBoundsException. The
			// path is default internal path / folders[folder] / local file name.
			File localFile = new File(helper.getDefaultPathInternal(), folders[folder] + File.separator + needed.buildLocalFileName());
			// A directory with that name counts as missing.
			if (!localFile.exists() || !localFile.isFile()) {
                allPresent = false;
            } else {
                // The mark stays on the shared item even when the method returns false.
                needed.setInternalFile(true);
            }
		}
		return allPresent;
	}

	/**
	 * Gibt die {@link ModuleConfig} zurueck, die dem gegebenen Typen entspricht.
	 *
	 * @param type
	 *            Typ der Config, nach der gesucht wird
	 * @return Configeintrag oder null, wenn keiner gefunden
	 */
	private ModuleConfig findModuleWithType(String type) {
		// Returns the first match in HashMap order. If several modules share a type, which one is
		// returned is not defined.
		for(ModuleConfig module: modules.values()){
			if (module.isType(type)){
				return module;
			}
		}
		return null;
	}

	/**
	 * Liefert die Action fuer die gegebene ID.
	 * 
	 * @param action
	 *            ID
	 * @return AbstractAction oder null
	 */
	public AbstractAction getActionConf(String action) {
		return actions.get(action);
	}

	/**
	 * Liefert eine device zurueck.
	 * 
	 * @param device
	 *            ID der device
	 * @return DeviceConfig zu id oder null falls keine zum Parameter passt
	 */
	public DeviceConfig getDevice(Integer device) {
		return devices.get(device);
	}

	/**
	 * liefert eine DokumentConfig zu der angegebenen ID zurück
	 * @param dokument ID
	 * @return DokumentConfig oder null
	 */
	public DocumentConfig getDocumentConf(Integer dokument){
		return documents.get(dokument);
	}


	/**
	 * gibt ein Unterverzeichnis zurück
	 * @return Unterverzeichnis
	 */
    public String getFolderPath() {
		return folderPath;
    }

    /**
     * Liefert einen MapMarker
     * 
     * @param mMarkerId
     *            ID des Mapmarkers, nach dem gesucht wird
     * @return Den Map Marker
     */
    public MarkerConfig getMapMarker(Integer mMarkerId) {
        return mapMarkers.get(mMarkerId);
    }

	/**
	 * Liefert eine ModuleConfig zurueck.
	 *
	 * @return ModuleConfig
	 */
	public ModuleConfig getModuleConfig(String type) {
		// The result is the same as calling findModuleWithType directly, at the cost of a second
		// search.
		if (hasConfigForModule(type)) {
			return findModuleWithType(type);
		}
		return null;
	}

	/**
	 * Liefert eine RegionConfig zurueck.
	 * 
	 * @param regionId
	 *            ID der region, nach der gesucht wird
	 * @return Regionconfig mit dem angegebenen <code>regionId</code> oder null
	 */
	public RegionConfig getRegionConf(Integer regionId) {
		return regions.get(regionId);
	}

    /**
     * Returns the live map, so changes by the caller alter this config.
     */
    public Map<Integer, RegionConfig> getRegionConfigs() {
        return regions;
    }

    /**
	 * Liefert eine ResourceConfig zurueck. <br>
	 * 
	 * @param resId
	 *            ID der gesuchten Resource
	 * @return ResourceConfig mit den Id. Oder null falls dieser nicht existiert
	 */
	public ResourceConfig getResource(Integer resId) {
		return resources.get(resId);
	}

	/**
	 * Liefert eine Map aller {@link ResourceConfig}
	 * 
	 * @return Map aller {@link ResourceConfig}
	 */
    public Map<Integer, ResourceConfig> getResources() {
        // Returns the live map, so changes by the caller alter this config.
        return resources;
    }

	/**
	 * Liefert eine {@link ResourceSetConfig} zurück
	 * @return ResourceSetConfig oder null
	 */
	public ResourceSetConfig getResourceSet(Integer setId) {
		return resourcesSets.get(setId);
	}

	/**
	 * Prueft ob es eine Config fuer das angegebene Modul gibt.
	 * 
	 * @param type
	 *            Typ des Moduls, fuer das die Config zutrifft
	 * @return true, wenn es eine Config gibt
	 */
	public boolean hasConfigForModule(String type) {
		return findModuleWithType(type) != null;
	};

	/**
	 * Testet ob diese Konfiguration neuer ist als die angegebene.
	 * 
	 * @param oldConfig
	 *            Konfiguration, mit der verglichen wird
	 * @return ob update verfuegbar ist
	 */
	public boolean isUpdateFor(BeaconConfig oldConfig) {
		// Returns true only when this config is strictly newer.
		Date newDate;
		// Expects a numeric zone offset such as +0200 after the seconds.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.GERMANY);
		try {
			// If this config's own date does not parse, it never counts as newer, not even against
			// null.
			newDate = format.parse(this.modDate);
		} catch (ParseException e1) {

			return false;
		}
		Date oldDate = null;
		// A null argument leaves nothing to compare, so a config whose own date parses counts as
		// newer.
		if (oldConfig == null) {
			return true;
		} else {
			try {
				oldDate = format.parse(oldConfig.modDate);
			} catch (ParseException e) {
				// Wenn die dates nicht parsebar sind, dann gehen wir
				// von aus, dass die Konfig auf dem Server neuer ist.
				return true;
			}
		}
		// Equal timestamps give false.
		return oldDate.before(newDate);
	}

	/**
	 * gibt das Datum des Modifikations-Datum zurück
	 * @return Modifikations-Datum
	 */
	public String modDate() {
		return this.modDate;
	}

	public void setFolderPath(String folderName) {
		this.folderPath = folderName;
	}

	/**
	 * Liefert eine ausfuehrliche Auskunft ber den Inhalt des Objektes zurueck.
	 */
	@Override
	public String toString() {
		// Markers, modules, resource sets, documents and the folder path are left out.
		StringBuilder sb = new StringBuilder();
		sb.append("BeaconConfig [modDate=");
		sb.append(modDate);
		sb.append(", languages=");
		sb.append(languages);
		sb.append(", devices=");
		sb.append(devices);
		sb.append(", regions=");
		sb.append(regions);
		sb.append(", actions=");
		sb.append(actions);
		sb.append(", resources=");
		sb.append(resources);
		sb.append("]");
		return sb.toString();
	}

}
