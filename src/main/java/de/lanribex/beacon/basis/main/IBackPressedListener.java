package de.lanribex.beacon.basis.main;

/**
 * Interface to tell to application that user clicked back button.
 *
 */
public interface IBackPressedListener {
    /**
     * Boxed Boolean, so an implementation may return null as well as true or false.
     */
    Boolean handleBackPressed();
}
