/*
 * Shows one challenge as a page with its title, its task or the related exhibit's description, a
 * teaser image, a solution image and a play/stop button that toggles a beacon search. getInstance
 * caches one fragment per Challenge in a static map, so callers reuse the same page and only swap
 * its close listener. A host marks the page with setActive or setPassive, and onDiscover acts only
 * while the page is active. On a match it records completion in shared preferences, switches the
 * views to the completed state, sends a "found" tracking event and shows a win dialog. The
 * challenge is saved in onSaveInstanceState and read back in onCreateView.
 */
package de.lanribex.beacon.basis.modul.challenge;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.BMWrapper;
import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.modul.punkte.BitmapLoadFromAssetsTask;
import de.lanribex.beacon.basis.utils.BitmapUtils;
import de.lanribex.beacon.basis.utils.Helper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class ChallengeDummyDialogFragment extends Fragment {


    /**
     * Static cache of one fragment per challenge, shared by every caller of getInstance, which
     * synchronizes on this map before reading or writing it.
     */
    private static Map<Challenge, ChallengeDummyDialogFragment> map = new HashMap<>();
    /**
     * The fragment argument representing the section number for a fragment.
     */
    public static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Receives the close-button tap. It is set by the constructor or by getInstance, or taken from
     * the parent fragment in onCreate when the framework recreated the page.
     */
    private ChallengeInteractionListener challengeInteractionListener;

    /**
     * Read from the challenge each time the view is built, and set to true by onDiscover. It
     * decides whether the search UI or the completed UI is shown.
     */
    private boolean isCCompleted;
    private TextView tvChallengeStatus;
    private TextView tvTitle;
    private TextView tvDesc;
    private TextView tvStart;
    private TextView tvQuestion;
    private ImageView ivCTeaser;
    private ImageView ivCSolution;
    private ImageView ivCloseDialog;
    private ImageView ivChallengeStart;
    private Animation animFadein;
    private Animation animFadeOut;
    private Bitmap bmpPlayChallenge;
    private Bitmap bmpStopChallenge;
    private TabbedFragment tabbedFragment;
    private Challenge challenge;
    private Exponat curExponat;
    private Resources rs;
    /**
     * isActive is the gate for onDiscover. isStarted tracks the play/stop toggle and is cleared by
     * setPassive, by cancelling and by a successful discovery.
     */
    private boolean isActive = false;
    private boolean isStarted = false;

    /**
     * Needed so the framework can recreate the fragment. In that case challenge is set only from
     * the saved state in onCreateView, and the close listener is the parent dialog (onCreate).
     */
    public ChallengeDummyDialogFragment() {

    }

    /**
     * @param challenge is the Challenge that should be fragmented
     */
    private ChallengeDummyDialogFragment(Challenge challenge, ChallengeInteractionListener challengeInteractionListener) {
        this.challenge = challenge;
        this.challengeInteractionListener = challengeInteractionListener;
    }

    /**
     * For a challenge already in the map, this returns the cached fragment with its listener
     * replaced, so the latest caller gets close taps. Example: two calls with the same c return
     * one fragment, and the second listener wins.
     */
    public static ChallengeDummyDialogFragment getInstance(Challenge c, ChallengeInteractionListener challengeInteractionListener) {
        synchronized (map) {
            if (map.containsKey(c)) {
                ChallengeDummyDialogFragment clf = map.get(c);
                clf.setChallengeInteractionListener(challengeInteractionListener);
                return clf;
            }
            // Uses the private constructor so the challenge and listener are set directly. The
            // public no-arg constructor leaves both to saved state and onCreate.
            ChallengeDummyDialogFragment cdf = new ChallengeDummyDialogFragment(c, challengeInteractionListener);
            map.put(c, cdf);
            return cdf;
        }
    }


    /**
     * Hands decoding of the asset to a new BitmapLoadFromAssetsTask that fills imageView. alpha,
     * blur and rounded are passed through unchanged.
     */
    private void loadBitmap(String assetPath, ImageView imageView, float alpha, Context mContext, boolean blur, boolean rounded) {

        BitmapLoadFromAssetsTask task = new BitmapLoadFromAssetsTask(imageView, mContext, alpha, blur, rounded);
        task.execute(assetPath);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context ctx = getActivity().getApplicationContext();
        // Kept in a field and reused for every string and drawable lookup below, including those
        // in click handlers and onDiscover.
        rs = ctx.getResources();
        // A page recreated by the framework has no listener yet; the dialog holding it closes on the tap.
        if (challengeInteractionListener == null) {
            // The parent fragment must implement ChallengeInteractionListener, otherwise this cast
            // throws ClassCastException.
            challengeInteractionListener = (ChallengeInteractionListener) getParentFragment();
        }

    }

    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            // Must run before the next line dereferences challenge, because a recreated page has
            // no challenge until this point.
            this.challenge = (Challenge) savedInstanceState.getSerializable("challenge");
        }
        isCCompleted = challenge.isCompleted(getActivity());
        // Inflate the layout for this fragment
        View challengeView = inflater.inflate(R.layout.fragment_challenge_layout, container, false);

        // Looks up the related exhibit in the shared list filled by ChallengeFactory.build. Its
        // description replaces the task text once the challenge is completed, here or in
        // onDiscover.
        curExponat = challenge.getExponatBy(ChallengeResultHandler.eList);

        /*
         * TextViews für Anzeige
         * der Status Infos
         **/
        tvChallengeStatus = (TextView) challengeView.findViewById(R.id.tv_challenge_dl_status);
        tvTitle = (TextView) challengeView.findViewById(R.id.tv_challenge_dl_aufgabe);
        tvDesc = (TextView) challengeView.findViewById(R.id.tv_challenge_dl_desc);
        tvStart = (TextView) challengeView.findViewById(R.id.tv_challenge_dl_losgehts);
        tvQuestion = (TextView) challengeView.findViewById(R.id.tv_challenge_dl_question);

        // Completed pages show the exhibit description and hide the question. Open ones show the
        // task text.
        if (isCCompleted) {
            tvDesc.setText(curExponat.getDesc());
            tvQuestion.setVisibility(View.INVISIBLE);
        } else {
            tvDesc.setText(challenge.getAufgabe());
        }
        /*
         * ImagesViews für Anzeige
         * der verschiedenen Challenge
         * Bilder
         */
        ivCTeaser = (ImageView) challengeView.findViewById(R.id.iv_challenge_dl_teaser);
        ivCSolution = (ImageView) challengeView.findViewById(R.id.iv_challenge_dl_solution);


        Bitmap bmpCDialogClose = BitmapFactory.decodeResource(rs, R.drawable.challenge_back);
        ivCloseDialog = (ImageView) challengeView.findViewById(R.id.iv_challenge_dl_return);
        // Same rounding arguments as the play and stop bitmaps further down, so all three buttons
        // match.
        int roundPx = 35;
        bmpCDialogClose = BitmapUtils.createRounded(getActivity(), bmpCDialogClose, Color.DKGRAY, roundPx, Color.DKGRAY, 3, Color.LTGRAY, 3);
        ivCloseDialog.setImageBitmap(bmpCDialogClose);
        ivCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment does not remove itself. Closing is left to whatever listener is
                // current.
                challengeInteractionListener.onCDialogCloseBtnPressed();
            }
        });


        /* Animationen für Schrift*/
        animFadein = AnimationUtils.loadAnimation(getActivity(),
                R.animator.fade_in_out);
        animFadeOut = AnimationUtils.loadAnimation(getActivity(),
                R.animator.fade_out);

        tvTitle.setText(challenge.getTitle());
        // The teaser is always loaded rounded and unblurred, whatever the completion state.
        loadBitmap(challenge.getImagePathThumb(), ivCTeaser, 1f, getActivity().getApplicationContext(), false, true);

        // The solution image stays blurred while the challenge is open and is sharp once it is
        // completed. onDiscover reloads it sharp when the beacon is found.
        if (isCCompleted) {
            loadBitmap(challenge.getImagePathFounded(), ivCSolution, 1f, getActivity().getApplicationContext(), false, false);
        } else {
            loadBitmap(challenge.getImagePathFounded(), ivCSolution, 1f, getActivity().getApplicationContext(), true, false);
        }


        /* Buttons */
        ivChallengeStart = (ImageView) challengeView.findViewById(R.id.ib_challenge_dl_play);


        /* Accessibility Settings */
        AccessibilityManager am = (AccessibilityManager) getActivity().getSystemService(Context.ACCESSIBILITY_SERVICE);
        ViewGroup.LayoutParams layoutParams = ivChallengeStart.getLayoutParams();
        // With an accessibility service enabled, the start button is stretched to full width. The
        // layout params object is changed in place, so no setLayoutParams call follows.
        if (am.isEnabled()) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        // Both bitmaps are decoded once per view, so the toggle and reset only swap images.
        bmpPlayChallenge = BitmapFactory.decodeResource(rs, R.drawable.challenge_play);
        bmpStopChallenge = BitmapFactory.decodeResource(rs, R.drawable.challenge_stop);


        /* Rounded play and stop buttons */
        int rp = 35;
        bmpPlayChallenge = BitmapUtils.createRounded(getActivity(), bmpPlayChallenge, Color.DKGRAY, rp, Color.DKGRAY, 3, Color.LTGRAY, 3);
        bmpStopChallenge = BitmapUtils.createRounded(getActivity(), bmpStopChallenge, Color.DKGRAY, rp, Color.DKGRAY, 3, Color.LTGRAY, 3);
        ivChallengeStart.setImageBitmap(bmpPlayChallenge);
        // The handler is attached only for open challenges. Completed pages hide the button
        // instead.
        if (!isCCompleted) {
            ivChallengeStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Helper helper = Helper.getInstance(getActivity().getApplicationContext());

                    // Both Bluetooth and location must be on. Otherwise an info dialog is shown
                    // and nothing is toggled.
                    if (helper.isBluetoothEnabled() && helper.isLocationEnabeld()) {

                        // Connecting and starting ranging happen on any tap while disconnected,
                        // including a stop tap, before the toggle logic runs.
                        if (!BMWrapper.instance().isConnected()) {
                            BMWrapper.instance().connect();
                            BMWrapper.instance().updateRanging();
                            ChallengeBeaconManager.instance().doRange(true);
                        }
                        // Checked again because onDiscover can complete the challenge after this
                        // handler was attached.
                        if (!isCCompleted) {
                            // The first tap starts the search: stop icon, fade animations, a
                            // "started" event and a cancel status text. The next tap cancels and
                            // resets the UI.
                            if (!isStarted) {
                                Log.d("BeaconStart", ChallengeDummyDialogFragment.class.getSimpleName() + ": Start Challenge: ");
                                ivChallengeStart.setImageBitmap(bmpStopChallenge);
                                isStarted = true;
                                tvStart.clearAnimation();
                                tvStart.setAnimation(animFadein);
                                tvStart.startAnimation(animFadein);

                                tvQuestion.clearAnimation();
                                tvQuestion.setAnimation(animFadeOut);
                                tvQuestion.startAnimation(animFadeOut);
                                sendChallengeTrackEvent("started");
                                tvChallengeStatus.setText(rs.getString(R.string.tv_challenge_status_cancel));

                            } else {
                                isStarted = false;
                                sendChallengeTrackEvent("cancelled");
                                resetChallengeBeaconSearchUI();
                            }

                        }
                    } else {
                        Helper.getInstance().buildAppInfoDialog(rs.getString(R.string.dl_bluetooth_title), rs.getString(R.string.dl_bluetooth_tip)).show(getFragmentManager(), "bl");
                    }

                }
            });
        } else {
            showChallengeCompletedUI();
        }

        return challengeView;
    }

    /**
     * Returns the page to idle with the play icon, the play status text and no running text
     * animations. It is used for a cancel tap and by setPassive.
     */
    private void resetChallengeBeaconSearchUI() {
        ivChallengeStart.setImageBitmap(bmpPlayChallenge);
        tvChallengeStatus.setText(rs.getString(R.string.tv_challenge_status_play));
        tvStart.clearAnimation();
        tvQuestion.clearAnimation();
    }

    /**
     * Hides the start button and shows the found status. It is used when building a completed page
     * and by setPassive.
     */
    private void showChallengeCompletedUI() {
        ivChallengeStart.setVisibility(View.INVISIBLE);
        tvChallengeStatus.setText(rs.getString(R.string.tv_challenge_status_found));
        tvStart.clearAnimation();
        tvQuestion.clearAnimation();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Returns true only when the page is active, c is the very same Challenge object (reference
     * comparison, not equals) and the challenge is not yet stored as completed. Example: an active
     * page whose challenge is already completed returns false and changes nothing.
     */
    public final boolean onDiscover(Challenge c) {
        if (!isActive) return false;

        if (c == challenge) {
            if (!SharedPreferencesManager.getInstance(getActivity()).isChallengeCompletedIndex(challenge.getcID())) {
                // Found the current Challenge Beacon
                SharedPreferencesManager.getInstance(getActivity()).setChallengeCompletedIndex(true, challenge.getcID());
                // Stop Animations
                tvStart.clearAnimation();
                tvQuestion.clearAnimation();
                // Besides stopping the running animations, the repeat counts of the shared
                // Animation objects are cleared.
                animFadein.setRepeatCount(0);
                animFadeOut.setRepeatCount(0);
                isCCompleted = true;
                tvQuestion.setVisibility(View.INVISIBLE);

                tvChallengeStatus.setText(rs.getString(R.string.tv_challenge_status_found));
                loadBitmap(challenge.getImagePathFounded(), ivCSolution, 1f, getActivity().getApplicationContext(), false, false);
                isStarted = false;
                ivChallengeStart.setImageBitmap(bmpPlayChallenge);
                ivChallengeStart.setVisibility(View.INVISIBLE);


                tvDesc.setText(curExponat.getDesc());

                sendChallengeTrackEvent("found");
                // The win text is built from a format string with the challenge title and is
                // appended after the win title and ".\n ".
                String winText = getString(R.string.tv_challenge_dl_win_text, challenge.getTitle());
                Helper.getInstance()
                        .buildAppInfoDialog(rs.getString(R.string.tv_challenge_dl_win_title) + ".\n" + " " + winText, null)
                        .show(getFragmentManager(), "cWin");
                return true;
            } else {

                return false;
            }
        }
        return false;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreateView on recreation. putSerializable means Challenge is
        // Serializable.
        outState.putSerializable("challenge", challenge);
    }

    @SuppressWarnings("unchecked")
    private void sendChallengeTrackEvent(String event) {
        // The score is truncated when sent. Example: 12.7 points are sent as "12".
        float punkteStand = BeaconCMSApp.getInstance().getChallengeResultHandler().getChallengePunkteStand();

        // Example path for a challenge titled Quiz that was started: de, challenge, #Quiz,
        // started.
        Vector<String> path = new Vector<String>(Arrays.asList("de", "challenge", "#" + challenge.getTitle(), event));
        BeaconCMSApp.getInstance().getTrackingManager().trackChallenge(String.valueOf(challenge.getcID()), String.valueOf((int) punkteStand), path);
    }

    /**
     * Only opens the gate for onDiscover. The views are left as they are.
     */
    public final void setActive() {
        Log.i("Active: ", "Active: " + challenge.getcID());
        this.isActive = true;


    }

    private void setChallengeInteractionListener(ChallengeInteractionListener challengeInteractionListener) {
        this.challengeInteractionListener = challengeInteractionListener;
    }

    /**
     * Touches the views, so onCreateView must have run first. It always stops the search and
     * restores the UI matching the completion state.
     */
    public final void setPassive() {
        Log.i("Passive: ", "Passive: " + challenge.getcID());

        isActive = false;
        isStarted = false;
        if (!isCCompleted) {
            resetChallengeBeaconSearchUI();
        } else {
            showChallengeCompletedUI();
        }

    }

    public boolean isStarted() {
        return isStarted;
    }

    public boolean isActive() {
        return isActive;
    }
}
