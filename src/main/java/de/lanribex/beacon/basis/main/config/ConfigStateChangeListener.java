package de.lanribex.beacon.basis.main.config;

/**
 * Listener, der bei Aenderungen an der Konfiguration informiert wird.
 * 
 */
public interface ConfigStateChangeListener {
	/**
	 * Wird aufgerufen, wenn eine neue Konfiguration ganz verfügbar ist.
	 */
	void configIsReady(BeaconConfig pConfig);

	/**
	 * wird nach dem aktualisieren der Konfiguration aufgerufen
	 */
	void configWasUpdated();

	/**
	 * Wird aufgerufen, wenn keine neuen Daten verfügbar sind.
	 */
	void noUpdateAvailable();

	/**
	 * Wird aufgerufen, wenn der Update der Konfiguration fehlgeschlagen ist
	 */
	void updateFailed();

	/**
	 * Wird aufgerufen, wenn eine neue Config erhältlich ist.
	 */
	void updatedConfigAvailable();
}
