package de.lanribex.beacon.basis.modul.challenge;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Adapter für die ViewPager Ansichten, mit denen zwischen den Fragments
 * gecyclt werden kann
 */
public class SectionPagerAdapter extends FragmentStatePagerAdapter {
	
	/**
	 * Ein Listener, der die Buttons der gecycelten Fragments beobachtet
	 */
	private ChallengeInteractionListener closeBtnListener;
	
	/**
	 * Liste, welche alle Challenges des Parent Dialogs enthält
	 */
	private final List<Challenge> cList;
	
	/**
	 * Konstruktor des SectionPagerAdapters
	 * 
	 * @param fm - {@link FragmentManager}
	 * @param challenges - Liste aller Challenges
	 * @param als - der Listener für die Button-Events, der bei allen Instanzen gesetzt wird
	 * 
	 */
	public SectionPagerAdapter(FragmentManager fm, List<Challenge> challenges, ChallengeInteractionListener als) {
		super(fm);
		this.closeBtnListener = als;
		// The list is shared, not copied, so count and titles follow later changes to it.
		this.cList = challenges;
	}

	@Override
	public final Fragment getItem(int position) {
		return newInstance(position);
	}

	/**
	 * Instanziiere die ChallengeDummyDialogFragments, und setze den Button-Listener
	 * @param position - Position der Instanziierung
	 * @return Instanz
	 */
	private Fragment newInstance(int position) {
		// Each page receives the listener current at creation time; a later setListener call does
		// not reach pages that already exist.
		Fragment dDFrag = ChallengeDummyDialogFragment.getInstance(cList.get(position), closeBtnListener);
		Bundle args = new Bundle();
		// The page position is passed to the fragment as "section_number".
		args.putInt(ChallengeDummyDialogFragment.ARG_SECTION_NUMBER, position);
		dDFrag.setArguments(args);
		return dDFrag;
	}

	@Override
	public final int getCount() {
		return cList.size();
	}

	@Override
	public final CharSequence getPageTitle(int position) {
		// position must be within cList; anything else throws.
		return cList.get(position).getTitle();
	}
	
	/**
	 * POSITION_NONE makes the ViewPager drop and recreate every page on notifyDataSetChanged, so
	 * list changes always show up.
	 */
	@Override
	public final int getItemPosition(Object object) {
	    return POSITION_NONE;
	}
	
	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
	    super.destroyItem(container, position, object);
	}
	
	public void setListener(ChallengeInteractionListener cal) {
		this.closeBtnListener = cal;
	}
}
