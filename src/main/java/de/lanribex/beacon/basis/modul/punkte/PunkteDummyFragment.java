/*
 * Shows the points screen: a score text, a rating bar, a grid of challenges and an action-bar
 * circle with the percentage solved, plus menu items for the highscore list, a restart and an info
 * dialog. The fragment registers itself with PunkteModule as its challenge listener. It forwards
 * each discovery to the listener that an open challenge dialog installs through
 * setChallengeListener. When that dialog reports its close, the fragment may offer highscore
 * submission, clears the dialog listener and the found flag, and rebuilds the views from the
 * challenge result handler. rebuildView relies on the percentage views that onCreateOptionsMenu
 * looks up.
 */
package de.lanribex.beacon.basis.modul.punkte;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.modul.ModuleInterface;
import de.lanribex.beacon.basis.modul.challenge.Challenge;
import de.lanribex.beacon.basis.modul.challenge.SharedPreferencesManager;
import de.lanribex.beacon.basis.modul.challenge.TabbedFragment;
import de.lanribex.beacon.basis.modul.highscore.HighScoreDialogFragment;
import de.lanribex.beacon.basis.modul.highscore.HighscoreListDlFragment;
import de.lanribex.beacon.basis.modul.highscore.OnDialogDismissListener;
import de.lanribex.beacon.basis.utils.BitmapUtils;
import de.lanribex.beacon.basis.utils.ConfigHandlerResultInterface;
import de.lanribex.beacon.basis.utils.Helper;
import de.lanribex.beacon.basis.utils.PercentageFilledCircle;

public class PunkteDummyFragment extends Fragment implements OnDialogDismissListener, ChallengeCloseListener,View.OnClickListener, ChallengeListener {
	
	private PunkteModule punkteModule;
	/**
	 * Shared instance handed out by getInstance and created lazily on the first call.
	 */
	private static PunkteDummyFragment instance;

	public static final String TAG = PunkteDummyFragment.class.getSimpleName();
    /**
     * Listener of the open challenge dialog. It is set through setChallengeListener and cleared
     * when that dialog closes; discoveries are forwarded to it only while it is set.
     */
    private ChallengeListener challengeListener;
    private PercentageFilledCircle percentageCircle;
    // A challenge was found in the open challenge dialog.
    private boolean foundInDialog;

	
	GridView grid;
	private Typeface typeface;
	private RatingBar rb_punktestand;
	private TextView tv_punkte_punktestand;

	private Helper helper;

	private TextView tvPercentage;

	/**
	 * Returns the same fragment on every call after the first, instead of a new one each time.
	 */
	public static PunkteDummyFragment getInstance() {
		if(instance == null){
			instance = new PunkteDummyFragment();		
		}
		return instance;
	}

