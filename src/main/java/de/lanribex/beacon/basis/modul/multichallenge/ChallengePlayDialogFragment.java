/*
 * Shows one challenge of a challenge group in a dialog: its title, its question or answer, a
 * teaser image, a solution image that stays blurred until solved, and a start/stop button. The
 * item is read from the ChallengePlayDialogViewModel singleton in onCreateView, which then fills
 * each widget in a fixed order. The constructor registers this fragment as the multichallenge
 * module's ChallengeListener, and onDestroy clears that registration. While the user has started
 * the search, challengeDiscovered accepts a matching beacon. It stores the completion, switches
 * the UI to the solved state, sends a tracking event and shows a congratulation dialog.
 */
package de.lanribex.beacon.basis.modul.multichallenge;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.BMWrapper;
import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.modul.challenge.Challenge;
import de.lanribex.beacon.basis.modul.challenge.ChallengeBeaconManager;
import de.lanribex.beacon.basis.modul.challenge.SharedPreferencesManager;
import de.lanribex.beacon.basis.modul.multichallenge.model.ChallengeGroupItem;
import de.lanribex.beacon.basis.modul.multichallenge.model.ChallengePlayDialogViewModel;
import de.lanribex.beacon.basis.modul.multichallenge.util.BitmapHelper;
import de.lanribex.beacon.basis.modul.punkte.ChallengeListener;
import de.lanribex.beacon.basis.utils.BitmapUtils;
import de.lanribex.beacon.basis.utils.Helper;
import de.lanribex.beacon.basis.utils.PathHelper;

import java.util.Arrays;
import java.util.Vector;

public class ChallengePlayDialogFragment extends DialogFragment implements ChallengeListener {

    public static final String TAG = ChallengePlayDialogFragment.class.getSimpleName();
    private ChallengePlayDialogViewModel challengePlayDialogViewModel;
    /**
     * general widgets
     */
    private View rootView;
    private Resources resources;
    private TextView tvChallengeStatus;
    private Bitmap bmpPlayChallenge;
    private Bitmap bmpStopChallenge;

    /**
     * This dialogs data
     */
    private ChallengeGroupItem challengeGroupItem;

    /**
     * challenge play dialog
     */
    private TextView titleTextView;
    private TextView answerTextView;
    private TextView tvStart;
    private TextView questionTextView;
    private ImageView ivCTeaser;
    private ImageView ivCSolution;
    private ImageView ivCloseDialog;
    private ImageView ivChallengeStart;
    /**
     * This is true from a start press until a second press or a discovery. challengeDiscovered
     * ignores beacons while it is false.
     */
    private boolean isStarted = false;
    private Animation animFadein;
    private Animation animFadeOut;


    /**
     * The framework also uses this no-argument constructor when it re-creates the fragment, so a
     * re-created dialog registers itself again.
     */
    public ChallengePlayDialogFragment() {
        super();
        addBeaconListener();
    }

    /**
     * Images come from the app's internal directory; getContext() must be non-null, so this works
     * only while the fragment is attached.
     */
    private String getImageDirectoryPath() {
        return PathHelper.getInternalDirectoryPath(getContext());
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        // A transparent window background means only the inflated layout is drawn, without the
        // default dialog panel behind it.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStyle has to be called before the dialog is created, which is why it is in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
        setCancelable(true);

        ChallengePlayDialogViewModel.getInstance();
        // Later string and drawable lookups all use these application-context resources.
        resources = getActivity().getApplicationContext().getResources();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The item must be read before the setters below, because each of them reads
        // challengeGroupItem. initializeViews must run before them too, since they use its fields.
        challengeGroupItem = getChallengePlayDialogViewModel().getChallengeGroupItem();

        rootView = inflater.inflate(R.layout.fragment_dialog_challenge_play, container, false);
        initializeViews();
        initializeAnimation();
        setCloseButton();
        setTitle();
        setQuestionIcon();
        setStartStopButton();
        setAnswerImage();
        setChallengeText();
        setAccessibilityViewSettings();
        return rootView;
    }

