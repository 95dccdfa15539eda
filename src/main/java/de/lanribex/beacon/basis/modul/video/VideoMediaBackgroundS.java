/*
 * Plays one media file, whose path arrives in the start intent's extras, through a MediaPlayer
 * inside a started service. Each onStartCommand releases any earlier player and stream, opens the
 * file, sets up a new player with volume and start position, and prepares it asynchronously. When
 * preparation ends, onPrepared seeks to the stored position and starts playback. The fields
 * trackStream, player and curPos are shared between the start, prepared and destroy callbacks, and
 * onDestroy stops and releases what the last start left behind.
 */
package de.lanribex.beacon.basis.modul.video;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Debug;
import android.os.IBinder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class VideoMediaBackgroundS extends Service implements
		MediaPlayer.OnPreparedListener {
	FileInputStream trackStream;
	MediaPlayer player;
	/**
	 * Start offset read from the "seekVal" extra; it is written before prepareAsync so onPrepared
	 * sees the value of the current start.
	 */
	private int curPos;
	private static final String TAG = null;

	@Override
	public void onLowMemory() {
		// do nothing
	}

	@Override
	public void onStart(Intent intent, int startid) { 
	
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() { 
		// player and stream stay null if onStartCommand failed early
		if (player != null) {
			player.stop();
			player.release();
		}
		try {
			if (trackStream != null) {
				trackStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public IBinder onUnBind(Intent arg0) {
		return null;
	}

	public void onStop() {
	}

	public void onPause() {
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Seeking before start makes playback resume at curPos; with a missing "seekVal" extra
		// curPos is 0 and playback begins at the start.
		mp.seekTo(curPos);
		mp.start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	} 
 
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {  
		Debug.waitingForDebugger(); 
		Bundle extras = intent.getExtras();
		try {
			// A new start replaces the track that plays, so the earlier player and stream go first.
			if (player != null) {
				player.release();
				player = null;
				trackStream.close();
			}
			trackStream = new FileInputStream(new File(
					extras.getString("currentTrackPath")));
		} catch (Exception e) {
			// A missing extras bundle, a missing path or an unopenable file ends here without
			// logging, and the system does not restart the service for it.
			return START_NOT_STICKY;
		}
		try {
			player = new MediaPlayer(); 
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setDataSource(trackStream.getFD());
			// The same float sets both channels; a missing "volume" extra yields Bundle's default
			// 0.0f, so the track plays silent.
			player.setVolume(extras.getFloat("volume"),
					extras.getFloat("volume"));
			curPos = extras.getInt("seekVal");
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
			return START_NOT_STICKY;
		} catch (IllegalStateException e2) {
			e2.printStackTrace();
			return START_NOT_STICKY;
		} catch (IOException e3) {
			e3.printStackTrace();
			return START_NOT_STICKY;
		}
		// The listener is set before prepareAsync so the prepared callback for this player reaches
		// onPrepared.
		player.setOnPreparedListener(this);
		player.prepareAsync();
		// A restart after the system killed the service gets this intent again, with its track.
		return START_REDELIVER_INTENT;
	}
}
