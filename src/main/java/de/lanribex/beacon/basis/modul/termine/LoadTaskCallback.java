package de.lanribex.beacon.basis.modul.termine;

/**
 * Implemented by Termin. Called from onPostExecute, so on the main thread.
 */
public interface LoadTaskCallback  {
    /**
     * Loading of image finished
     *
     * @param loadSuccessful true if the image file was fully loaded and processed
     */
    void loadTaskCompleted(boolean loadSuccessful);
}
