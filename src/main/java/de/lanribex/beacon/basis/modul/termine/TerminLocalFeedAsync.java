/*
 * Rebuilds the appointment list from the feed saved by TerminHttpFeedAsync, without a network
 * call. doInBackground reads termine_feed.txt, parses its items the same way into Termin objects
 * and id_datetime.jpg names and sorts the entries by datetime string, descending; onPostExecute
 * hands both lists to the listener with cancelled false. A missing or unreadable file gives an
 * empty list.
 */
package de.lanribex.beacon.basis.modul.termine;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class TerminLocalFeedAsync extends AsyncTask<Void, Void, List<Termin>> {

    private static final String TERMINE_FEED_TXT = "termine_feed.txt";

    private List<Termin> tLis = new Vector<>();
    private final List<String> filePathList = new Vector<>();
    private Context ctxt;
    private OnTaskCompletedListener onTaskCompletedListener;


    public TerminLocalFeedAsync(OnTaskCompletedListener taskCompletedListener, Context ctxt) {
        this.ctxt = ctxt;
        onTaskCompletedListener = taskCompletedListener;
    }

    @Override
    protected List<Termin> doInBackground(Void... params) {

        // No saved feed yields an empty list, not null, so the listener still receives a list.
        String response = readFromInternal();
        if (response == null)
            return tLis;

        // Unlike the download task, one try covers the whole loop: the first entry with a missing
        // field stops parsing, earlier entries are kept, and the sort below is skipped, so they
        // stay in feed order.
        try {
            JSONObject json = new JSONObject(response);
            JSONObject jobs = json.getJSONObject("items");

            JSONArray jArray = jobs.names();
            String id;
            String datetime;
            String title;
            String bodytext;
            String thumbUrl;
            String imageUrl;

            for(int i=0; i < jArray.length(); i++) {
                JSONObject innerJSON = jobs.getJSONObject(jArray.getString(i));
                title = innerJSON.getString("title");
                id = innerJSON.getString("id");
                datetime = innerJSON.getString("datetime");
                bodytext = innerJSON.getString("bodytext");
                thumbUrl = innerJSON.getString("thumbnail");
                imageUrl = innerJSON.getString("image");

                Document doc = Jsoup.parse(bodytext);
                String teaser;

                //Bereite den Teaser vor und prüfe das es max 100 Zeichen nicht überschreitet
                String content = doc.body().text();

                // 150 characters are cut to 100, then back to the last space. A space at index 0
                // gives an empty teaser. No space keeps the 100 characters, and a text of up to 100
                // characters stays whole.
                teaser = content;
                if (content.length() > 100) {
                    content = content.substring(0, 100);
                    int lastSpaceIndex = content.lastIndexOf(' ');
                    if (lastSpaceIndex >= 0) {
                        teaser = content.substring(0, lastSpaceIndex);
                    } else {
                        teaser = content;
                    }
                }

                //erstelle ein Bitmap Link und packe diese in eine List
                filePathList.add(id+"_"+datetime+".jpg");

                tLis.add(new Termin(id, datetime, title, bodytext, imageUrl, thumbUrl, teaser));

            }

            // sort descending
            Collections.sort(tLis, new Comparator<Termin>() {
                // Reversed string order puts the greatest datetime string first.
                public int compare(Termin b1, Termin b2) {
                    return b2.getDate().compareTo(b1.getDate());
                }
            });
        } catch (Exception je) {
            je.printStackTrace();
        }
        return tLis;
    }

    @Override
    protected final void onPostExecute(List<Termin> result) {
        onTaskCompletedListener.onTaskCompleted(result, filePathList, false);
        tLis = null;
    }

    /**
     * Diese Methode liesst den gespeicherten JSONObject vom Server der als Datei named TERMINE_FEED_TXT gaespeichert ist
     */
    private String readFromInternal(){
        FileInputStream fis = null;
        try {
            // openFileInput reads from the app's files directory, the same place the download task
            // writes the feed.
            fis = ctxt.openFileInput(TERMINE_FEED_TXT);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        StringBuilder sb = new StringBuilder();
        String line;
        // Closing the reader also closes the file stream.
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fis))) {
            // Lines are joined without their breaks; JSON needs none between tokens and allows
            // none raw inside strings.
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A read error discards partial content and returns null, which doInBackground turns
            // into an empty list.
            return null;
        }
        return sb.toString();
    }
}
