/*
 * Downloads the appointment feed with OkHttp while a cancelable progress dialog is shown, saves
 * the raw JSON to termine_feed.txt and turns it into Termin objects for the listener.
 * doInBackground only fetches; on success it publishes SUCCESS, and onProgressUpdate writes the
 * file and parses the items on the UI thread into tLis and filePathList. Because that progress
 * message is posted before the result, the list is filled when onPostExecute hands it over.
 * Exceptions and cancellation go through the dialog's cancel listener, which reports a null list
 * with the cancelled flag set.
 */
package de.lanribex.beacon.basis.modul.termine;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.utils.HTTPConnectionResponse;
import de.lanribex.beacon.basis.utils.Helper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class TerminHttpFeedAsync extends AsyncTask<String, HTTPConnectionResponse, List<Termin>> implements DialogInterface.OnCancelListener {

    private static final String TERMINE_FEED_TXT = "termine_feed.txt";

    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;

    /**
     * Returned from doInBackground as the same instance that onProgressUpdate fills afterwards,
     * and dropped once it has been delivered.
     */
    private List<Termin> tLis = new Vector<>();

    /**
     * Image file names, one per parsed entry in feed order; sorting tLis does not reorder this
     * list, so indexes stop matching after the sort.
     */
    private final List<String> filePathList = new Vector<>();
    
    /**
     * Raw body of a successful download, set in the background and read in onProgressUpdate; it
     * stays null when the status is not successful.
     */
    String responseString = null;

    private ProgressDialog mProgressDialog;

    private final OnTaskCompletedListener onTaskCompletedListener;
    private final Context ctxt;


    public TerminHttpFeedAsync(OnTaskCompletedListener taskCompletedListener, Context ctxt) {
        this.ctxt = ctxt;
        onTaskCompletedListener = taskCompletedListener;
    }

    @Override
    protected final List<Termin> doInBackground(String... aUrl) {
        Log.d("HTTPSServiceConnection", "URL: " + aUrl[0]);
        StringBuilder retSrc = new StringBuilder();

        try {
        	
        	OkHttpClient client = new OkHttpClient();
        	Request request = new Request.Builder().url(aUrl[0]).build();
        	Response response = client.newCall(request).execute();
        	String responseString = "";

            // A failed status leaves an empty body and publishes nothing, so the task ends
            // normally and the listener gets an empty list with cancelled false.
            if (response.isSuccessful()) {
                responseString = response.body().string();
            }


            // Checked after the blocking call returns; publishing CANCELLED makes onProgressUpdate
            // cancel the dialog, which leads to onCancel.
            if (isCancelled()) {
                publishProgress(HTTPConnectionResponse.CANCELLED);
                return null;
            }

            // Überprüfen ob eine Verbindung besteht
            //Wenn Verbindung steht, wird der String geholt und in den Buffered gelegt

            if (response.isSuccessful()) {

                // Buffer for response.
                retSrc.append(responseString);
                this.responseString = responseString;

                publishProgress(HTTPConnectionResponse.SUCCESS);
            } else {
                // Status Code is not successful
                Log.e("Getter", "Failed to download file");
            }

        } catch (Exception e1) {
            e1.printStackTrace();
            // Any exception, including a failed connection, is shown as a server error. The task
            // then ends as cancelled, so only onCancel reports it to the listener.
            publishProgress(HTTPConnectionResponse.SERVER_ERROR);
            cancel(false);
        }

        // Also reached after an exception; the task is then cancelled, so onCancelled runs instead
        // of onPostExecute and this list is not delivered.
        return tLis;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancellation is reported here with a null list. onCancelled only closes the dialog.
        onTaskCompletedListener.onTaskCompleted(null, filePathList, true);
        // Interrupts the download if it is still running; when an error already cancelled the
        // task, this call has no further effect.
        this.cancel(true);
    }

    @Override
    protected final void onCancelled() {
        mProgressDialog.cancel();
        mProgressDialog = null;
        super.onCancelled();
    }

    @Override
    protected final void onPostExecute(List<Termin> result) {
        // dismiss the dialog after the file was downloaded
        mProgressDialog.dismiss();
        onTaskCompletedListener.onTaskCompleted(result, filePathList, false);
        tLis = null;
    }

    @Override
    protected final void onPreExecute() {
        // dialog anzeigen um zu zeigen das ein Donwload gestartet ist

        mProgressDialog = Helper.getInstance().progress(ctxt, R.string.pl_tv_message_load_feed);
        // The dialog's cancel listener is this task, so a cancel of the dialog, by the user or by
        // onProgressUpdate, ends in onCancel.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnCancelListener(this);
    }

    @Override
    protected final void onProgressUpdate(HTTPConnectionResponse... res) {
        HTTPConnectionResponse response = res[0];
        // Each error branch cancels the dialog, which calls onCancel and reports a null list to
        // the listener.
        if (response == HTTPConnectionResponse.CANCELLED) {
            Toast.makeText(ctxt, "Update Cancel", Toast.LENGTH_LONG).show();
            mProgressDialog.cancel();
        } else if (response == HTTPConnectionResponse.NETWORK_ERROR) {
            Toast.makeText(ctxt, "Network Error", Toast.LENGTH_LONG).show();
            mProgressDialog.cancel();
        } else if (response == HTTPConnectionResponse.SERVER_ERROR) {
            Toast.makeText(ctxt, "Server Error", Toast.LENGTH_LONG).show();
            mProgressDialog.cancel();
        } else if (response == HTTPConnectionResponse.SUCCESS) {
        	if (responseString != null) {
                // Saved in the app's files directory, where TerminLocalFeedAsync reads it back;
                // FileWriter replaces any earlier content.
                File file = new File(ctxt.getFilesDir(), TERMINE_FEED_TXT);
                    if(!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                BufferedWriter writer = new BufferedWriter(new FileWriter(file));
                writer.write(responseString);
                writer.flush();
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            
            try {
                JSONObject json = new JSONObject(responseString);
                JSONObject jobs = json.getJSONObject("items");

                // Each key of items names one entry; an empty items object gives null names, whose
                // length call throws and is caught below, leaving the list empty.
                JSONArray jArray = jobs.names();
                String id;
                String datetime;
                String title;
                String bodytext;
                String thumbUrl;
                String imageUrl;

                	for(int i=0; i < jArray.length(); i++) {

                        // This per-entry try skips an entry with a missing field or bad value
                        // without stopping the loop.
                        try{
                         JSONObject innerJSON = jobs.getJSONObject(jArray.getString(i));
                         title = innerJSON.getString("title");
                         id = innerJSON.getString("id");
                         datetime = innerJSON.getString("datetime");
                         bodytext = innerJSON.getString("bodytext");
                         thumbUrl = innerJSON.getString("thumbnail");
                         imageUrl = innerJSON.getString("image");
                         String teaser;

                         Document doc = Jsoup.parse(bodytext);

                         String content = doc.body().text();
                         // Prufen das Content 'ne Länge von > 100 hat um kein Fehler abzubekommen;
                         // nur ein gekürzter Text wird auf das letzte Leerzeichen zurückgeschnitten
                             if(content != null && content.length() > 100) {
                                 // Example: a 150-character text is cut to 100, then to the last
                                 // space in them, say at index 87, giving 87 characters; with no
                                 // space, or only one at index 0, all 100 stay.
                                 content = content.substring(0, 100);
                                 int lastSpaceIndex = content.lastIndexOf(' ');
                                 if (lastSpaceIndex > 0 && lastSpaceIndex < content.length()) {
                                     teaser = content.substring(0, lastSpaceIndex);
                                 } else {
                                     Log.d("TeaserLength", "teaser lastSpaceIndex: " + lastSpaceIndex);
                                     teaser = content.substring(0, content.length());
                                 }
                             } else {
                                 Log.d("TeaserLength", "teaser length: " + content.length());
                                 teaser = content;
                             }

                         // Names follow the id_datetime.jpg pattern under which ImageLoadTask
                         // caches thumbnails.
                         filePathList.add(id + "_" + datetime + ".jpg");

                         tLis.add(new Termin(id, datetime, title, bodytext, imageUrl, thumbUrl, teaser));

                        } catch (Exception e) {
                        	e.printStackTrace();
                        }
                	}
                	
                    // sort descending
                    Collections.sort(tLis, new Comparator<Termin>() {
                        public int compare(Termin b1, Termin b2) {
                            // Reversed string order puts the greatest datetime string first.
                            return b2.getDate().compareTo(b1.getDate());
                        }
                    });

    			} catch (JSONException je) {
    				je.printStackTrace();    				
    			}
        	catch (Exception e) {
        		e.printStackTrace();
        	}
        	}
        }
    }

}
