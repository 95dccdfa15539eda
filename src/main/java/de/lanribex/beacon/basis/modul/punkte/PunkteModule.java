/*
 * Backs the points screen. Once all modules are loaded and the video module reports ready, it
 * creates one beacon list per challenge, maps each list to its challenge, starts ranging and then
 * tells its ready-state listeners. Discoveries come back through onDiscover, which looks up the
 * challenge and hands it to the listener set by PunkteDummyFragment, while doesListen restricts
 * this to times when the module is active. Static flags on ChallengeResultHandler guard the beacon
 * setup, so it runs at most once and is retried on later ready calls if the handler was not yet
 * ready.
 */
package de.lanribex.beacon.basis.modul.punkte;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.AbstractBeaconActivity;
import de.lanribex.beacon.basis.BMWrapper;
import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.beaconwrapper.Beacon;
import de.lanribex.beacon.basis.main.action.ProximityActionActivator;
import de.lanribex.beacon.basis.main.config.DeviceConfig;
import de.lanribex.beacon.basis.manager.BeaconList;
import de.lanribex.beacon.basis.manager.BeaconListListener;
import de.lanribex.beacon.basis.modul.AbstractModule;
import de.lanribex.beacon.basis.modul.ModuleInterface;
import de.lanribex.beacon.basis.modul.ModuleReadyStateListener;
import de.lanribex.beacon.basis.modul.ModuleResolver;
import de.lanribex.beacon.basis.modul.challenge.Challenge;
import de.lanribex.beacon.basis.modul.challenge.ChallengeBeaconManager;
import de.lanribex.beacon.basis.modul.challenge.ChallengeResultHandler;
import de.lanribex.beacon.basis.modul.map.MapMarkerConsumer;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class PunkteModule extends AbstractModule implements
		BeaconListListener, ModuleReadyStateListener {

	private ChallengeListener challengeListener;
	/**
	 * Saved in allModulesLoaded; initChallengeBeacons reads strings from it, so beacon setup
	 * cannot run before that.
	 */
	private Context context;
    /**
     * Becomes true on the first weAreReady call and is the value isReady reports.
     */
    private boolean audioGuideIsReady = false;
	/**
	 * A set, so a listener registered twice is notified only once.
	 */
	private Set<ModuleReadyStateListener> readyStateListeners = new HashSet<ModuleReadyStateListener>();

	public PunkteModule(String iconPath, String title, int showInMenu,
			int showInStartPage) {
		super(iconPath, title, showInMenu, showInStartPage);
	}

	@Override
	public final Class<? extends Fragment> getFragment() {
		return PunkteDummyFragment.class;
	}

	@Override
	protected final int getLayout() {
		return R.layout.fragment_punkte_dummy;
	}

    @Override
    public boolean isReady() {
        return this.audioGuideIsReady;
    }

    @Override
    public boolean isMarkerConsumer() {
        return false;
    }

    @Override
    public boolean isMarkerProviderForMap(MapMarkerConsumer consumer) {
        return false;
    }

    @Override
    public MapMarkerConsumer getConsumer() {
        return null;
    }

    @Override
    protected final String getFactoryClassName() {
        return "de.lanribex.beacon.basis.modul.punkte.PunkteFactory";
    }

    @Override
    public boolean isMenuSwipeAllowed() {
        return true;
    }
	@Override
	public void allModulesLoaded(ModuleResolver moduleResolver, Context ctxt) {
		super.allModulesLoaded(moduleResolver, ctxt);
        // needed by initChallengeBeacons, which may run right below
        context = ctxt;

        ModuleInterface videoModule = moduleResolver.getModule("de.lanribex.beacon.basis.modul.video.VideoFactory");

        // If the video module is already ready, the module proceeds now; otherwise it waits for
        // the video module's isReady callback.
        if(videoModule.isReady()){
            Log.d("ConfigLoading",PunkteModule.class.getSimpleName() + " allModulesLoaded");
            weAreReady();
        } else {
            videoModule.register(this);
        }

        // Calling again is harmless: weAreReady only retries a beacon setup not yet done.
        if (videoModule.isReady()) {
            Log.d("ConfigLoading", PunkteModule.class.getSimpleName() + " allModulesLoaded");
            weAreReady();
        }
    }

    private void weAreReady() {
        // Runs on every call, so a setup skipped while the result handler was not ready is tried
        // again; once done it returns at once.
        initChallengeBeacons();
        if(!this.audioGuideIsReady) {
            this.audioGuideIsReady = true;
            for (ModuleReadyStateListener l : this.readyStateListeners) {
                // Listeners are notified only on the transition to ready, so each hears it once,
                // with true.
                l.isReady(this, this.isReady());
            }
        }
    }

    @Override
	public void register(ModuleReadyStateListener l) {
		readyStateListeners.add(l);
	}

	@Override
	public void unRegister(ModuleReadyStateListener l) {
		readyStateListeners.remove(l);
	}

	private boolean initChallengeBeacons() {
        // Static flags shared with ChallengeResultHandler: when setup is done it is skipped, and
        // when the handler is not ready it returns false so a later call can try again.
        if(ChallengeResultHandler.challengeBeaconsInitDone) {
            return true;
        }
        if(!ChallengeResultHandler.ready){
            return false;
        }
        BMWrapper bmw = BMWrapper.instance();
				
	    // The challenge manager is added to the wrapper before any beacon lists are given to it.
	    bmw.addAdditionalManager(ChallengeBeaconManager.instance());
		
		Iterator<Challenge> it = ChallengeResultHandler.cList.iterator();
		
		int mi = 0;
		int major = 0;
		
		String majorId = context.getString(R.string.beacon_major_id);
		try {
			// If the configured major id is not a number, the error is logged and major stays 0
			// for all beacons.
			major = Integer.parseInt(majorId);
		} catch (Exception e) {
			Log.e("", PunkteModule.class.getSimpleName()+"Invalid MajorId in config: "+majorId+": "+e.getMessage());
		}

		
		while(it.hasNext()){
			Challenge c = it.next();
			 // Each challenge becomes a beacon list for the configured UUID and major, with the
			 // challenge's cID as the first argument and its beacon id as the last. mi only keeps
			 // that beacon id for the log line.
			 BeaconList bc = BeaconList.create()
			 .withProximity(ProximityActionActivator.IMM)
			 .withTime(3.0f)
			 .withListener(this, "challenge")
			 .withBeacon(
						new DeviceConfig(
							c.getcID(),
							context.getString(R.string.beacon_uuid),
							major, 
							(mi=c.getBeaconId())
						))
			.build();
			 bc.setListener(this);
		  	ChallengeBeaconManager.instance().addBeaconList(bc);
		  	// onDiscover uses this map to turn a reported list back into its challenge.
		  	ChallengeResultHandler.beaconChallengeMap.put(bc, c);
            Log.d("ConfigLoading", PunkteModule.class.getSimpleName()+ " init Challenge: challenge: "+c.getTitle()+" mi: "+mi);

		}
        // Ranging is updated and started only when at least one challenge was mapped. With no
        // challenges it is skipped, but setup still counts as done.
        if(ChallengeResultHandler.beaconChallengeMap.size() > 0) {
            bmw.updateRanging();
            ChallengeBeaconManager.instance().doRange(true);
        }
        ChallengeResultHandler.challengeBeaconsInitDone = true;
        return true;
	}
	
	private boolean isMyModuleActive(AbstractBeaconActivity mf){
		// With no current activity, the module does not count as active.
		if( mf == null ) return false;
		return mf.isModuleActive(this.getFactoryClassName());	
	}

    @Override
    public void onDiscover(Beacon beacon) {
        // NOP
    }

    @Override
    public void onBeaconLost(Beacon beacon) {
        // NOP
    }

    @Override
	public boolean doesListen() {
		// Discoveries are processed only while this module is the active one of the current
		// activity (main screen or challenge area) and a listener is set.
		return this.isMyModuleActive(BeaconCMSApp.getInstance().getCurrentActivity()) && challengeListener != null;
	}

	@Override
	public boolean outOfSight(BeaconList bl) {
        // Returns true for every list without further checks.
        return true;
	}

	@Override
	public boolean onDiscover(BeaconList bl) {
		// A list missing from the map yields null, which is still passed on to the listener.
		Challenge c = ChallengeResultHandler.beaconChallengeMap.get(bl);
		if (this.challengeListener != null) {
			// The listener's answer is returned unchanged, so the listener decides whether the
			// discovery counts as handled.
			return this.challengeListener.challengeDiscovered(c);
		} else {
			return false;
		}
	}

    /**
     * PunkteDummyFragment sets itself here in onViewCreated and clears it with null in onDestroy.
     */
    public void setChallengeListener(ChallengeListener listener) {
        this.challengeListener = listener;
    }

    @Override
    public void isReady(ModuleInterface m, boolean isReady) {
        String mid = m.getId();
        // Only a ready signal from the video module, matched by id case-insensitively, triggers
        // weAreReady; other modules and false states are ignored.
        if (isReady && mid.equalsIgnoreCase("de.lanribex.beacon.basis.modul.video.VideoFactory")) {
            Log.d("ConfigLoading",PunkteModule.class.getSimpleName() + " isReady");
            weAreReady();
        }
    }
}
