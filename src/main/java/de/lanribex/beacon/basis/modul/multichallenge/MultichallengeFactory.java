/*
 * Builds the multichallenge module from an XML configuration element and registers itself with the
 * app under its own fully qualified class name. build empties the challenge list shared in
 * ChallengeResultHandler and sets its ready flag before constructing the module, which lets the
 * module's later beacon setup run. The title comes from the attribute "title_" plus the locale, so
 * locale "de" reads "title_de".
 */
package de.lanribex.beacon.basis.modul.multichallenge;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.modul.AbstractFactoryConfig;
import de.lanribex.beacon.basis.modul.AbstractModule;
import de.lanribex.beacon.basis.modul.multichallenge.model.ChallengeResultHandler;

import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;

public class MultichallengeFactory extends AbstractFactoryConfig {


    @Override
    public final AbstractModule build(Element params, String locale) {
        ChallengeResultHandler.cList.clear();
        List<String> beaconIdList = new Vector<>();
        List<String> beaconIdSet = new Vector<>();
        ChallengeResultHandler.ready = true;

        return new MultichallengeModule(ChallengeResultHandler.cList,
                beaconIdList, beaconIdSet,
                params.getAttribute("title_" + locale),
                params.getAttribute("icon"), Integer.valueOf(params
                .getAttribute("showInMenu")),
                Integer.valueOf(params
                        .getAttribute("showInStartPage")));
    }

    public static void register(final BeaconCMSApp app) {
        // The key is the same string that MultichallengeModule.getFactoryClassName returns, which
        // ties the module back to this factory.
        app.addFactory(getModuleType().toString(), new MultichallengeFactory());
    }

    public static String getModuleType() {
        return "de.lanribex.beacon.basis.modul.multichallenge.MultichallengeFactory";
    }

}
