package de.lanribex.beacon.basis.modul.challenge;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerTitleStrip;
import androidx.viewpager.widget.ViewPager;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.modul.punkte.ChallengeCloseListener;
import de.lanribex.beacon.basis.modul.punkte.ChallengeListener;

import java.util.List;

/**
 * Dialog with a pager over all challenges from the app's result handler; it forwards discovery
 * events to the active page.
 */
public class TabbedFragment extends DialogFragment implements
		ViewPager.OnPageChangeListener, ChallengeInteractionListener,
		ChallengeListener {

	private SectionPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;
	public List<Challenge> cList;
	private ChallengeCloseListener closeListener;
	/**
	 * Static, so it outlives this instance and is shared by all instances; it is set passive on
	 * every page change and in onDestroyView.
	 */
	private static ChallengeDummyDialogFragment lastActivePage;
	private int startTab;
	public static final String TAG = TabbedFragment.class.getSimpleName();

	/**
	 * Used by the framework to recreate the dialog; onCreate then takes the close listener from
	 * the target fragment.
	 */
	public TabbedFragment() {
		cList = BeaconCMSApp.getInstance().getChallengeResultHandler().getChallenges();
	}

	public TabbedFragment(int tab, ChallengeCloseListener ccl) {
		startTab = tab;
		closeListener = ccl;
		// Registers itself with ccl during construction, so ccl must not be null.
		ccl.setChallengeListener(this);
		// Kept as target, so a recreated dialog finds its close listener again.
		if (ccl instanceof Fragment) {
			setTargetFragment((Fragment) ccl, 0);
		}
		// This is the handler's shared list, not a copy.
		cList = BeaconCMSApp.getInstance().getChallengeResultHandler().getChallenges();
	}

	public static TabbedFragment newInstance(int tab, ChallengeCloseListener l) {
		return new TabbedFragment(tab, l);
	}

	@Override
	public void onCDialogCloseBtnPressed() {
		dismiss();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
		this.setCancelable(true);
		if (closeListener == null) {
			closeListener = (ChallengeCloseListener) getTargetFragment();
			closeListener.setChallengeListener(this);
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.activity_item_one, container, false);
		mSectionsPagerAdapter = new SectionPagerAdapter(getChildFragmentManager(), cList, this);
		PagerTitleStrip mTitle = (PagerTitleStrip) layout.findViewById(R.id.pager_title_strip);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
		mViewPager = (ViewPager) layout.findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		// The listener must be set before setCurrentItem, so that a start tab other than 0 fires
		// onPageSelected.
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setPageTransformer(false, new CustomPageTransformer());
		mViewPager.setCurrentItem(startTab);
		mViewPager.setOffscreenPageLimit(1);

        // setCurrentItem(0) on a fresh pager does not fire onPageSelected because 0 is already
        // current, so the first page is activated by hand. A recreated pager gets its page back
        // later (onViewStateRestored).
        if (startTab == 0 && savedInstanceState == null) {
            onPageSelected(0);
        }

 		return layout;
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// A recreated pager has its page back only now, so that page is activated here.
		if (savedInstanceState != null) {
			onPageSelected(mViewPager.getCurrentItem());
		}
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();

		if (lastActivePage != null) {
			lastActivePage.setPassive();
		}

		// The back-key handler also calls this after dismiss, so one close can notify the listener
		// twice. A view destroyed with its activity (e.g. on rotation) is no close.
		if (isRemoving()) {
			closeListener.onChallengeDialogClosed();
		}
		mViewPager.setOnPageChangeListener(null);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public final void onPageSelected(int position) {
		if (lastActivePage != null) {
			lastActivePage.setPassive();
		}

		// instantiateItem returns the existing fragment for this position, or creates one. The
		// cast holds because the adapter only creates ChallengeDummyDialogFragment pages.
		lastActivePage = (ChallengeDummyDialogFragment) mSectionsPagerAdapter.instantiateItem(mViewPager, position);
		lastActivePage.setActive();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// this sets the dialog window background to transparent
		this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mSectionsPagerAdapter.setListener(this);

		// sets the dialog to full height
		ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
		// Width wraps the content, while height fills the screen.
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		getDialog().getWindow().setAttributes(
				(android.view.WindowManager.LayoutParams) params);
		
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consumes the back key and handles closing here instead of using the default
				// cancel.
				if (keyCode == KeyEvent.KEYCODE_BACK) {// Check for back key
					TabbedFragment.this.dismiss();
					TabbedFragment.this.closeListener.onChallengeDialogClosed();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public boolean challengeDiscovered(Challenge newChallenge) {
		boolean ret = false;

		// Forwards only to a page that is active and started; otherwise reports false.
		if (lastActivePage != null
				&& lastActivePage.isActive() && lastActivePage.isStarted()) {
			ret = lastActivePage.onDiscover(newChallenge);
		}

		return ret;
	}
}