	/**
	 * Looks up the module registered under moduleID plus "Factory"; for example
	 * "...highscore.Highscore" becomes "...highscore.HighscoreFactory". It then replaces the
	 * content frame with a fresh instance of that module's fragment class, tagged with the
	 * module's icon path. If instantiation throws, the exception is printed and no transaction is
	 * committed.
	 */
	private void changeFragmentTo(String moduleID) {
		ModuleInterface module = BeaconCMSApp.getInstance().getModule(moduleID + "Factory");
		try {
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
					.replace(R.id.content_frame, module
							.getFragment().newInstance(),
							module.getIconPath().toString()).commit();
		} catch (java.lang.InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (Fragment.InstantiationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the highscore list as a dialog; both callers check internet access before calling it.
	 */
	private void createHighscoreListDialog() {
		HighscoreListDlFragment newFragment = HighscoreListDlFragment.newInstance();
        newFragment.show(getFragmentManager(), "dialog_highscorelist");
	}

    private void createInfoDialog(){
        Resources r = getActivity().getApplicationContext().getResources();
        FragmentManager fm = getActivity().getSupportFragmentManager();
        Helper.getInstance().buildAppInfoDialog(r.getString(R.string.dl_challenge_info_title),
                                    r.getString(R.string.dl_challenge_info_text))
                .show(fm, "info");

    }

    /**
     * Asks before starting a new game. Only the positive button resets the stored challenges and
     * rebuilds the view; the negative button just closes the dialog.
     */
    private void createReplayDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());
        builder.setMessage(getString(R.string.alert_dialog_new_game_message))
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                rebuildView(true);
                            }
                        })
                .setNegativeButton(android.R.string.no, null).show();

    }

    /**
     * Refreshes the grid, rating bar, score text and percentage circle from the challenge result
     * handler. With resetChallenges set, the stored challenge state is cleared first, so every
     * view reads the reset values.
     */
    private void rebuildView(boolean resetChallenges) {
        if(resetChallenges) {
            SharedPreferencesManager.getInstance(getActivity()).resetChallenges();
        }
        PunkteOverviewGridAdapter adapter = new PunkteOverviewGridAdapter(
                getActivity().getApplicationContext(), BeaconCMSApp
                .getInstance().getChallengeResultHandler()
                .getChallenges());
        grid.setAdapter(adapter);
        rb_punktestand.setRating(BeaconCMSApp.getInstance().getChallengeResultHandler().getChallengePunkteStand());
        tv_punkte_punktestand.setText(Html
                .fromHtml(String.format(
                        getActivity()
                                .getApplicationContext()
                                .getResources()
                                .getString(
                                        R.string.tv_punkte_punktestand,
                                        BeaconCMSApp.getInstance().getChallengeResultHandler().getChallengePunkteStand() + "",
                                        BeaconCMSApp
                                                .getInstance()
                                                .getChallengeResultHandler()
                                                .getChallenges()
                                                .size()))));
        // Get the percentage done
        ConfigHandlerResultInterface challengeHandler = BeaconCMSApp.getInstance().getChallengeResultHandler();
        int scoreDone = challengeHandler.getChallengePunkteStand();
        int numberOfQuizs = challengeHandler.getChallenges().size();
        // Points divided by the challenge count, as a rounded percentage. For example, 3 points of
        // 8 challenges gives 0.375 * 100 = 37.5, which rounds to 38. With no challenges the float
        // division is 0/0, which is NaN, and Math.round returns 0.
        int percentageDone = Math.round(((float) scoreDone / numberOfQuizs) * 100f);
        tvPercentage.setText(percentageDone+"%");
        percentageCircle.setPercentage(percentageDone);


    }

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so that onCreateOptionsMenu is called and the action-bar items with the
		// percentage circle appear.
		setHasOptionsMenu(true);
		// Clear the title in the action bar
		getActivity().getActionBar().setTitle(null);
		helper = Helper.getInstance(getActivity());
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		getActivity().getMenuInflater().inflate(R.menu.punkte_menu, menu);
        // remove the share item
        try {
            menu.removeItem(R.id.menu_item_share);
        }catch(Exception e){
            // item may not be on the menu
        }
        // get the custom layout of the challenge action bar item
        FrameLayout frameLayout = (FrameLayout) menu.findItem(R.id.menu_item_challenge).getActionView();

        // setup the action bar items for the bubble menu
        Bitmap highScore = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ic_highscore);
        Bitmap info      = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ic_info);
        Bitmap replay    = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ic_restart_game);

        // All three icons are rounded with identical arguments, so they match in the action bar.
        Bitmap rHighScore = BitmapUtils.createRounded(getActivity(),highScore,Color.DKGRAY, 50, Color.LTGRAY, 2,0,0);
        Bitmap rInfo      = BitmapUtils.createRounded(getActivity(),info,Color.DKGRAY, 50, Color.LTGRAY, 2,0,0);
        Bitmap rReplay    = BitmapUtils.createRounded(getActivity(),replay,Color.DKGRAY, 50, Color.LTGRAY, 2,0,0);

        BitmapDrawable bmHighScore = new BitmapDrawable(getActivity().getResources(), rHighScore);
        BitmapDrawable bmInfo      = new BitmapDrawable(getActivity().getResources(), rInfo);
        BitmapDrawable bmReplay    = new BitmapDrawable(getActivity().getResources(), rReplay);

        menu.findItem(R.id.menu_item_challenge_score).setIcon(bmHighScore);
        menu.findItem(R.id.menu_item_challenge_info).setIcon(bmInfo);
        menu.findItem(R.id.menu_item_challenge_restart).setIcon(bmReplay);

        // The circle and its label live in the custom action view of the challenge item, not in
        // the fragment layout. They are looked up here and later updated by rebuildView, which
        // depends on these fields being set.
        percentageCircle = (PercentageFilledCircle) frameLayout.findViewById(R.id.percentageView);
        tvPercentage       = (TextView) frameLayout.findViewById(R.id.tv_ab_percentage);

        ConfigHandlerResultInterface challengeHandler = BeaconCMSApp.getInstance().getChallengeResultHandler();
        int scoreDone = challengeHandler.getChallengePunkteStand();
        int numberOfQuizs = challengeHandler.getChallenges().size();
        // Same computation as in rebuildView. Because onResume invalidates the menu, it runs again
        // each time the fragment resumes.
        int percentageDone = Math.round(((float) scoreDone / numberOfQuizs) * 100f);
        tvPercentage.setText(percentageDone + "%");
        // The content description appends the solved text, so a screen reader speaks more than the
        // bare number.
        tvPercentage.setContentDescription(percentageDone+"%"+getActivity().getString(R.string.tv_challenge_dl_solved));
        percentageCircle.setPercentage(percentageDone);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_punkte_dummy, container,
                false);
	}

	@Override
	public final void onDialogDissmis() {
		// After the highscore dialog is dismissed, switches to the highscore module's fragment;
		// changeFragmentTo turns this id into the "...HighscoreFactory" key.
		changeFragmentTo("de.lanribex.beacon.basis.modul.highscore.Highscore");
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// Every branch falls through to the superclass call, whose result is returned for all
		// items.
		if (itemId == R.id.menu_item_challenge_score) {
			// show HighscoreListDialog
		    if(!helper.hasInternetAccess()) {
                helper.message(R.string.alert_no_internet_message, Toast.LENGTH_SHORT);
            } else {
                createHighscoreListDialog();
            }
		} else if (itemId == R.id.menu_item_challenge_restart) {
                // show restart dialog
            createReplayDialog();
		} else if (itemId == R.id.menu_item_challenge_info) {
                // show info dialog
            createInfoDialog();
		}

        return super.onOptionsItemSelected(item);
	}

    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    public void onResume(){
        // Invalidating makes onCreateOptionsMenu run again, so the percentage reflects challenges
        // solved while the fragment was away.
        super.onResume();
        // invalidate the options menu
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Detaching stops PunkteModule from forwarding discoveries to a destroyed fragment, and
        // makes its doesListen return false.
        if(punkteModule != null) {
            punkteModule.setChallengeListener(null);
        }
    }

	@Override
	public final void onViewCreated(View v,Bundle b){
		super.onViewCreated(v,b);

        // register this instance as challenge listener at the PunkteModule, again after onDestroy
        // cleared it
        if(punkteModule == null) {
            // Looked up once by the factory's module type string; the same instance is reused when
            // the view is created again.
            punkteModule = (PunkteModule) BeaconCMSApp.getInstance().getModule(PunkteFactory.getModuleType());
        }
        punkteModule.setChallengeListener(this);

		// The default typeface stays in use if the asset font cannot be loaded; the exception is
		// ignored.
		this.typeface = Typeface.DEFAULT;
		try {
			this.typeface = Typeface.createFromAsset(getActivity().getAssets(), "GOODDP__.TTF");
		} catch (Exception e) {
			
		}
		ConfigHandlerResultInterface challengeResultHandler = BeaconCMSApp
				.getInstance().getChallengeResultHandler();

		final int punktestand = challengeResultHandler
				.getChallengePunkteStand();
		tv_punkte_punktestand = (TextView) v
				.findViewById(R.id.tv_punkte_punktestand);
		tv_punkte_punktestand.setTypeface(this.typeface);

		tv_punkte_punktestand.setText(Html.fromHtml(String.format(getActivity()
				.getApplicationContext().getResources()
				.getString(R.string.tv_punkte_punktestand, punktestand + "",
						challengeResultHandler.getChallenges().size()))));

		this.rb_punktestand = (RatingBar) v
				.findViewById(R.id.rb_punkte_punktestand);
		// The rating bar shows the raw point count, not a percentage.
		rb_punktestand.setRating(punktestand);
		PunkteOverviewGridAdapter adapter = new PunkteOverviewGridAdapter(
				getActivity().getApplicationContext(),
				challengeResultHandler.getChallenges());
        grid = (GridView) v.findViewById(R.id.gv_punkte_overview_challenges);
        grid.setAdapter(adapter);
        // Each tap opens the tabbed challenge dialog for that grid position and passes this
        // fragment to it. The announcement uses the 1-based number, so position 0 is read as
        // challenge 1.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                grid.announceForAccessibility(getString(R.string.cd_challenge)+(position+1));
                TabbedFragment tabDLFrag = TabbedFragment.newInstance(position,PunkteDummyFragment.this);
                tabDLFrag.show(getFragmentManager(), "dl_challenge");
            }
        });
	}
	
	@Override
	public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ab_iv_highscore) {
                // show HighscoreListDialog
                if(!helper.hasInternetAccess()) {
                    helper.message(R.string.alert_no_internet_message, Toast.LENGTH_SHORT);
                } else {
                    createHighscoreListDialog();
                }
        } else if (id == R.id.ab_iv_replay) {
                // show restart dialog
                createReplayDialog();
        }
	}

    @Override
    public void onChallengeDialogClosed() {
        // The last challenge was found in this dialog: offer to submit the score, once (the back key reports the close twice).
        ConfigHandlerResultInterface handler = BeaconCMSApp.getInstance().getChallengeResultHandler();
        // Both conditions are needed: a full score alone would also hold if the dialog was opened
        // after every challenge had already been solved.
        if (this.foundInDialog && handler.getChallengePunkteStand() == handler.getChallenges().size()) {
            HighScoreDialogFragment.newInstance(this, handler.getChallengePunkteStand()).show(getFragmentManager(), "dl_highscore");
        }
        // Clearing the listener stops forwarding until a new dialog registers one. Resetting the
        // flag makes a repeated close call skip the highscore dialog.
        this.challengeListener = null;
        this.foundInDialog = false;
        // Rebuilt without a reset, so challenges found in the dialog show up in the grid, score
        // and percentage.
        rebuildView(false);

    }

    @Override
    public void setChallengeListener(ChallengeListener listener) {
        this.challengeListener = listener;
    }

    @Override
    public boolean challengeDiscovered(Challenge c) {
        if(this.challengeListener != null && this.challengeListener.challengeDiscovered(c)) {
            this.foundInDialog = true;
            return true;
        } else {
            return false;
        }
    }
}
