package de.lanribex.beacon.basis.main.config;

import android.view.View;

import java.util.List;
import java.util.Vector;

/**
 * Konfiguration einer Resource.<br>
 * Diese wird eingesetzt um verschiedene Sprachvarianten einer gleichen
 * Resource, die zum gleichen Zweck aufgerufen wird, anzubieten.
 * 
 */
public class ResourceConfig {

	private final List<ResourceItem> items;
	private final int id;
	private final RessourceType resType;

	/**
	 * items starts empty and language variants are added through addItem.
	 */
	public ResourceConfig(int id, RessourceType resType) {
        items = new Vector<ResourceItem>();
		this.id = id;
		this.resType = resType;
	}

	public final void addItem(ResourceItem item) {
		items.add(item);
	}

	/**
	 * Generiert eine View passend für die Ressource.
	 */
	public final View buildView() {
		switch (resType) {
		case IMAGE:
			return null;
		case TEXT:
			return null;
		case HTML:
			return null;
		case AUDIO:
			return null;
		case PDF:
			return null;
		case VIDEO:
			return null;
		case WEB:
			return null;
		}
		return null;
	}

	public final List<ResourceItem> getItems() {
		return items;
	}

	/**
	 * Liefert die beste verfuegbare {@link ResourceItem} fuer die gegebene Sprache.
	 * 
	 * @param lang
	 *            Sprache, die bevorzugt wird
	 * @param fallBackLang
	 *            Sprache, die verwendet wird, wenn keine bevorzugte verfuegbar ist.
	 * @return {@link ResourceItem} in der besten verfuegbaren Sprache
	 */
	public final ResourceItem getLocalizedResItem(String lang, String fallBackLang) {
		// items is never null after construction. An empty list gives null.
		if ((items == null) || (items.size() < 1)) {
			return null;
		}
		// First pass returns the first FILE item, in insertion order, that needs downloading for
		// the preferred language.
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getiType().equals(ResourceItemType.FILE)){
				if (items.get(i).needsToBeDownloadedForLang(lang)){
					return items.get(i);
				}
			}
		}
		// Runs only when the first pass found nothing. Non-FILE items are never returned.
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getiType().equals(ResourceItemType.FILE)){
				if (items.get(i).needsToBeDownloadedForLang(fallBackLang)){
					return items.get(i);
				}
			}
		}
		// null here makes checkLocalFiles skip this resource.
		return null;
	}

	public final RessourceType getResType() {
		return resType;
	}

	@Override
	public final String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("Resource [id=");
		sb.append(id);
		sb.append(", resType=");
		sb.append(resType);
		sb.append(", items=");
		sb.append(items);
		sb.append("]");
		return sb.toString();
	}
}
