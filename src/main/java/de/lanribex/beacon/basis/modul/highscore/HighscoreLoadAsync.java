/*
 * Fetches a highscore list from a server off the main thread and hands it, sorted, to a listener.
 * doInBackground posts a form with the user field to the URL given as the first execute argument,
 * parses the JSON answer into Highscore objects in hList and sorts them. onPostExecute then passes
 * that list to the listener. When a challenge group id is set, every entry is built with it.
 * Network and parse failures are only printed, so the listener still gets whatever entries were
 * parsed, possibly none.
 */
package de.lanribex.beacon.basis.modul.highscore;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import de.lanribex.beacon.basis.utils.Helper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HighscoreLoadAsync extends AsyncTask<String, Void, List<Highscore>> {

    /**
     * Collects the parsed entries and is itself returned as the task result, so the listener
     * receives this list object.
     */
    private final List<Highscore> hList = new Vector<Highscore>();
    private final Context ctxt;
    private final OnHsAsyncCompletedListener aCompletedListener;
    private ProgressDialog mProgressDialog;
    /**
     * Null means a general list; a value makes each entry carry this group id.
     */
    private String challengeGroupId = null;


    public HighscoreLoadAsync(
            final Context ctxt,
            final OnHsAsyncCompletedListener aCompletedListener) {
        this.ctxt = ctxt;
        this.aCompletedListener = aCompletedListener;
        this.challengeGroupId = null;
    }

    public HighscoreLoadAsync(
            final Context ctxt,
            final OnHsAsyncCompletedListener aCompletedListener,
            final String challengeGroupId) {
        this.ctxt = ctxt;
        this.aCompletedListener = aCompletedListener;
        this.challengeGroupId = challengeGroupId;
    }

    @Override
    protected final List<Highscore> doInBackground(final String... params) {
        try {

            // params[0] must be the endpoint URL; an execute call without arguments throws here,
            // and the outer catch then returns the empty list.
            Log.i("URL", "URL: " + params[0]);

            // The Bluetooth address identifies the user
            String bluetoothAdress = Helper.getInstance(ctxt).getBLuetoothAdress();

            FormBody formBody = new FormBody.Builder()
                    .add("user", bluetoothAdress)
                    .build();

            OkHttpClient client = new OkHttpClient();


            Request request = new Request.Builder()
                    .url(params[0])
                    .post(formBody)
                    .build();

            Response response;
            // Stays null when the call throws or the server answers outside 2xx; parsing below
            // then fails and one of its catches handles it.
            String result = null;

            try {
                response = client.newCall(request).execute();
                if (response.isSuccessful()) {
                    result = response.body().string();
                } else {
                    response.close();
                }

            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }


            JSONObject json = null;
            try {
                // Expected shape: an object with data.imagesBaseUrl and data.highscores, an array
                // whose items carry imageFile, name, points and timeStamp, plus an optional user
                // flag. A missing required key throws, which ends the loop but keeps the entries
                // already added.
                json = new JSONObject(result);
                JSONObject data = json.getJSONObject("data");
                String imagesBaseUrl = data.getString("imagesBaseUrl");
                JSONArray highscores = data.getJSONArray("highscores");

                for (int i = 0; i < highscores.length(); i++) {
                    JSONObject highscoreJson = highscores.getJSONObject(i);
                    String imageFileName = highscoreJson.getString("imageFile");
                    String name = highscoreJson.getString("name");
                    String points = highscoreJson.getString("points");
                    // Optional
                    boolean isUser = highscoreJson.optBoolean("user", false);
                    String timeStamp = highscoreJson.getString("timeStamp");
                    String baseUrl = data.getString("imagesBaseUrl");

                    // Picks the Highscore constructor with or without the group id.
                    if (challengeGroupId == null) {
                        hList.add(new Highscore(imageFileName, name, points, null, timeStamp, isUser, ctxt, baseUrl));
                    } else {
                        hList.add(new Highscore(imageFileName, name, points, null, timeStamp, isUser, ctxt, challengeGroupId, baseUrl));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // sort Highscore-List
            Collections.sort(hList, new Comparator<Highscore>() {
                @Override
                public int compare(Highscore h1, Highscore h2) {
                    // Orders by points descending, then by timestamp descending, so among equal
                    // points the larger timestamp comes first. Points are compared as ints, e.g.
                    // "120" before "95", where text order would put "95" first. An entry whose
                    // points or timestamp don't parse, or whose timestamp is null, is placed after
                    // the one it is compared with.
                    int n1 = 0;
                    int n2 = 0;
                    try {
                        n1 = Integer.parseInt(h1.getPoints());
                    } catch (NumberFormatException expt) {
                        return 1;
                    }

                    try {
                        n2 = Integer.parseInt(h2.getPoints());
                    } catch (NumberFormatException expt) {
                        return -1;
                    }

                    if (n1 > n2)
                        return -1;
                    if (n1 < n2)
                        return 1;

                    if (h1.getTimeStamp() == null)
                        return 1;
                    if (h2.getTimeStamp() == null)
                        return -1;

                    long ts1 = 0;
                    long ts2 = 0;

                    try {
                        ts1 = Long.parseLong(h1.getTimeStamp());
                    } catch (NumberFormatException expt) {
                        return 1;
                    }

                    try {
                        ts2 = Long.parseLong(h2.getTimeStamp());
                    } catch (NumberFormatException expt) {
                        return -1;
                    }
                    if (ts1 > ts2)
                        return -1;
                    if (ts1 < ts2)
                        return 1;
                    return 0;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached after any caught failure too, so the result is never null.
        return hList;
    }

    @Override
    protected final void onPreExecute() {

    }

    @Override
    protected final void onPostExecute(final List<Highscore> hsList) {
        // AsyncTask runs this on the main thread after doInBackground, so the listener may update
        // views.
        aCompletedListener.onHsAsyncCompleted(hsList);
    }
}
