/*
 * Removes files from the app's internal default directory whose names are not in the list given by
 * the current feed. The work runs in doInBackground, and it checks for cancellation before each
 * file.
 */
package de.lanribex.beacon.basis.modul.termine;

import android.content.Context;
import android.os.AsyncTask;

import de.lanribex.beacon.basis.utils.Helper;

import java.io.File;
import java.util.List;

public class TermineImageSyncAsync extends AsyncTask<Void, Void, Void> {
    Helper helper;
    File file;
    String internalPath;
    List<String> filePathList;

    public TermineImageSyncAsync(Context c, List<String> filePathList) {
        helper = Helper.getInstance(c);
        internalPath = helper.getDefaultPathInternal();
        file = new File(internalPath);
        this.filePathList = filePathList;
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        List<String> internalFileList = helper.getListFiles(file);
        // Delete stored images that are no longer part of the current feed
        for (int i = 0; i < internalFileList.size(); i++) {
            if (this.isCancelled())
                break;
            // Names are compared exactly as getListFiles returns them; a file is deleted by
            // putting the internal directory in front of its name.
            if (!filePathList.contains(internalFileList.get(i))) {
                file = new File(helper.getDefaultPathInternal() + internalFileList.get(i));
                if (file.exists())
                    file.delete();
                file = null;
            }
        }
        // The task drops its references once the pass is done.
        filePathList = null;
        helper = null;
        internalPath = null;
        internalFileList.clear();
        return null;
    }
}
