/*
 * Shows one resource set made of images, a text title and body, and an audio or video track, and
 * plays the track with a MediaPlayer drawn on a TextureView. onCreate requests audio focus and
 * creates a player and controller. onCreateView reads the resource configs, fills the views, and
 * sets hasAudio, hasVideo, imageResourceCount and currentTrackPath before preparing a player
 * again. When the texture surface appears, a new player is bound to it and prepared
 * asynchronously, and its prepared callback starts an orientation listener that switches between
 * the portrait layout and a black landscape fullscreen layout. The player, controller, orientation
 * flags, saved position and video size are fields shared by all these callbacks.
 */
package de.lanribex.beacon.basis.modul.video;

import android.app.ActionBar;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.main.config.BeaconConfig;
import de.lanribex.beacon.basis.main.config.ResourceConfig;
import de.lanribex.beacon.basis.main.config.ResourceItem;
import de.lanribex.beacon.basis.main.config.ResourceSetConfig;
import de.lanribex.beacon.basis.main.config.RessourceType;
import de.lanribex.beacon.basis.utils.BitmapUtils;
import de.lanribex.beacon.basis.utils.Helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Acts as the prepared listener for players built by prepareMediaPlayer, as the MediaPlayerControl
 * handed to VideoControllerView in onPrepared, as the TextureView's surface listener, and as the
 * click listener for four views registered in onViewCreated.
 */
public class AudioGuideDisplayFragment extends Fragment implements MediaPlayer.OnPreparedListener, VideoControllerView.MediaPlayerControl, TextureView.SurfaceTextureListener, View.OnClickListener {

    protected static final String TAG = AudioGuideDisplayFragment.class.getSimpleName();

    /**
     * Created in onCreate. The same listener object is passed to requestAudioFocus and to
     * abandonAudioFocus, so the focus given back is the focus that was requested.
     */
    protected AudioManager am;
    protected OnAudioFocusChangeListener afChangeListener;

    /**
     * Absolute path of the audio or video file to play. onCreateView sets it, onCreate restores it
     * from the "filePath" key, and switchTrackTo replaces it. While it is null, prepareMediaPlayer
     * returns before setting a data source.
     */
    private String currentTrackPath;

    /**
     * Item whose file is currently loaded. switchTrackTo builds its new path from this item's
     * local file name.
     */
    private ResourceItem currentTrack = null;
    private View scrollView1, fullscreen_image_container, default_view_container, new_content_container;

    private RelativeLayout rlAudiogouideBg, rlDisplayTitle, rlDisplayTitle_fullscreen, rlControlPanel, rlTitleBar, rlTitleBarMenu;
    private ImageView ivVideoAudioImage, fullscreenImage, ivPLayButton, ivAudioOrVideo, ivAudioOrVideo_fullscreen, ivControlMedia, ivFavoriteIcon, new_content, caretView, closeBtn, volumeUp, volumeDown;
    private TextView tvTextContent, tvAgDisplayTitle, tvTitleText, tvTitleText_fullscreen;
    private Button ivPlayButtonOverlay;
    private FrameLayout flSurfaceMediaPlayer;

    private TextureView mPreview;

    private Bitmap background;

    private Helper helper;

    private String filePath;

    private MediaPlayer mediaPlayer;

    OrientationEventListener myOrientationEventListener;

    /**
     * hasAudio and hasVideo are rebuilt by each onCreateView. isPortrait records the last layout
     * applied by the orientation listener. showMediaControler records whether the controller was
     * last told to show or to hide.
     */
    private boolean hasAudio, hasVideo, isPortrait = true, showMediaControler = true;
    /**
     * isDownloaded comes from the video item's internal-file flag, and onStart rebuilds a missing
     * player only when it is set. announce selects the accessibility announcement. blockOnDisplay
     * makes onCreateView report the document as shown, and it stops pause and start from changing
     * that report.
     */
    private boolean isDownloaded, announce, blockOnDisplay;
    private boolean _fromDoc;
    private String _pActionId;
    private VideoModule module;

    /**
     * Pixel size of the video, set by calculateVideoSize with a 300 by 400 fallback. Both are 0
     * until it runs. The sizing methods use their ratio as the aspect ratio.
     */
    private float mVideoWidth, mVideoHeight;

    private LinearLayout lnAG;
    /**
     * Static, so a value written by one instance is seen by every instance. onCreateView writes
     * the video item's file name here.
     */
    private static String FILE_NAME;
    /**
     * small delta to make portrait a little bit more approved
     */
    private static final int THRESHOLD = 46;
    /**
     * Resource set to display. The constructor supplies it, and onCreate replaces it from the
     * "resConf" key when a saved bundle is given.
     */
    private ResourceSetConfig rsconf;
    /**
     * Null until prepareMediaPlayer runs with an attached activity. Each such call replaces it
     * with a new controller.
     */
    private VideoControllerView mediaController;
    /**
     * Number of IMAGE resources in the set. Exactly 2, with no audio or video, turns on image mode
     * (see hasImage).
     */
    private int imageResourceCount;
    private String fileName;
    private int displayWidth;
    private int displayHeight;
    private ResourceItem title;
    private BitmapDrawable bmpDrawable;
    /**
     * Playback position in milliseconds. prepareMediaPlayer and switchTrackTo seek here right
     * after preparing.
     */
    private int lastKnownPos;

