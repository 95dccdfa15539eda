/*
 * Holds one resource entry for a single language: text or remote file path, type, title, size and
 * modification date. Once it is marked internal, textOrFile holds the local file name instead.
 */
package de.lanribex.beacon.basis.main.config;

public class ResourceItem {

	private final String language;
	private String textOrFile;
	private ResourceItemType iType;
	private String title;
	private int size;
	private String modDate;
	private boolean internalFile = false;

	public ResourceItem(String lang) {
		this.language = lang;
	}

	/**
	 * For a remote item, keeps the part after the last "/" and adds a hash of the mod date joined
	 * with the size; for example "media/a.png" becomes "_" + hash + "_a.png".
	 */
	public final String buildLocalFileName() {
		if (isInternalFile()) {
			return getTextOrFile();
		}
		String url = getTextOrFile().substring(
				getTextOrFile().lastIndexOf("/") + 1);
		return "_" + (getModDate() + getSize()).hashCode() + "_" + url;
	}

	public final ResourceItemType getiType() {
		return iType;
	}

	public String getLanguage() {
		return language;
	}

	public String getModDate() {
		return modDate;
	}

	public int getSize() {
		return size;
	}

	/**
	 * text or file name -> use {@link #buildLocalFileName()} to generate a
	 * unique local file name
	 */
	public final String getTextOrFile() {
		return textOrFile;
	}

	public String getTitle() {
		return title;
	}

	public boolean isInternalFile() {
		return internalFile;
	}

	/**
	 * The language match ignores case.
	 */
	public final boolean needsToBeDownloadedForLang(String lang) {
		return this.language.equalsIgnoreCase(lang);
	}

	public void setInternalFile(boolean internalFile) {
		// Only a change from false to true has an effect, and the name must be built before the
		// flag is set, because afterwards buildLocalFileName returns textOrFile unchanged.
		if (internalFile && !this.internalFile) {
			this.textOrFile = buildLocalFileName();
			this.internalFile = internalFile;
		}
	}

	public final void setItemType(ResourceItemType iType) {
		this.iType = iType;
	}

	public void setModDate(String modDate) {
		this.modDate = modDate;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public final void setTextOrFile(String textOrFile) {
		this.textOrFile = textOrFile;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public final String toString() {
		return "ResourceItem [lang=" + language + ", textOrFile=" + textOrFile
				+ ", iType=" + iType + ", title=" + title + "]";
	}
}