    /**
     * Add a beacon listener
     */
    private void addBeaconListener() {
        // The module is found by its factory name and cast, and this fragment becomes the target
        // of its challengeDiscovered calls.
        MultichallengeModule mm = (MultichallengeModule) BeaconCMSApp.getInstance()
                .getModule("de.lanribex.beacon.basis.modul.multichallenge.MultichallengeFactory");
        mm.setChallengeListener(this);
    }

    private void initializeViews() {
        tvChallengeStatus = (TextView) rootView.findViewById(R.id.tv_challenge_dl_status);
        titleTextView = (TextView) rootView.findViewById(R.id.tv_challenge_dl_aufgabe);
        answerTextView = (TextView) rootView.findViewById(R.id.tv_challenge_dl_desc);
        tvStart = (TextView) rootView.findViewById(R.id.tv_challenge_dl_losgehts);
        questionTextView = (TextView) rootView.findViewById(R.id.tv_challenge_dl_question);
        ivCTeaser = (ImageView) rootView.findViewById(R.id.iv_challenge_dl_teaser);
        ivCSolution = (ImageView) rootView.findViewById(R.id.iv_challenge_dl_solution);
        ivCloseDialog = (ImageView) rootView.findViewById(R.id.iv_challenge_dl_return);
        ivChallengeStart = (ImageView) rootView.findViewById(R.id.ib_challenge_dl_play);
    }

    private void initializeAnimation(){
        // fade_in_out animates the start hint and fade_out animates the question.
        // challengeDiscovered sets their repeat counts to zero.
        animFadein = AnimationUtils.loadAnimation(getActivity(), R.animator.fade_in_out);
        animFadeOut = AnimationUtils.loadAnimation(getActivity(), R.animator.fade_out);
    }


    private void setTitle() {
        this.titleTextView.setText(this.challengeGroupItem.getTitle());
    }

    private void setChallengeText() {
        // A completed item shows its answer and hides the question; otherwise the question is
        // shown.
        if (!this.challengeGroupItem.isCompleted()) {
            answerTextView.setText(this.challengeGroupItem.getQuestion());
        } else {
            answerTextView.setText(this.challengeGroupItem.getAnswer());
            questionTextView.setVisibility(View.INVISIBLE);
        }
    }

    private void setQuestionIcon() {
        // createBitmap returns null if loading throws, and that value is passed on to
        // createRounded as it is.
        final Bitmap bmp = createBitmap(this.challengeGroupItem.getQuestionImage());
        final Bitmap roundedBitmap = BitmapUtils.createRounded(getActivity(), bmp, Color.DKGRAY, 35, Color.DKGRAY, 3, Color.LTGRAY, 3);
        this.ivCTeaser.setImageBitmap(roundedBitmap);
    }

