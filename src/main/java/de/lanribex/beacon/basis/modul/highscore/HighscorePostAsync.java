/*
 * Uploads one Highscore to a server as a multipart form and reports the outcome. onPreExecute
 * shows a progress dialog, doInBackground runs postData with the URL passed to execute, and
 * onPostExecute closes the dialog. It then notifies the listener on success or shows a failure
 * message. The entry travels as Base64-encoded Jackson JSON, tagged with an id built from a string
 * resource and the optional challenge id, the task name and the user's Bluetooth address. An image
 * byte array, when given, is attached as a JPEG part.
 */
package de.lanribex.beacon.basis.modul.highscore;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.utils.Helper;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HighscorePostAsync extends AsyncTask<String, Void, String> {

    private final byte[] userImage;
    private final Highscore h;
    private final Context ctxt;
    private final OnAsyncHttpPostCompleted asyncHttpPostCompleted;
    /**
     * Null for a plain highscore; otherwise appended to the id part.
     */
    private final String dyn_challenge_id;
    private ProgressDialog mProgressDialog;

    public HighscorePostAsync(Highscore hc, Context ctxt, OnAsyncHttpPostCompleted completedListener, byte[] image) {
        this.h = hc;
        this.asyncHttpPostCompleted = completedListener;
        this.ctxt = ctxt;
        this.userImage = image;
        this.dyn_challenge_id = null;
    }

    public HighscorePostAsync(Highscore hc, String dyn_challenge_id, Context ctxt, OnAsyncHttpPostCompleted completedListener, byte[] image) {
        this.h = hc;
        this.asyncHttpPostCompleted = completedListener;
        this.ctxt = ctxt;
        this.userImage = image;
        this.dyn_challenge_id = dyn_challenge_id;
    }

    @Override
    protected final String doInBackground(final String... params) {
        return postData(params[0]);
    }

    /**
     * result is null when the upload failed (no connection or no 2xx answer); then the caller is
     * not told of a completion and the user can send again.
     */
    @Override
    protected final void onPostExecute(final String result) {
        // mProgressDialog is set in onPreExecute, which AsyncTask runs before this.
        mProgressDialog.dismiss();
        if (result != null) {
            asyncHttpPostCompleted.onAsyncHttpPostTaskcompleted();
        } else {
            Helper.getInstance().message(R.string.toast_highscore_post_failed);
        }
    }

    @Override
    protected final void onPreExecute() {
        mProgressDialog = Helper.getInstance().progress(ctxt,
                R.string.progress_default_title);
    }

    /**
     * Blocks on network I/O, so it belongs on a worker thread, as in doInBackground. Returns the
     * server body, or null for a non-2xx answer or any IOException.
     */
    public final String postData(final String urlStr) {
        ObjectMapper mapper = new ObjectMapper();

        try {
            // This first serialization only feeds the log; its errors are printed, and
            // serialization is attempted again below.
            mapper.writeValueAsString(h);
            Log.i(HighscorePostAsync.class.getSimpleName(),
                    mapper.writeValueAsString(h));

        } catch (JsonGenerationException e2) {
            e2.printStackTrace();
        } catch (JsonMappingException e2) {
            e2.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }

        String response = null;
        String mHcJson;
        try {
            mHcJson = mapper.writeValueAsString(h);
            // Base64.DEFAULT wraps long output into lines, so the json part contains line breaks
            // for larger entries; getBytes uses the platform charset.
            mHcJson = Base64.encodeToString(mHcJson.getBytes(), Base64.DEFAULT);

            MultipartBody.Builder mPostBodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);

            if (dyn_challenge_id != null) {
                // With resource text hs and challenge id 7, the id sent is hs-7.
                mPostBodyBuilder.addFormDataPart("id", ctxt.getString(R.string.highscore_entity_id_part) + "-" + dyn_challenge_id);
            } else {
                mPostBodyBuilder.addFormDataPart("id", ctxt.getString(R.string.highscore_entity_id_part));
            }
            mPostBodyBuilder.addFormDataPart("task", "upload");
            mPostBodyBuilder.addFormDataPart("json", mHcJson);
            mPostBodyBuilder.addFormDataPart("user", Helper.getInstance(ctxt).getBLuetoothAdress());
            if (this.userImage != null) {
                // The image file is named after the Bluetooth address
                String bluetoothAdressFromPrefs = Helper.getInstance().getBluetoothAdressFromPrefs();
                Log.i("UISER ID:", "ID: " + bluetoothAdressFromPrefs);
                // Colons are stripped, e.g. AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF.jpg; that name
                // is sent both as the part's file name and as the fileName field.
                String userId = bluetoothAdressFromPrefs.replace(":", "") + ".jpg";
                mPostBodyBuilder.addFormDataPart("image", userId, RequestBody.create(MediaType.parse("image/jpeg"), userImage));
                mPostBodyBuilder.addFormDataPart("fileName", userId);
            }

            RequestBody postBody = mPostBodyBuilder.build();

            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(urlStr)
                    .post(postBody)
                    .build();

            Response serverResponse = client.newCall(request).execute();
            if (serverResponse.isSuccessful()) {
                response = serverResponse.body().string();
                Log.i(HighscorePostAsync.class.getSimpleName(), response.toString());
                // Drops every backslash from the answer, e.g. an escaped \/ becomes /;
                // onPostExecute only checks the result for null.
                response = response.replace("\\", "");
            } else {
                Log.i(HighscorePostAsync.class.getSimpleName(), "Fehler beim HTTP POst: ");
                // Leaves response null, which onPostExecute treats as a failed upload.
                serverResponse.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }


        return response;
    }

}
