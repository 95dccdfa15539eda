/*
 * Declares one callback that hands a ModuleInterface to an implementer.
 */
package de.lanribex.beacon.basis.main.interfaces;

import de.lanribex.beacon.basis.modul.ModuleInterface;

public interface IModulData {
	public void addModuleInterface(ModuleInterface interf);
}