    /**
     * Both icons are decoded and rounded once here. Later code only swaps them on the button. A
     * completed item gets no click listener, and its button is hidden.
     */
    private void setStartStopButton() {
        // initialize the icons
        bmpPlayChallenge = BitmapFactory.decodeResource(resources, R.drawable.challenge_play);
        bmpStopChallenge = BitmapFactory.decodeResource(resources, R.drawable.challenge_stop);

        // create play button
        bmpPlayChallenge = BitmapUtils.createRounded(getActivity(), bmpPlayChallenge, Color.DKGRAY, 35, Color.DKGRAY, 3, Color.LTGRAY, 3);
        bmpStopChallenge = BitmapUtils.createRounded(getActivity(), bmpStopChallenge, Color.DKGRAY, 35, Color.DKGRAY, 3, Color.LTGRAY, 3);
        this.ivChallengeStart.setImageBitmap(bmpPlayChallenge);

        // set click events
        if (!this.challengeGroupItem.isCompleted()) {
            this.ivChallengeStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showChallengeStartedUI();
                }
            });
        } else {
            showChallengeCompletedUI();
        }
    }

    private void showChallengeStartedUI() {
        Helper helper = Helper.getInstance(getActivity().getApplicationContext());
        // Both Bluetooth and location must be on; otherwise an info dialog is shown and nothing
        // else happens. If the beacon manager is not connected, it is connected and ranging is
        // started before the start state is toggled.
        if(helper.isBluetoothEnabled() && helper.isLocationEnabeld()){
            if(!BMWrapper.instance().isConnected()){
                BMWrapper.instance().connect();
                BMWrapper.instance().updateRanging();
                ChallengeBeaconManager.instance().doRange(true);
            }
            if (!challengeGroupItem.isCompleted()) {
                // The first press shows the stop icon, starts the fade animations, tracks
                // "started" and shows the cancel status. The second press resets the button and
                // tracks "cancelled".
                if (!isStarted) {
                    this.ivChallengeStart.setImageBitmap(this.bmpStopChallenge);
                    isStarted = true;
                    tvStart.clearAnimation();
                    tvStart.setAnimation(animFadein);
                    tvStart.startAnimation(animFadein);
                    questionTextView.clearAnimation();
                    questionTextView.setAnimation(animFadeOut);
                    questionTextView.startAnimation(animFadeOut);
                    sendChallengeTrackEvent("started");
                    tvChallengeStatus.setText(resources.getString(R.string.tv_challenge_status_cancel));
                } else {
                    isStarted = false;
                    sendChallengeTrackEvent("cancelled");
                    resetChallengeBeaconSearchUI();

                }
            }
        } else {
            Helper.getInstance().buildAppInfoDialog(resources.getString(R.string.dl_bluetooth_title), resources.getString(R.string.dl_bluetooth_tip)).show(getFragmentManager(), "bl");
        }
    }

    private void sendChallengeTrackEvent(String action){
        // The score is cut to an int by the cast, so 12.7 is sent as "12".
        final float score = BeaconCMSApp.getInstance().getChallengeResultHandler().getChallengePunkteStand();

        // The page path for a title "Tower" and action "started" is [de, challenge, _Tower,
        // started].
        final Vector<String> pages = new Vector<String>(Arrays.asList("de", "challenge",
                "_" + challengeGroupItem.getTitle(), action));

        // id and name are both the group id turned into a string.
        final String id = challengeGroupItem.getChallengeGroupId()+"";
        final String name = challengeGroupItem.getChallengeGroupId()+"";

        BeaconCMSApp.getInstance().getTrackingManager().
                trackGroupChallenge(id, String.valueOf((int) score),
                        name,
                        pages);
    }

    /**
     * Stops both animations so nothing keeps pulsing after the challenge is solved.
     */
    private void showChallengeCompletedUI(){
        this.ivChallengeStart.setVisibility(View.INVISIBLE);
        tvChallengeStatus.setText(resources.getString(R.string.tv_challenge_status_found));
        tvStart.clearAnimation();
        questionTextView.clearAnimation();
    }

    /**
     * Returns the button and status to the play state.
     */
    private void resetChallengeBeaconSearchUI() {
        this.ivChallengeStart.setImageBitmap(this.bmpPlayChallenge);
        tvChallengeStatus.setText(resources.getString(R.string.tv_challenge_status_play));
        tvStart.clearAnimation();
        questionTextView.clearAnimation();
    }

    private void setAnswerImage() {
        final Bitmap solutionBmp = createBitmap(this.challengeGroupItem.getAnswerImage());
        // The solution stays blurred until the item is completed. challengeDiscovered calls this
        // method again after marking the item completed, which shows the clear image.
        if (!challengeGroupItem.isCompleted()) {
            final Bitmap blurredBitmap = BitmapHelper.blurBitmap(solutionBmp, getContext());
            this.ivCSolution.setImageBitmap(blurredBitmap);
        } else {
            this.ivCSolution.setImageBitmap(solutionBmp);
        }
    }

    private void setCloseButton() {
        Bitmap bmpCloseButton = BitmapFactory.decodeResource(resources, R.drawable.challenge_back);
        bmpCloseButton = BitmapUtils.createRounded(getActivity(), bmpCloseButton, Color.DKGRAY, 35, Color.DKGRAY, 3, Color.LTGRAY, 3);
        this.ivCloseDialog.setImageBitmap(bmpCloseButton);
        this.ivCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() ends up in onDismiss below, which passes the event on to a listening
                // parent.
                ChallengePlayDialogFragment.this.dismiss();
            }
        });
    }

    /**
     * If accessibility is enabled change the layouts for
     * * better useability
     */
    private void setAccessibilityViewSettings() {
        AccessibilityManager accessibilityManager =
                (AccessibilityManager) getActivity().getSystemService(Context.ACCESSIBILITY_SERVICE);
        ViewGroup.LayoutParams layoutParams = ivChallengeStart.getLayoutParams();
        if (accessibilityManager.isEnabled()) {
            // The start button stretches to full width when accessibility is on. It is set before
            // the first layout, so the params need not be reapplied.
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    /**
     * The singleton is fetched lazily and cached in the field.
     */
    private ChallengePlayDialogViewModel getChallengePlayDialogViewModel() {
        if (this.challengePlayDialogViewModel == null) {
            this.challengePlayDialogViewModel = ChallengePlayDialogViewModel.getInstance();
        }
        return this.challengePlayDialogViewModel;
    }

    private Bitmap createBitmap(String imageName){
        final String imageDirectoryPath = getImageDirectoryPath();
        final Helper helper = Helper.getInstance(getContext());
        Bitmap bmp = null;
        // Any exception while loading is logged under TAG and turns into a null result.
        try {
            bmp = helper.getBitmapFromInternal(imageDirectoryPath, imageName);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return bmp;
    }

    /**
     * ChallengeListener
     * @param challenge
     * @return boolean if the challenge was discovered
     */
    @Override
    public boolean challengeDiscovered(Challenge challenge) {
        Log.d("MultichallengeBeacon", ChallengePlayDialogFragment.class.getSimpleName()+" challengeDiscovered ");

        // verify if challenge is already discovered
        if(this.challengeGroupItem == null || this.challengeGroupItem.isCompleted()
                || !isStarted || !isBeaconValid(challenge) || !isAdded()) {
          return false;
        }

        // store the discovered challenge
        SharedPreferencesManager.getInstance(getActivity())
                .setChallengeCompletedIndex(true, challengeGroupItem.getChallengeGroupId(),
                        challengeGroupItem.getId());

        this.challengeGroupItem.setIsCompleted(true);

        tvStart.clearAnimation();
        questionTextView.clearAnimation();
        // Zero repeats stop the cleared animations from running again.
        animFadein.setRepeatCount(0);
        animFadeOut.setRepeatCount(0);
        this.questionTextView.setVisibility(View.INVISIBLE);

        tvChallengeStatus.setText(resources.getString(R.string.tv_challenge_status_found));
        this.setAnswerImage();
        isStarted = false;
        ivChallengeStart.setImageBitmap(bmpPlayChallenge);
        ivChallengeStart.setVisibility(View.INVISIBLE);
        answerTextView.setText(this.challengeGroupItem.getAnswer());

        sendChallengeTrackEvent("found");

        // show congratulation info dialog
        final String challengeWinTxt = getString(R.string.tv_challenge_dl_win_text,
                this.challengeGroupItem.getTitle());
        final String winMsg = resources.getString(R.string.tv_challenge_dl_win_title)
                +".\n " + challengeWinTxt;
        Helper.getInstance().buildAppInfoDialog(winMsg, null).show(getFragmentManager(), "cWin");
        return true;
    }

    /**
     * Check if the detected beacon id matches the challenges beaconid
     */
    private boolean isBeaconValid(Challenge challenge) {
        // Compares the item's beacon device id with the discovered challenge's beacon id.
        return (this.challengeGroupItem.getBeaconDevice().getId() == challenge.getBeaconId());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases this dialog; the next one registers itself when it is constructed.
        ((MultichallengeModule) BeaconCMSApp.getInstance()
                .getModule("de.lanribex.beacon.basis.modul.multichallenge.MultichallengeFactory")).setChallengeListener(null);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Fragment parentFragment = this.getParentFragment();
        // The dismissal is passed on only when the parent fragment implements OnDismissListener.
        if (parentFragment != null && parentFragment instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) parentFragment).onDismiss(dialog);
        }
    }

}
