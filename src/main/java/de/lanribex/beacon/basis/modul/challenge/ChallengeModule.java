/*
 * Wraps a list of challenges as an app module that opens TabbedFragment, with an optional list of
 * sub-module names and their titles. When a beacon configuration arrives, acceptConfig copies the
 * minor id of each configured level onto the challenge at the same position. The challenge list
 * and the level list must therefore be in matching order. The module supplies no map markers,
 * consumes none and disallows menu swiping.
 */
package de.lanribex.beacon.basis.modul.challenge;

import android.util.Log;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.main.config.BeaconConfig;
import de.lanribex.beacon.basis.main.config.ModuleConfig;
import de.lanribex.beacon.basis.main.level.Level;
import de.lanribex.beacon.basis.main.level.LevelUuid;
import de.lanribex.beacon.basis.modul.AbstractModule;
import de.lanribex.beacon.basis.modul.map.MapMarkerConsumer;

import java.util.List;

public class ChallengeModule extends AbstractModule implements ChallengeClickCallback {
	
	/**
	 * Kept as passed, not copied, so acceptConfig changes the beacon ids of the same Challenge
	 * objects the caller holds.
	 */
	private final List<Challenge> cList;
	private final List<String> subModuleL;
	private final List<String> titlesSub;
	private final String TAG = ChallengeModule.class.getSimpleName();
	
	public ChallengeModule(List<Challenge> cL, List<String> subM, List<String> titleL, String title, String icon,
			int showInMenu, int showInStartPage) {
		super(icon,title, showInMenu, showInStartPage);
		cList = cL;
		subModuleL = subM;
		titlesSub = titleL;
	}
	
	
	public final List<Challenge> getAllChallenges() {
		return cList;
	}
	
	/**
	 * Throws IndexOutOfBoundsException for an index outside 0 to size minus 1.
	 */
	public final Challenge getChallenge(int index) {
		return cList.get(index);
	}


	@Override
	public final Class<? extends Fragment> getFragment() {
		return TabbedFragment.class;
	}


	@Override
	protected final int getLayout() {
		return R.layout.fragment_challenge_dummy;
	}
	
	public final List<String> getSubModules() {
		// An empty list is reported as null, so hasSubmodule is false for both a null and an empty
		// list.
		if (subModuleL != null && subModuleL.size()>0) {
			return subModuleL;
		}
		return null;
	}
	
	public final List<String> getSubTitles() {
		return titlesSub;
	}

	@Override
	public final boolean hasSubmodule() {
		return getSubModules()!=null ? true : false;
	}

	@Override
	protected final String getFactoryClassName() {
		return "de.lanribex.beacon.basis.modul.challenge.ChallengeFactory";
	}
	
	@Override
	public final boolean acceptConfig(final BeaconConfig config) {
		List<Level> levels = null;
		ModuleConfig mc = null;

		Log.d("ConfigLoading", ChallengeModule.class.getSimpleName() + ": acceptConfig.");

		// Only the config entry under the key "challenge" is read. Without it, no challenge is
		// changed.
		mc = config.getModuleConfig("challenge");

		// only apply the level data if a ModuleConfig exists
		if (mc != null) {
			levels = mc.getLevels();
			if (levels != null && cList != null) {

				LevelUuid levelUUid = null;
				Level tmpLevel = null;
				for (int i = 0; i < levels.size(); i++) {

					tmpLevel = levels.get(i);
					levelUUid = tmpLevel.getUuid();

					// safety checks
					if (i < cList.size() && levelUUid != null) {
						int oldMinor = 0;
						int newMinor = 0;

						// get the challenge at the current index i
						Challenge challenge = cList.get(i);
						// save old minor id for later on
						oldMinor = challenge.getBeaconId();
						// set new minor id for that challenge
						newMinor = levelUUid.getMi();
						challenge.setBeaconId(newMinor);

						Log.d("ConfigLoading", ChallengeModule.class
								.getSimpleName()
								+ ": acceptConfig; " + "Challenge index: "
								+ i + " old MinorId: " + oldMinor
								+ " new MinorId: " + newMinor);

					}

				}
			}

		}

		// Returns true whether or not any beacon id was changed.
		return true;
	}

	@Override
	public boolean isMarkerProviderForMap(MapMarkerConsumer consumer) {
		return false;
	}

	@Override
	public boolean isMarkerConsumer() {
		return false;
	}

	@Override
	public boolean isMenuSwipeAllowed() {
		return false;
	}

	@Override
	public MapMarkerConsumer getConsumer() {
		return null;
	}


	@Override
	public void challengeClicked(String id) {
		Log.i(TAG, id);
	}
}
