/*
 * Plays one media file from local storage onto a SurfaceView, with a VideoControllerView as its
 * controls and this fragment as the controller's MediaPlayerControl. prepareMediaPlayer creates
 * the player and asks for audio focus; it only opens a file when focus is granted and a track path
 * is already known. switchTrackTo loads a new file and records it as current track and path.
 * lastKnownPos carries the playback position over whenever the player is released and rebuilt. A
 * static instance field points at the latest created fragment and is cleared in onDestroy.
 */
package de.lanribex.beacon.basis.modul.video;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.main.config.ResourceItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class VideoDummyFragment extends Fragment implements MediaPlayer.OnPreparedListener, VideoControllerView.MediaPlayerControl,
        SurfaceHolder.Callback {

    private MediaPlayer mediaPlayer;
    private VideoControllerView mediaController;
    /**
     * Position in milliseconds to seek to on the next prepare; it is set when the player is
     * released and reset to 0 on a track switch.
     */
    private int lastKnownPos;
    private TextView tv;

    /**
     * Set by switchTrackTo; prepareMediaPlayer only loads a file when this and currentTrack are
     * both non-null.
     */
    private String currentTrackPath;

    // handling for audio focus when another app wants to use the audio device
    protected AudioManager.OnAudioFocusChangeListener afChangeListener;
    protected AudioManager am;

    private ResourceItem currentTrack = null;

    private SurfaceView mPreview;
    private SurfaceHolder holder;

    /**
     * Set by getInstance, onCreate and onCreateView, and set back to null in onDestroy.
     */
    private static VideoDummyFragment instance = null;

    public VideoDummyFragment() {
    }

    /**
     * Returns the current instance, or creates a new unattached fragment if none is set.
     */
    public static VideoDummyFragment getInstance() {
        if (instance == null) {
            instance = new VideoDummyFragment();
        }

        return instance;
    }

    @Override
    public final int getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        } else {
            return 0;
        }

    }

    @Override
    public final int getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        } else {
            return 0;
        }

    }

    @Override
    public final boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        } else {
            return false;
        }

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;

        am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            public void onAudioFocusChange(int focusChange) {
                // A transient loss pauses and a duck lowers the volume to 0.3. A regained focus
                // restores the volume to 1.0 and resumes, rebuilding the player if it was
                // released. A permanent loss gives up focus, saves the position and releases the
                // player.
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                    pause();
                } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                    if (mediaPlayer == null) {
                        prepareMediaPlayer();
                    }
                    mediaPlayer.start();
                    mediaPlayer.setVolume(1.0f, 1.0f);
                } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    am.abandonAudioFocus(afChangeListener);
                    if (mediaPlayer != null) {
                        lastKnownPos = mediaPlayer.getCurrentPosition();

                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    } else {
                        // player is already released so we are playing audio
                        // again at the beginning
                        lastKnownPos = 0;
                    }
                } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK && mediaPlayer != null) {
                    mediaPlayer.setVolume(0.3f, 0.3f);
                }
            }
        };

        // Builds the player as soon as the fragment is created, before any view exists.
        prepareMediaPlayer();

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_video_new, container, false);
        instance = this;

        getActivity().getWindow().setFormat(PixelFormat.UNKNOWN);
        mPreview = (SurfaceView) view.findViewById(R.id.surfaceView);
        holder = mPreview.getHolder();
        // Fixes the surface buffer at 800 by 480 pixels, whatever the size of the view.
        holder.setFixedSize(800, 480);
        holder.addCallback(this);

        // Zeige Tracknummer&Position nur wenn View erzeugt/sichtbar
        tv = (TextView) view.findViewById(R.id.tv_vf_einfo_nr);
        // String concatenation shows the track's toString between asterisks, or the text null when
        // no track is set yet.
        tv.setText("*" + currentTrack + "*");

        return view;
    }

    @Override
    public final void onDestroy() {
        Log.i("ss", "destroy");
        // The position is saved and the player released whether it plays, is paused or stopped.
        if (mediaPlayer != null) {
            lastKnownPos = mediaPlayer.getCurrentPosition();

            mediaPlayer.stop();
            mediaPlayer.release();

            mediaPlayer = null;
        }

        instance = null;
        // Focus is given up after the player is released, so no focus callback reaches a live
        // player during teardown.
        am.abandonAudioFocus(afChangeListener);

        super.onDestroy();

    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        // Binds the controller to this fragment and anchors it to the pagerframe view. This needs
        // getView to be non-null when the player reports prepared.
        mediaController.setMediaPlayer(this);
        mediaController.setAnchorView((ViewGroup) getView().findViewById(R.id.pagerframe));

        mediaController.show();

    }

    @Override
    public final void onResume() {
        super.onResume();

    }

    @Override
    public final void onStart() {
        // Resumes an existing player; otherwise a new one is built, which starts playing only if a
        // track path is set and focus is granted.
        if (mediaPlayer != null) {
            mediaPlayer.start();
        } else {
            prepareMediaPlayer();
        }

        super.onStart();
    }

    @Override
    public final void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }

    }

    /**
     * The controller may pause and seek in both directions. Buffer percentage is reported as 0 and
     * full screen as off.
     */
    @Override
    public final boolean canPause() {
        return true;
    }

    @Override
    public final boolean canSeekBackward() {
        return true;
    }

    @Override
    public final boolean canSeekForward() {
        return true;
    }

    @Override
    public final int getBufferPercentage() {
        return 0;
    }

    @Override
    public final boolean isFullScreen() {
        return false;
    }

    private void prepareMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);

        mediaPlayer.setVolume(1f, 1f);

        FileInputStream fis = null;
        // Audio focus is requested on the music stream before the attached-activity check. A
        // detached fragment therefore still holds a new player and the focus request, but gets no
        // controller.
        int result = am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        // get context from attached activity
        FragmentActivity activity = getActivity();

        // avoid NPE (null-pointer exception)
        // if fragment not attached to the activity.
        if (activity == null) {
            return;
        }

        mediaController = new VideoControllerView(activity.getApplicationContext());

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // Start playback

            if ((currentTrack != null) & (currentTrackPath != null)) {
                // Paths of ten characters or fewer are not opened.
                if (currentTrackPath.length() > 10) {

                    try {
                        fis = new FileInputStream(new File(currentTrackPath));
                        mediaPlayer.setDataSource(fis.getFD());
                        mediaPlayer.prepare();
                        // Seeks to the saved position so playback continues where it stopped
                        // before the player was released.
                        mediaPlayer.seekTo(lastKnownPos);
                        mediaPlayer.start();

                    } catch (IOException e) {

                        // On a read or prepare failure the error is only logged; the player stays
                        // created but holds no data source.
                        Log.e("", "Could not open file for playback.", e);

                    } finally {
                        if (fis != null) {
                            try {
                                // The stream is closed after prepare; the player keeps its own use
                                // of the file descriptor.
                                fis.close();
                            } catch (IOException ex) {
                                // ignore ..
                            }
                        }

                    }

                }
            }

        }

    }

    @Override
    public final void seekTo(int msec) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(msec);
        }
    }

    @Override
    public void setVolumeTo(float leftVolume, float rightVolume) {
        // not used at the moment
    }

    @Override
    public final void start() {
        // Builds the player first if a focus loss or onDestroy released it.
        if (mediaPlayer == null) {
            prepareMediaPlayer();

        }

        mediaPlayer.start();

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        // Attaches the surface to the current player before starting playback.
        mediaPlayer.setDisplay(holder);

        start();


    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void toggleFullScreen() {

    }

    /**
     * Switches only when the new track differs by equals, the fragment is visible and nothing is
     * playing. Any other call leaves the current track unchanged.
     */
    public final void switchTrackTo(ResourceItem newTrack, String externalPath) {


        // wechsel nur, wenn nötig
        if ((currentTrack == null) || (!currentTrack.equals(newTrack))) {

            // Zeige Tracknummer&Position nur wenn View erzeugt/sichtbar
            if (isVisible()) {
                if (!isPlaying()) {
                    // A permanent focus loss released the player; a new one asks for focus again.
                    if (mediaPlayer == null) {
                        prepareMediaPlayer();
                    }

                    currentTrack = newTrack;

                    tv.setText(currentTrack + "");

                    // The player is stopped and reset so it can take a new data source; the new
                    // track then starts from position 0.
                    mediaPlayer.stop();
                    // position for new track is start
                    lastKnownPos = 0;
                    mediaPlayer.reset();

                    FileInputStream fis = null;
                    try {
                        // The file path is built from externalPath, the platform separator and the
                        // track's local file name.
                        currentTrackPath = externalPath + File.separator + currentTrack.buildLocalFileName();
                        fis = new FileInputStream(new File(currentTrackPath));
                        mediaPlayer.setDataSource(fis.getFD());
                        mediaPlayer.prepare();
                        mediaPlayer.seekTo(lastKnownPos);
                        mediaPlayer.start();

                    } catch (IOException e) {
                        Log.e("", "Could not open file for playback.", e);
                    } finally {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (IOException ex) {
                                // ignore ..
                            }
                        }
                    }

                }
            }
        }
    }
}
