package de.lanribex.beacon.basis.main.config;

/**
 * Stellt eine Nachricht mit Text und Sprache dar.
 */
public class MessageConfig {

    /**
     * Sprache der Nachricht.
     */
	private final String lang;
    /**
     * Text der Nachricht in der Sprache
     */
	private final String text;
    /**
     * Der Titel der Nachricht in der Sprache
     */
	private final String title;

	/**
	 * Erzeugt die Nachricht mit dem gegebenen Text und Sprache.
	 * 
	 * @param text
	 * @param lang
	 */
	public MessageConfig(final String text, final String lang, final String title) {
		this.text = text;
		this.lang = lang;
		this.title = title;
	}

	/**
	 * Retourniert die Sprache der Nachricht.
	 * 
	 * @return Sprache
	 */
	public String getLang() {
		return lang;
	}

	/**
	 * Liefert den Text der Nachricht.
	 * 
	 * @return Text der Nachricht
	 */
	public String getText() {
		return text;
	}

    /**
     * Liefert den Titlel der Nachricht
     *
     * @return Titel der Nachricht
     */
    public String getTitle() {
        return title;
    }

	/**
	 * Liefert eine ausfuehrliche Auskunft ueber die Nachricht.
	 * 
	 * @return Auskunft
	 */
	@Override
	public final String toString() {
		// The title is left out.
		final StringBuilder sb = new StringBuilder();
		sb.append("Message [text=");
		sb.append(text);
		sb.append(", lang=");
		sb.append(lang);
		sb.append("]");
		return sb.toString();
	}
}
