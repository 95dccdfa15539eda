package de.lanribex.beacon.basis.modul;

/**
 * Looks up a loaded module by the value of its getId.
 */
public interface ModuleResolver {
    /**
     * Try to get the reference to the underlying module
     *
     * @param id id of the module
     * @return reference of the module
     */
    ModuleInterface getModule(String id);
}