    /**
     * Scales by densityDpi / DENSITY_DEFAULT (160). For example, 10 dp on a 480 dpi screen gives
     * 10 × 3 = 30 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        return px;
    }

    /**
     * Inverse of convertDpToPixel. For example, 30 px on a 480 dpi screen gives 30 / 3 = 10 dp.
     */
    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        return dp;
    }

    /**
     * A public no-argument constructor lets the framework re-create the fragment.
     */
    public AudioGuideDisplayFragment() {

    }

    /**
     * Stores the set and the display options, then looks up each resource in the current config to
     * find the title. Every TEXT resource overwrites title with its first item, so the last TEXT
     * resource in the list wins. With no current config, title stays null.
     */
    public AudioGuideDisplayFragment(ResourceSetConfig resConf, VideoModule mod, boolean blockDoc, boolean announce, boolean fromDoc, String proxAction) {
        this();
        this._fromDoc = fromDoc;
        this.announce = announce;
        this._pActionId = proxAction;
        this.module = mod;
        this.blockOnDisplay = blockDoc;
        this.rsconf = resConf;

        BeaconConfig bconf = BeaconCMSApp.getInstance().getCurrentConfig();

        if (bconf != null) {
            for (Integer rid : this.rsconf.getResources()) {
                ResourceConfig rconf = bconf.getResource(rid);
                if (rconf.getResType() == RessourceType.TEXT) {
                    // A TEXT resource with an empty item list makes get(0) throw
                    // IndexOutOfBoundsException out of the constructor.
                    this.title = rconf.getItems().get(0);
                }
            }

        }
    }

    public View getNewContentView() {
        return this.new_content_container;
    }

    /**
     * Reads the video's height and width from the file's metadata. If either value is missing, or
     * extraction throws a RuntimeException, it falls back to 300 wide and 400 high. For example,
     * metadata values "1080" and "1920" give mVideoHeight 1080 and mVideoWidth 1920. Nothing
     * changes while currentTrackPath is null.
     */
    private void calculateVideoSize() {
        try {
            if (currentTrackPath != null) {
                File f = new File(currentTrackPath);
                // Only logs. The metadata read below runs whether or not the file exists.
                if (!f.exists() && !f.canRead())
                    Log.e("ERROR!", "Datei existiert nicht!");
                else
                    Log.e("ERROR!", "Datei existiert!" + f.getTotalSpace());
                MediaMetadataRetriever retriever = null;
                String height = null;
                String width = null;
                try {
                    retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(currentTrackPath);
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
                    height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                } catch (RuntimeException ex) {
                    // Assume this is a corrupt video file.
                }
                // Both values must be present to be used. If one is missing, both take the
                // fallback, so a known height is never paired with a default width.
                if (height != null && width != null) {
                    mVideoHeight = Float.parseFloat(height);
                    mVideoWidth = Float.parseFloat(width);
                } else {
                    mVideoHeight = 400;
                    mVideoWidth = 300;
                }
            }
        } catch (NumberFormatException nfe) {
            Log.d(TAG, nfe.getMessage());
        }
    }

    /**
     * True only for the portrait sensor ranges that isPortrait accepts.
     */
    public boolean canDismiss(int orientation) {
        return isPortrait(orientation);
    }

    /**
     * Reports 0 while no player exists, for example after a permanent audio focus loss.
     */
    public final int getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;

    }

    /**
     * Stores the default display's pixel size in displayWidth and displayHeight. It needs an
     * attached activity.
     */
    public void getDisplayMetrics() {
        WindowManager wm = (WindowManager) getActivity().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        displayHeight = metrics.heightPixels;
        displayWidth = metrics.widthPixels;
    }

    public final int getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    public ResourceItem getTitle() {
        return title;
    }

    /**
     * Toggles the controller and the showMediaControler flag together. It expects mediaController
     * to have been created by prepareMediaPlayer.
     */
    public void hideOrShow(View v) {
        if (showMediaControler) {
            showMediaControler = false;
            mediaController.hide();
        } else {
            showMediaControler = true;
            mediaController.show();
        }
    }

    /**
     * Init UI
     *
     * @param v
     */
    private void initUI(View v) {
        ivPLayButton = (ImageView) v.findViewById(R.id.iv_ag_play_media);
        ivPlayButtonOverlay = (Button) v.findViewById(R.id.iv_ag_play_media_overlay);
        rlAudiogouideBg = (RelativeLayout) v.findViewById(R.id.rl_pagerframe);
        rlDisplayTitle = (RelativeLayout) v.findViewById(R.id.rl_ag_display_title);
        // Touches on the title switch to the full-screen image only in image mode. The touch is
        // consumed in every case.
        rlDisplayTitle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (hasImage()) {
                    showFullscreen();
                }
                return true;
            }

            // Hides the normal layout and shows the full-screen image container that initUI looked
            // up.
            private void showFullscreen() {
                default_view_container.setVisibility(View.GONE);
                fullscreen_image_container.setVisibility(View.VISIBLE);
            }
        });
        rlDisplayTitle_fullscreen = (RelativeLayout) v.findViewById(R.id.rl_ag_display_title_fullscreen);
        // Touching the full-screen title reverses showFullscreen, again only in image mode.
        rlDisplayTitle_fullscreen.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (hasImage()) {
                    hideFullscreen();
                }
                return true;
            }

            private void hideFullscreen() {
                fullscreen_image_container.setVisibility(View.GONE);
                default_view_container.setVisibility(View.VISIBLE);
            }
        });
        tvAgDisplayTitle = (TextView) v.findViewById(R.id.tv_ag_display_title_head);
        ivVideoAudioImage = (ImageView) v.findViewById(R.id.iv_ag_video_audio_image);

        scrollView1 = v.findViewById(R.id.scrollView1);
        // Fullscreen image view and container
        fullscreen_image_container = v.findViewById(R.id.fullscreen_image_container);
        fullscreenImage = (ImageView) v.findViewById(R.id.fullscreen_image);
        default_view_container = v.findViewById(R.id.default_view_container);
        ivFavoriteIcon = (ImageView) v.findViewById(R.id.iv_ag_va_fav);
        mPreview = (TextureView) v.findViewById(R.id.surfaceView_audioguide);
        ivControlMedia = (ImageView) v.findViewById(R.id.iv_ag_controlpanel);
        rlControlPanel = (RelativeLayout) v.findViewById(R.id.rl_ag_controlpanel);
        flSurfaceMediaPlayer = (FrameLayout) v.findViewById(R.id.fl_audioguide_surface_mediaplayer);
        lnAG = (LinearLayout) v.findViewById(R.id.ln_ag);
        closeBtn = (ImageView) v.findViewById(R.id.iv_ag_va_close);
        new_content = (ImageView) v.findViewById(R.id.new_content);
        new_content_container = v.findViewById(R.id.new_content_container);
        caretView = (ImageView) v.findViewById(R.id.caret_view);
        tvTitleText = (TextView) v.findViewById(R.id.tv_ag_display_title);
        tvTitleText_fullscreen = (TextView) v.findViewById(R.id.tv_ag_display_title_fullscreen);
        ivAudioOrVideo = (ImageView) v.findViewById(R.id.iv_ag_display_video_or_audio);
        ivAudioOrVideo_fullscreen = (ImageView) v.findViewById(R.id.iv_ag_display_video_or_audio_fullscreen);
        tvTextContent = (TextView) v.findViewById(R.id.tv_vf_einfo_content_text);
        rlTitleBar = (RelativeLayout) v.findViewById(R.id.ln_ag_display_titlebar);
        rlTitleBarMenu = (RelativeLayout) v.findViewById(R.id.ln_ag_display_titlebar_menu);

        // Lets the body text scroll inside its own view.
        tvTextContent.setMovementMethod(new ScrollingMovementMethod());
        getActivity().getWindow().setFormat(PixelFormat.UNKNOWN);
        // The first playing player is built only after this registration leads to
        // onSurfaceTextureAvailable.
        mPreview.setSurfaceTextureListener(this);
    }

    /**
     * Uses two sensor ranges in degrees. 44 to 136 locks the activity to reverse landscape, and
     * 224 to 300 locks it to landscape. For example, 90 gives reverse landscape and 270 gives
     * landscape. A reading such as 200 matches neither range and changes nothing here, although
     * the orientation listener still clears isPortrait afterwards.
     */
    private void switchToLandscape(int orientation) {
        if (orientation >= 44 && orientation <= 136) {
            Log.i("VideoFullscreen", "Landscape 1");
            closeBtn.setVisibility(View.INVISIBLE);
            tvAgDisplayTitle.setVisibility(View.INVISIBLE);
            tvTitleText_fullscreen.setVisibility(View.INVISIBLE);
            rlAudiogouideBg.setBackgroundColor(Color.BLACK);
            lnAG.setBackgroundColor(Color.BLACK);
            // Hides the title, text and control views so that only the video remains on the black
            // background.
            setViewState(View.GONE);
            ActionBar actionBar = getActivity().getActionBar();
            actionBar.hide();
            // The requested orientation holds until the orientation listener or onPause requests
            // portrait again.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            setFullscreenSize();
        } else if (orientation >= 224 && orientation <= 300) {
            Log.i("VideoFullscreen", "Landscape 2");
            closeBtn.setVisibility(View.INVISIBLE);
            tvAgDisplayTitle.setVisibility(View.INVISIBLE);
            tvTitleText_fullscreen.setVisibility(View.INVISIBLE);
            rlAudiogouideBg.setBackgroundColor(Color.BLACK);
            lnAG.setBackgroundColor(Color.BLACK);
            setViewState(View.GONE);
            ActionBar actionBar = getActivity().getActionBar();
            actionBar.hide();
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setFullscreenSize();
        }
    }

    public final boolean isPlaying() {
        return mediaPlayer != null ? mediaPlayer.isPlaying() : false;
    }

    /**
     * A tap on the title, the text or the root layout only hides a visible controller. A tap on
     * the video surface toggles the controller.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_ag_display_title || id == R.id.tv_vf_einfo_content_text || id == R.id.ln_ag) {
            if (mediaController != null) {
                if (showMediaControler) {
                    showMediaControler = false;
                    mediaController.hide();
                }
            }
        } else if (id == R.id.fl_audioguide_surface_mediaplayer) {
            if (showMediaControler) {
                showMediaControler = false;
                mediaController.hide();
            } else {
                showMediaControler = true;
                mediaController.show();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("Orientation", "onConfigurationChanged: " + newConfig.orientation);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields when the activity is re-created, so rsconf, the
        // flags and the player survive without a bundle.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        Log.i(TAG, "onCreate Called");
        // The position is read under the key "lastKnowPos".
        if (savedInstanceState != null) {
            this.rsconf = (ResourceSetConfig) savedInstanceState.getSerializable("resConf");
            this.currentTrackPath = savedInstanceState.getString("filePath");
            this.lastKnownPos = savedInstanceState.getInt("lastKnowPos");
        }
        helper = Helper.getInstance(getActivity().getApplicationContext());

        // register audio and get audio focus
        am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // On a transient loss, playback pauses. On a gain, a missing player is rebuilt, then
        // started at full volume. On a permanent loss, focus is abandoned and the player released,
        // or lastKnownPos is reset to 0 if there is no player. On a duck, volume drops to 0.3.
        afChangeListener = new OnAudioFocusChangeListener() {
            public void onAudioFocusChange(int focusChange) {
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                    if (mediaPlayer != null) mediaPlayer.pause();
                } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                    if (mediaPlayer == null) prepareMediaPlayer();
                    mediaPlayer.start();
                    mediaPlayer.setVolume(1.0f, 1.0f);
                } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    am.abandonAudioFocus(afChangeListener);
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    } else {
                        lastKnownPos = 0;
                    }
                } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                    if (mediaPlayer != null) mediaPlayer.setVolume(0.3f, 0.3f);
                }

                // Keeps the landscape controller in step with the new play state after every focus
                // change.
                setMediaControllerLandscapeVisibility();
            }
        };

        // Unless a path was restored above, currentTrackPath is still null here. This call
        // therefore only requests audio focus and creates the controller, without setting a data
        // source.
        prepareMediaPlayer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is not attached to the container here. The framework adds the returned view
        // itself.
        View v = inflater.inflate(R.layout.fragment_audioguide_display, container, false);
        initUI(v);
        int langId = BeaconCMSApp.getInstance().getCurLangId();
        getDisplayMetrics();
        // With blockOnDisplay set, the module is told the document is showing for the whole life
        // of the view, because pause and start then leave that report alone.
        if (blockOnDisplay) {
            module.showingDocument(true);
        }

        // These are reset because a retained instance can build its view more than once, and the
        // loop below counts and flags from zero.
        hasAudio = false;
        hasVideo = false;
        imageResourceCount = 0;

        BeaconConfig bconf = BeaconCMSApp.getInstance().getCurrentConfig();

        if (bconf != null) {
            for (Integer rid : rsconf.getResources()) {
                ResourceConfig rconf = bconf.getResource(rid);
                // A language id without an item of its own falls back to the first item, as for
                // text below.
                int item = langId < rconf.getItems().size() ? langId : 0;
                // Types are handled in resource-list order. An AUDIO resource sets hasVideo to
                // false, but a VIDEO one never clears hasAudio. So audio followed by video leaves
                // both flags true, while video followed by audio leaves only hasAudio.
                if (rconf.getResType() == RessourceType.IMAGE) {
                    imageResourceCount++;
                    Bitmap bitmap;
                    // With several items, the item of the current language is used. A single item
                    // is used for every language and is marked as an internal file.
                    if (rconf.getItems().size() > 1)
                        fileName = rconf.getItems().get(item).getTextOrFile();
                    else {
                        rconf.getItems().get(0).setInternalFile(true);
                        fileName = rconf.getItems().get(0).getTextOrFile();
                    }
                    // Images, audio and video are all read from the "current/" folder under the
                    // helper's internal path.
                    filePath = helper.getDefaultPathInternal() + "current/";
                    try {
                        // Loads the same file twice: one bitmap for the blurred background and one
                        // for the two image views.
                        background = helper.getBitmapFromInternal(filePath, fileName);
                        bitmap = helper.getBitmapFromInternal(filePath, fileName);
                        ivVideoAudioImage.setImageBitmap(bitmap);
                        fullscreenImage.setImageBitmap(bitmap);
                        // blur image
                        Bitmap blurredBitmap = BitmapUtils.blurBitmap(background, getActivity().getApplicationContext());
                        // If blurring returns null, the previous background stays. Any error,
                        // including an out-of-memory error, leaves all three views unchanged.
                        if (blurredBitmap != null) {
                            bmpDrawable = BitmapUtils.createBitmapDrawable(getResources(), blurredBitmap);
                            rlAudiogouideBg.setBackground(bmpDrawable);
                        }
                    } catch (OutOfMemoryError ofe) {
                        // ignore
                    } catch (Exception e) {
                        // ignore
                    }
                }
                // The title and body fall back separately to the first item when the item for
                // langId throws, for example an index past the end of the list.
                if (rconf.getResType() == RessourceType.TEXT) {
                    try {
                        String title = rconf.getItems().get(langId).getTitle();
                        tvTitleText.setText(title);
                        tvTitleText_fullscreen.setText(title);
                    } catch (Exception e) {
                        String title = rconf.getItems().get(0).getTitle();
                        tvTitleText.setText(title);
                        tvTitleText_fullscreen.setText(title);

                    }
                    try {
                        tvTextContent.setText(rconf.getItems().get(langId).getTextOrFile());
                    } catch (Exception e) {
                        tvTextContent.setText(rconf.getItems().get(0).getTextOrFile());
                    }
                }
                if (rconf.getResType() == RessourceType.AUDIO) {
                    hasAudio = true;
                    setAudioOrVideoGraphic(ivAudioOrVideo, R.drawable.icon_audio);
                    setAudioOrVideoGraphic(ivAudioOrVideo_fullscreen, R.drawable.icon_audio);
                    hasVideo = false;
                    String path = helper.getDefaultPathInternal() + "current/";
                    // With one item, item is always 0 because langId must be below a size of 1, so
                    // currentTrack below is the same item as the path.
                    if (rconf.getItems().size() > 1)
                        currentTrackPath = path + rconf.getItems().get(item).getTextOrFile();
                    else {
                        rconf.getItems().get(0).setInternalFile(true);
                        currentTrackPath = path + rconf.getItems().get(0).getTextOrFile();
                    }
                    currentTrack = rconf.getItems().get(item);
                    Log.i(AudioGuideDisplayFragment.class.getSimpleName(), currentTrackPath);
                }
                if (rconf.getResType() == RessourceType.VIDEO) {
                    hasVideo = true;
                    String path = helper.getDefaultPathInternal() + "current/";
                    String trackPath;
                    if (rconf.getItems().size() > 1) {
                        trackPath = path + rconf.getItems().get(item).getTextOrFile();
                        FILE_NAME = rconf.getItems().get(item).getTextOrFile();
                        isDownloaded = rconf.getItems().get(item).isInternalFile();
                    } else {
                        rconf.getItems().get(0).setInternalFile(true);
                        trackPath = path + rconf.getItems().get(0).getTextOrFile();
                        FILE_NAME = rconf.getItems().get(0).getTextOrFile();
                        isDownloaded = rconf.getItems().get(0).isInternalFile();
                    }
                    Log.i(AudioGuideDisplayFragment.class.getSimpleName(), trackPath);
                    // Only a video marked as internal becomes the current track and has its size
                    // measured. Otherwise a toast is shown, and currentTrackPath keeps any value
                    // set earlier in the loop.
                    if (isDownloaded) {
                        setAudioOrVideoGraphic(ivAudioOrVideo, R.drawable.icon_video);
                        setAudioOrVideoGraphic(ivAudioOrVideo_fullscreen, R.drawable.icon_video);
                        currentTrackPath = trackPath;
                        currentTrack = rconf.getItems().get(item);
                        // Must run after currentTrackPath is assigned, because it reads the file
                        // at that path.
                        calculateVideoSize();
                    } else {
                        Toast.makeText(getActivity(), "Ressource nicht vorhanden!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        // The visibility updates depend on the final hasAudio, hasVideo and imageResourceCount, so
        // they run only after the whole loop.
        updateMediaPlayViewsVisibility();
        updateResourceViewVisibility();
        // Now that the path is known, this prepares synchronously and seeks to lastKnownPos. It
        // also requests audio focus again and replaces the controller.
        prepareMediaPlayer();

        return v;
    }

    /**
     * True when the set has any audio or video, which is what makes the control panel and the
     * full-screen title appear.
     */
    private boolean showMediaControlPanel() {
        return hasAudio || hasVideo;
    }

    /**
     * Image mode needs exactly two images and no media. For example, one or three images give
     * false.
     */
    private boolean hasImage() {
        return !hasVideo && !hasAudio && imageResourceCount == 2;
    }

    /**
     * Changes nothing when media is present. Without media, two images give the image icon and a
     * visible caret, and any other count (0, 1, 3 and so on) gives the media icon and hides the
     * caret.
     */
    private void updateResourceViewVisibility() {
        if (!hasVideo && !hasAudio) {
            if (imageResourceCount == 2) {
                ivAudioOrVideo.setImageResource(R.drawable.icon_image);
                ivAudioOrVideo_fullscreen.setImageResource(R.drawable.icon_image);
                // Animation
                caretView.setVisibility(View.VISIBLE);
                caretView.setImageResource(R.drawable.icon_caret_down);
            } else {
                ivAudioOrVideo.setImageResource(R.drawable.icon_media);
                ivAudioOrVideo_fullscreen.setImageResource(R.drawable.icon_media);
                caretView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The panel shows for audio or video, but the play buttons show only for video.
     */
    private void updateMediaPlayViewsVisibility() {
        if (showMediaControlPanel()) {
            rlControlPanel.setVisibility(View.VISIBLE);
            if (hasVideo) {
                ivPLayButton.setVisibility(View.VISIBLE);
                ivPlayButtonOverlay.setVisibility(View.VISIBLE); // Accessibility
            } else {
                ivPLayButton.setVisibility(View.GONE);
                ivPlayButtonOverlay.setVisibility(View.GONE); // Accessibility
            }
        } else {
            rlControlPanel.setVisibility(View.GONE);
            // Accessibility
            ivPLayButton.setVisibility(View.GONE);
            ivPlayButtonOverlay.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onDestroy() {
        Log.i("ss", "destroy");
        // The position is kept and the player stopped only while playing. Any player is released,
        // and the audio focus is given back.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                lastKnownPos = mediaPlayer.getCurrentPosition();
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        am.abandonAudioFocus(afChangeListener);
        // Disabling the listener stops rotation callbacks that would touch views and the activity
        // after destruction.
        if (myOrientationEventListener != null) {
            myOrientationEventListener.disable();
        }
        background = null;
        mPreview = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the fragment requests portrait, undoing any landscape lock set by
        // switchToLandscape.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        PowerManager pmo;

        pmo = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        boolean screenOff = false;
        // isInteractive exists from API 20. Older versions use isScreenOn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            screenOff = !pmo.isInteractive(); // if screen is not on
        } else {
            screenOff = !pmo.isScreenOn();
        }

        if (screenOff) {
            isPlaying();
        }
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        try {
            mediaController.setMediaPlayer(this);
            mediaController.setAnchorView((ViewGroup) getView().findViewById(R.id.rl_pagerframe));
            mediaController.show();
        } catch (Exception e) {
            // Nothing
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.i(TAG, "onSaveInstanceState");

    }

    @Override
    public final void onStart() {
        // Rebuilds a player that is missing, for example after a permanent focus loss, but only
        // for a downloaded video. This runs before super.onStart().
        if (mediaPlayer == null && isDownloaded) {
            prepareMediaPlayer();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the module's document flag on every stop, including when blockOnDisplay is set.
        module.showingDocument(false);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // This releases and replaces whatever player prepareMediaPlayer created. Only this one is
        // bound to the texture surface and prepared asynchronously.
        Surface s = new Surface(surface);
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = new MediaPlayer();
        FileInputStream fi;
        try {
            // A missing file, or a null path, makes this return. The new player is left with no
            // data source and no surface.
            fi = new FileInputStream(new File(currentTrackPath));
        } catch (Exception e) {
            return;
        }

        try {
            // Data-source errors are only printed. Preparing an idle player then throws
            // IllegalStateException, which the catch below handles by returning.
            mediaPlayer.setDataSource(fi.getFD());
            fi.close();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Video frames are drawn into the TextureView's SurfaceTexture through this Surface.
        mediaPlayer.setSurface(s);
        mediaPlayer.setLooping(false);

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                // The orientation listener is created only once the video is prepared, so rotation
                // handling never runs before the video size and player exist. One from an earlier
                // preparation is disabled first.
                if (myOrientationEventListener != null) myOrientationEventListener.disable();
                myOrientationEventListener = new OrientationEventListener(getActivity().getApplicationContext(), SensorManager.SENSOR_DELAY_NORMAL) {
                    @Override
                    public void onOrientationChanged(int orientation) {
                        Log.i(TAG, orientation + "");

                        // Negative readings, such as the unknown value when the device lies flat,
                        // are ignored.
                        if (orientation < 0) {
                            return;
                        }
                        // The portrait layout is re-applied only on the change from landscape, so
                        // repeated portrait readings do nothing. The landscape branch runs again
                        // on every landscape reading.
                        if (isPortrait(orientation)) {
                            if (isPortrait == false) {
                                isPortrait = true;
                                closeBtn.setVisibility(View.VISIBLE);
                                tvAgDisplayTitle.setVisibility(View.VISIBLE);
                                tvTitleText_fullscreen.setVisibility(View.VISIBLE);
                                setPortraitSize();
                                rlAudiogouideBg.setBackground(bmpDrawable);
                                lnAG.setBackgroundColor(getResources().getColor(R.color.background_light2_alpha));
                                //evtl im Landscape nicht auf View.VISIBLE setzen
                                setViewState(View.VISIBLE);
                                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            }
                            Log.e(TAG, "Portrait!!!");
                        } else {
                            // Sizes the texture view to the video's own pixel size before the
                            // landscape layout is applied.
                            updateTextureViewSize((int) mVideoWidth, (int) mVideoHeight);
                            switchToLandscape(orientation);
                            isPortrait = false;
                            Log.e(TAG, "Landscape!!! orientation: " + orientation);
                        }
                        setMediaControllerLandscapeVisibility();

                    }

                };
                myOrientationEventListener.enable();
            }
        });
        try {
            mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return;
        }

        // Applies the fixed portrait box right away, while asynchronous preparation is still
        // running.
        setPortraitSize(); // Set Default by startup
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void toggleFullScreen() {

    }

    /**
     * Acts only in landscape with a player present. Playing hides the controller and paused shows
     * it, so the video stays uncovered while it runs. Portrait leaves the controller as it is.
     */
    private void setMediaControllerLandscapeVisibility() {
        if (mediaPlayer != null && !isPortrait) {
            if (mediaPlayer.isPlaying()) {
                showMediaControler = false;
                mediaController.hide();
            } else {
                showMediaControler = true;
                mediaController.show();
            }
        }
    }

    /**
     * Same steps as a tap on the play button: start playback, then show the controller if it
     * exists.
     */
    private void updateVideoPlayMode() {
        start();
        if (mediaController != null) {
            mediaController.show();
            showMediaControler = true;
        }
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        try {
            menu.removeItem(R.id.menu_item_share);
        } catch (Exception e) {
        }
        try {
            menu.removeItem(R.id.menu_item_aglist_reset);
        } catch (Exception e) {
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // The action bar is hidden first and then shown again unless the fragment was opened from
        // a document. In that case, the fragment's own title bar is used instead of the menu title
        // bar.
        getActivity().getActionBar().hide();

        if (_fromDoc) {
            getActivity().getActionBar().hide();
            rlTitleBar.setVisibility(View.VISIBLE);
            rlTitleBarMenu.setVisibility(View.GONE);
        } else {
            getActivity().getActionBar().show();
            rlTitleBar.setVisibility(View.GONE);
            rlTitleBarMenu.setVisibility(View.VISIBLE);
        }

        ivPLayButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The first start shows the controller and marks it shown.
                start();
                if (mediaController != null) {
                    mediaController.show();
                    showMediaControler = true;
                }
            }
        });

        ivPlayButtonOverlay.setContentDescription(getString(R.string.cd_ag_display_play_video));
        ivPlayButtonOverlay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The overlay is the accessible play control and acts only for video. Once start()
                // has made the play button INVISIBLE, the overlay toggles pause and resume
                // directly. Before that, it performs the first start.
                if (hasVideo) {
                    if (ivPLayButton.getVisibility() == View.INVISIBLE) { // Accessibility

                        // A player released on a permanent focus loss is rebuilt first.
                        if (isPlaying()) {
                            mediaPlayer.pause();
                        } else {
                            if (mediaPlayer == null) prepareMediaPlayer();
                            mediaPlayer.start();
                        }
                    } else {
                        start();
                        if (mediaController != null) {
                            mediaController.show();
                            showMediaControler = true;
                        }
                    }
                    // Updates the controller's play or pause icon to match the state just changed.
                    mediaController.updatePausePlay();

                    // Accessibility
                    if (mediaPlayer.isPlaying()) {
                        ivPlayButtonOverlay.setContentDescription(getString(R.string.cd_ag_display_pause_video));
                    } else {
                        ivPlayButtonOverlay.setContentDescription(getString(R.string.cd_ag_display_play_video));
                    }

                    setMediaControllerLandscapeVisibility();
                }
            }
        });

        // Toggles the controller the same way hideOrShow does.
        ivControlMedia.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (showMediaControler) {
                    showMediaControler = false;
                    mediaController.hide();
                } else {
                    showMediaControler = true;
                    mediaController.show();
                }
            }
        });

        closeBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getActivity().onBackPressed();
            }
        });

        new_content_container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getActivity().onBackPressed();
            }
        });

        ivFavoriteIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String sendMsg = "";
                // The module returns whether the set is now a favourite. The icon and the toast
                // follow that result.
                boolean added = module.updateFavoriteState(rsconf.getId(), _pActionId);
                if (added) {
                    ivFavoriteIcon.setImageResource(R.drawable.ic_fav_true);
                    sendMsg = "Add ProxAction to Favorites";
                } else {
                    ivFavoriteIcon.setImageResource(R.drawable.ic_fav_false);
                    sendMsg = "Remove ProxAction from Favorites";
                }

                if (!sendMsg.isEmpty()) {
                    Toast.makeText(getActivity(), sendMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Sets the favourite icon's starting state from the module.
        module.updateFavoriteStateFirst(rsconf.getId(), _pActionId, ivFavoriteIcon);

        // These four views are handled by the fragment's onClick, which branches on the view id.
        flSurfaceMediaPlayer.setOnClickListener(this);
        rlDisplayTitle.setOnClickListener(this);
        tvTextContent.setOnClickListener(this);
        lnAG.setOnClickListener(this);

        // Accessibility
        tvTitleText.requestFocus();
        if (announce) {
            tvTitleText.announceForAccessibility(getString(R.string.cd_ag_display_new_area) + ": " + tvTitleText.getText());
        } else {
            tvTitleText.announceForAccessibility(tvTitleText.getText());
        }
    }

    /**
     * Pauses any player. Unless blockOnDisplay is set, it tells the module the document is no
     * longer shown, then resets both content descriptions to "play".
     */
    public final void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }

        if (!blockOnDisplay) {
            module.showingDocument(false);
        }

        // Accessibility
        ivPLayButton.setContentDescription(getString(R.string.cd_ag_display_play_video));
        ivPlayButtonOverlay.setContentDescription(getString(R.string.cd_ag_display_play_video));

        Log.d("Accessibility", "Video pause");
    }

    /**
     * Always releases any old player and creates a new one with this fragment as its prepared
     * listener, then requests permanent focus on the music stream. Without an activity it returns
     * right after the focus request. Otherwise it creates a new controller. When focus is granted
     * and a path is set, it loads the file, prepares synchronously and seeks to lastKnownPos. If
     * focus is denied, the new player stays idle with no data source.
     */
    private void prepareMediaPlayer() {
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setVolume(1.0F, 1.0F);

        int ret = am.requestAudioFocus(afChangeListener,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        // Each call replaces the controller, so code that uses mediaController afterwards works
        // with the newest one.
        mediaController = new VideoControllerView(activity.getApplicationContext());
        if (ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            FileInputStream fis = null;
            try {
                if (currentTrackPath == null) {
                    return;
                }
                fis = new FileInputStream(new File(currentTrackPath));
                mediaPlayer.setDataSource(fis.getFD());
                mediaPlayer.prepare();
                // Restores the saved position, which is 0 unless onDestroy, a saved bundle or an
                // earlier track set it.
                mediaPlayer.seekTo(lastKnownPos);
            } catch (IOException ioe) {
                Log.e("", "Could not open file for playback.", ioe);
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        // nothing here
                    }
                }
            }
        }

    }

    /**
     * The position is in milliseconds. The call is ignored while no player exists.
     */
    public final void seekTo(int pos) {
        if (mediaPlayer != null) mediaPlayer.seekTo(pos);
    }

    /**
     * Sets the drawable as the view's background, not its image. A null view is skipped.
     */
    public void setAudioOrVideoGraphic(ImageView view, int drawable) {
        if (view == null) return;
        view.setBackgroundResource(drawable);
    }

    /**
     * Fits the video inside 90% of the display while keeping its aspect ratio. For example, a
     * 1920×1080 video (1.78) on a 2340×1080 display gives a 2106×972 box (2.17). Since 1.78 ≤
     * 2.17, the height is used: width 1.78 × 972 = 1728, height 972.
     */
    private void setFullscreenSize() {

        float videoProportion = mVideoWidth / mVideoHeight;

        Point size = new Point();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        display.getSize(size);

        float screenWidth = (float) (size.x * 0.9);
        float screenHeight = (float) (size.y * 0.9);
        float screenProportion = screenWidth / screenHeight;

        // Get the SurfaceView layout parameters
        android.view.ViewGroup.LayoutParams lp = mPreview.getLayoutParams();

        if (videoProportion > screenProportion) {
            lp.width = (int) screenWidth;
            lp.height = (int) (screenWidth / videoProportion);
            Log.i("VideoFullscreen", " use width - width: " + lp.width + " height: " + lp.height);
        } else {
            lp.width = (int) (videoProportion * screenHeight);
            lp.height = (int) screenHeight;
            Log.i("VideoFullscreen", " use height - width: " + lp.width + " height: " + lp.height);
        }
    }

    /**
     * Fits the video inside a fixed 1024×600 box (1.71), whatever the display size. A 1920×1080
     * video (1.78) is wider, so it becomes 1024 wide and 576 high. The 300×400 fallback (0.75)
     * becomes 450 wide and 600 high.
     */
    private void setPortraitSize() {

        float videoProportion = mVideoWidth / mVideoHeight;

        Point size = new Point();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        display.getSize(size);

        float screenWidth = 1024;
        float screenHeight = 600;
        float screenProportion = screenWidth / screenHeight;

        // Get the SurfaceView layout parameters
        android.view.ViewGroup.LayoutParams lp = mPreview.getLayoutParams();

        if (videoProportion > screenProportion) {
            lp.width = (int) screenWidth;
            lp.height = (int) (screenWidth / videoProportion);
        } else {
            lp.width = (int) (videoProportion * screenHeight);
            lp.height = (int) screenHeight;
        }
    }

    /**
     * Shows or hides the title, text and icon views together. _fromDoc decides which title bar is
     * affected. The full-screen title and the control panel are changed only when the set has
     * audio or video.
     */
    public void setViewState(int state) {
        rlDisplayTitle.setVisibility(state);
        tvTextContent.setVisibility(state);
        tvTitleText.setVisibility(state);
        ivAudioOrVideo.setVisibility(state);
        ivAudioOrVideo_fullscreen.setVisibility(state);
        if (_fromDoc) {
            rlTitleBar.setVisibility(state);
        } else {
            rlTitleBarMenu.setVisibility(state);
        }

        if (showMediaControlPanel()) {
            tvTitleText_fullscreen.setVisibility(state);
            rlControlPanel.setVisibility(state);
        }
    }

    @Override
    public void setVolumeTo(float left, float right) {

        if (mediaPlayer != null) {
            mediaPlayer.setVolume(left, right);
        }
    }

    /**
     * Rebuilds a missing player, starts it, and hides the play button by making it INVISIBLE,
     * which the overlay click checks. For video, it also hides the still image. Unless
     * blockOnDisplay is set, it tells the module a document is showing.
     */
    public final void start() {

        // Accessibility
        Log.d("Accessibility", "Video start");

        ivPlayButtonOverlay.setContentDescription(getString(R.string.cd_ag_display_pause_video));

        if (mediaPlayer == null) {
            prepareMediaPlayer();
        }

        mediaPlayer.start();
        ivPLayButton.setVisibility(View.INVISIBLE);

        if (hasVideo) {
            ivVideoAudioImage.setVisibility(View.GONE);
        }

        if (!blockOnDisplay) {
            module.showingDocument(true);
        }

        setMediaControllerLandscapeVisibility();
    }

    /**
     * Acts only while the fragment is visible and nothing is playing. It stops and resets the
     * player, loads currentTrack's local file name from dir, prepares it and seeks to 0. While
     * playing, the call does nothing.
     */
    public final void switchTrackTo(String dir) {
        if (!isVisible()) return;
        if (!mediaPlayer.isPlaying()) {
            // stop current track and start new track
            mediaPlayer.stop();
            lastKnownPos = 0;
            mediaPlayer.reset();
            FileInputStream fis = null;
            try {
                // The new path joins dir with the local file name of currentTrack, the item that
                // onCreateView took the audio or video track from.
                currentTrackPath = dir + File.separator + currentTrack.buildLocalFileName();
                fis = new FileInputStream(new File(currentTrackPath));
                mediaPlayer.setDataSource(fis.getFD());
                mediaPlayer.prepare();
                mediaPlayer.seekTo(lastKnownPos);
            } catch (IOException ioe) {
                Log.e("", "Could not open file for playback.", ioe);
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        // nothing here
                    }
                }
            }
        }
    }

    /**
     * Scales the texture by comparing the video size with the given view size, then centres a view
     * of that size. For example, a 1920×1080 video in a 960×540 view is larger on both sides,
     * giving scale 2 and 2. The listener passes the video's own size, so no branch matches and the
     * scale stays 1.
     */
    private void updateTextureViewSize(int viewWidth, int viewHeight) {
        float scaleX = 1.0f;
        float scaleY = 1.0f;

        if (mVideoWidth > viewWidth && mVideoHeight > viewHeight) {
            scaleX = mVideoWidth / viewWidth;
            scaleY = mVideoHeight / viewHeight;
        } else if (mVideoWidth < viewWidth && mVideoHeight < viewHeight) {
            scaleY = viewWidth / mVideoWidth;
            scaleX = viewHeight / mVideoHeight;
        } else if (viewWidth > mVideoWidth) {
            scaleY = (viewWidth / mVideoWidth) / (viewHeight / mVideoHeight);
        } else if (viewHeight > mVideoHeight) {
            scaleX = (viewHeight / mVideoHeight) / (viewWidth / mVideoWidth);
        }

        // Calculate pivot points
        int pivotPointX = viewWidth / 2;
        int pivotPointY = viewHeight / 2;

        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY);

        mPreview.setTransform(matrix);
        // New layout params replace the ones that setPortraitSize or setFullscreenSize edited.
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(viewWidth, viewHeight);
        frameLayoutParams.gravity = Gravity.CENTER;
        mPreview.setLayoutParams(frameLayoutParams);
    }

    /**
     * check is portrait.
     *
     * @param orientation
     * @return true when is portrait
     */
    private boolean isPortrait(int orientation) {
        // With THRESHOLD 46, portrait means 314 to 360 or 0 to 46 degrees. For example, 30 and 320
        // are portrait, and 90 is not.
        return (orientation >= 360 - THRESHOLD && orientation <= 360 || orientation >= 0 && orientation <= THRESHOLD);
    }

    /**
     * Fixed answers to the controller: pausing and seeking in both directions are always allowed.
     */
    public final boolean canPause() {
        return true;
    }

    public final boolean canSeekBackward() {
        return true;
    }

    public final boolean canSeekForward() {
        return true;
    }

    /**
     * Always reports 0% buffered.
     */
    public final int getBufferPercentage() {
        return 0;
    }

    /**
     * Always reports full screen to the controller. toggleFullScreen above does nothing.
     */
    public final boolean isFullScreen() {
        return true;
    }
}
