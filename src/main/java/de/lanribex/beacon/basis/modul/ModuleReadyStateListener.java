package de.lanribex.beacon.basis.modul;

/**
 * Lets a module report a later change of its ready state, together with the module it belongs to.
 */
public interface ModuleReadyStateListener {

	/**
	 * Called if underlying module notify this state on his own
	 * 
	 * @param module
	 *            reference of the calling module
	 * @param isReady
	 *            satus of readyness
	 */
	void isReady(ModuleInterface module, boolean isReady);

}
