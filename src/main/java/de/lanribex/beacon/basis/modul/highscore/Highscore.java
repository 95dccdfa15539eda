/*
 * Holds one highscore entry and loads its user picture on request. Entries either arrive with a
 * timestamp and image base URL, or are created locally with the current time from Helper. Points
 * are kept as a string and parsed only when compared. loadImage starts an ImageLoadTask that
 * stores the downloaded bitmap in the entry and, when an adapter was given, refreshes it and
 * informs the caller.
 */
package de.lanribex.beacon.basis.modul.highscore;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.BaseAdapter;

import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.utils.Helper;

/**
 * Compares against a plain Integer, not against another Highscore.
 */
public class Highscore implements Comparable<Integer> {

	private final String userPicFileName;
	private final String emailAdress;
	private final String name;
	private final String timeStamp;
	private final String points;
	private final boolean myScore;
	/**
	 * Only the two constructors taking a group id can set it; the others leave it null.
	 */
	private String challengeGroupId;

	//Transiente Felder werden nicht gespeichert
	private transient Bitmap userImage;
	/**
	 * Adapter to refresh once the picture arrives; each loadImage call overwrites it, so the
	 * latest adapter wins.
	 */
	private transient BaseAdapter adapter;
	private Context context;
	private String imageBaseUrl;
	
	/**Konstrukutor wird verwendet bei einem bereits angelegtem Highscore
	 */
	public Highscore(String userPicFileName, String name, String points,
			String emailAdress, String timeStamp, boolean myScore,
			Context context, String imageBaseUrl) {
		this.userPicFileName = userPicFileName;
		this.name = name;
		this.points = points;
		this.myScore = myScore;
		this.emailAdress = emailAdress;
		this.timeStamp = timeStamp;
		this.context = context;
		this.challengeGroupId = null;
		this.imageBaseUrl = imageBaseUrl;
	}

	/**Konstruktor wird verwendet um einen Highscore anzulegen
	 */

	public Highscore(String imageFileName, String name, String points,
			String emailAdress, boolean myScore, Context context) {
		this.userPicFileName = imageFileName;
		this.name = name;
		this.points = points;
		this.emailAdress = emailAdress;
		this.myScore = myScore;
		// Creation time in milliseconds as text, from Helper's clock.
		this.timeStamp = String.valueOf(Helper.getInstance().currentTimeMillis());
		this.context = context;
		this.challengeGroupId = null;
	}

	public Highscore(String imageFileName, String name, String points,
			String emailAdress, boolean myScore, Context context,
			String challengeGroupId) {
		this.userPicFileName = imageFileName;
		this.name = name;
		this.points = points;
		this.emailAdress = emailAdress;
		this.myScore = myScore;
		this.timeStamp = String.valueOf(Helper.getInstance().currentTimeMillis());
		this.context = context;
		this.challengeGroupId = challengeGroupId;
	}
	
	public Highscore(String imageFileName, String name, String points,
			String emailAdress, String timeStamp, boolean myScore,
			Context context, String challengeGroupId, String imageBaseUrl) {
		this.userPicFileName = imageFileName;
		this.name = name;
		this.points = points;
		this.myScore = myScore;
		this.emailAdress = emailAdress;
		this.timeStamp = timeStamp;
		this.context = context;
		this.challengeGroupId = challengeGroupId;
		this.imageBaseUrl = imageBaseUrl;
	}


	/**
	 * Standard Comparator
	 */
	@Override
	public final int compareTo(Integer another) {
		// Parses the points string, so non-numeric text throws NumberFormatException; for example,
		// points "120" against 100 gives a positive result.
		return Integer.valueOf(getPoints()).compareTo(another);
	}

	public final String getEmailAdress() {
		return emailAdress;
	}

	public final String getName() {
		return name;
	}

	public final String getPoints() {
		return points;
	}

	public final String getTimeStamp() {
		return timeStamp;
	}

	/**
	 * Returns the picture file name, which is the value served as the user id.
	 */
	public final String getUserID() {
		return userPicFileName;
	}

	public final Bitmap getUserImage() {
		return userImage;
	}

	public final boolean isMyScore() {
		return myScore;
	}


	/**
	 * Setzt einen ImageLoader, der auf mehrere Listview Adressen warten kann.
	 */
	public final void loadImage(BaseAdapter adapter, OnUserImageDownloadCompleted completed) {
		this.adapter = adapter;
		// A null or empty file name downloads nothing; otherwise the URL is the base URL, a slash
		// and the name, so base B and name a.jpg give B/a.jpg.
		if (userPicFileName != null && !userPicFileName.equals("")) {
			String imageUrl = imageBaseUrl + "/" + userPicFileName;
			if (challengeGroupId == null) {
				context.getString(R.string.highscore_userimage_url_placeholder);
				new ImageLoadTask(completed).execute(imageUrl);
			} else {
				new ImageLoadTask(completed).execute(imageUrl);
			}
		}
	}

	@Override
	public final String toString() {
		return "UserHighscore [userID=" + userPicFileName + ", name=" + name + ", points="
				+ points + "]";
	}

	private class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

		private final OnUserImageDownloadCompleted completedListener;

		public ImageLoadTask(OnUserImageDownloadCompleted completed) {
			this.completedListener = completed;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Helper helper = Helper.getInstance();
			Bitmap bitmap = helper.getBitmapFromURL(params[0]);
			// A null bitmap from Helper is returned as null, which onPostExecute ignores.
			if (bitmap != null) {
				return bitmap;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {

			if (result != null) {
				Log.d("ImageLoadTask", "Successfully loaded user image");
				// The bitmap is stored even without an adapter; the list refresh and the
				// completion callback run only when an adapter was given.
				userImage = result;
				if (adapter != null) {
					adapter.notifyDataSetChanged();
					completedListener.userImageDonwloadComplteted();
				} else {
					Log.d("ImageLoadTask", "Failed to load user image");
				}
			}
		}
	}

}
