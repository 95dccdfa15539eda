/*
 * Holds one appointment entry from the feed and starts loading its picture. loadImage stores the
 * adapter and an optional LoadImageCallback, then runs ImageLoadTask for list rows or
 * ImageHeaderLoadTask for a header view, passing itself as the LoadTaskCallback, and
 * loadTaskCompleted forwards the result. Bitmap, adapter and callback are transient, so a
 * deserialized entry has a null image until it is loaded again.
 */
package de.lanribex.beacon.basis.modul.termine;

import android.graphics.Bitmap;
import android.widget.ImageView;

import de.lanribex.beacon.basis.utils.Helper;

import java.io.Serializable;
import java.lang.ref.SoftReference;

public class Termin implements Serializable, Comparable<Termin>, LoadTaskCallback {
	
	private static final long serialVersionUID = -8475432116826612919L;
	
	
	String id;
	String datetime;	
	String title;
	String bodytext;
	String imageUrl;
	String thumbUrl;
	transient Bitmap image;
	String teaser;
	transient TermineBaseAdapter adapter;
	private transient LoadImageCallback callback;
	
	public Termin(String id, String datetime, String title, String bodytext, String imageUrl, String thumbUrl, String teaser) {
		this.id = id;
		this.datetime = datetime;
		this.title = title;
		this.bodytext = bodytext;
		this.imageUrl = imageUrl;
		this.thumbUrl = thumbUrl;
		this.teaser = teaser;
	}


	/**
	 * Compares the raw datetime strings character by character, so the order follows string order
	 * rather than parsed time; a null datetime throws.
	 */
	public final int compareTo(Termin otherTermin) {
		return this.getDate().compareTo(otherTermin.getDate());
	}

	public final String getDate() {
		return this.datetime;
	}


	public final String getDesc() {
		return this.bodytext;
	}


	public final String getId() {
		return this.id;
	}


	public final Bitmap getImage() {
		return this.image;
	}


	public final String getImageURL() {
		return this.imageUrl;
	}


	public final String getTeaser() {
		return this.teaser;
	}


	public final String getThumbUrl() {
		return this.thumbUrl;
	}


	public final String getTitle() {
		return this.title;
	}

	public final void loadImage(TermineBaseAdapter adapter, SoftReference<ImageView> header, Helper instance, boolean isHeader) {
		loadImage(adapter, header, instance, isHeader, null);
	}

		
	public final void loadImage(TermineBaseAdapter adapter, SoftReference<ImageView> header, Helper instance, boolean isHeader, LoadImageCallback callback) {
		this.callback = callback;
		this.adapter = adapter;
		// List rows cache the thumbnail on disk as id_datetime.jpg through ImageLoadTask, the same
		// name the feed tasks put in their file lists.
		if(!isHeader) {
			if(thumbUrl != null && !thumbUrl.equals("")) {
				new ImageLoadTask(this, id, instance,this).execute(thumbUrl);
			}
			else
			{
				// proceed with no image
				if (this.callback != null) {
					this.callback.imageLoadingDone(false);
				}
			}
		}
		else {
			// The header task also fetches thumbUrl, but shows the bitmap directly in the view
			// instead of storing it on this entry.
			new ImageHeaderLoadTask(header, instance,this).execute(thumbUrl);
		}
	}
	
	

		
	@Override
	public final String toString() {
		return "Termin [id=" + id + ", datetime=" + datetime + ", title="
				+ title + ", bodytext=" + bodytext + ", imageUrl=" + imageUrl
				+ ", thumbUrl=" + thumbUrl + ", teaser=" + teaser + "]";
	}

	@Override
	public void loadTaskCompleted(boolean loadSuccessful) {
		// call user callback
		if (callback != null) {
			this.callback.imageLoadingDone(loadSuccessful);
			this.callback = null;
		}
	}

	public interface LoadImageCallback {
		 /**
		 *  Loading of image finished
		 *
		 * @param loadSuccessful true if the image file was fully loaded and processed
		 */
		void imageLoadingDone(boolean loadSuccessful);
	}

}
