/*
 * Holds one shared MultiChallenge that keeps the list of challenge groups, the currently selected
 * group and a play-mode flag. The static createChallengeGroup builds a ChallengeGroup from a
 * ChallengeConfig. It first resolves the config's resource set, then takes the title and text from
 * the first TEXT resource that has a localized item and the image path from the first IMAGE
 * resource. Each action id that resolves to a ProximityAction becomes a ChallengeGroupItem, and
 * only valid items are kept. The built group is not stored here; callers add it with
 * addChallengeGroup.
 */
package de.lanribex.beacon.basis.modul.multichallenge.model;

import android.util.Log;

import de.lanribex.beacon.basis.main.action.AbstractAction;
import de.lanribex.beacon.basis.main.action.ProximityAction;
import de.lanribex.beacon.basis.main.config.BeaconConfig;
import de.lanribex.beacon.basis.main.config.ChallengeConfig;
import de.lanribex.beacon.basis.main.config.ResourceConfig;
import de.lanribex.beacon.basis.main.config.ResourceItem;
import de.lanribex.beacon.basis.main.config.RessourceType;
import de.lanribex.beacon.basis.modul.multichallenge.util.ResourceItemLocaleHelper;

import java.util.ArrayList;
import java.util.List;

public class MultiChallenge {

    /**
     * Created on the first getInstance call, then reused, so every caller shares the list, current
     * group and flag below.
     */
    static private MultiChallenge _instance = null;
    private List<ChallengeGroup> challengeGroupList = new ArrayList<ChallengeGroup>();
    private ChallengeGroup currentChallengeGroup;
    /**
     * A boxed Boolean that starts as false; setIsPlayMode accepts null, and isPlayMode then
     * returns null.
     */
    private Boolean isPlayMode = false;

    private MultiChallenge() {
    }

    static public MultiChallenge getInstance() {

        if (_instance == null) {
            _instance = new MultiChallenge();

        }
        return _instance;
    }

    /**
     * Returns the live list rather than a copy, so changes made by callers alter the shared state.
     */
    public List<ChallengeGroup> getChallengeGroupList() {
        return challengeGroupList;
    }

    public ChallengeGroup getCurrentChallengeGroup() {
        return this.currentChallengeGroup;
    }

    public void setCurrentChallengeGroup(ChallengeGroup currentChallengeGroup) {
        this.currentChallengeGroup = currentChallengeGroup;
    }

    public Boolean isPlayMode() {
        return this.isPlayMode;
    }

    public void setIsPlayMode(Boolean isPlayMode) {
        this.isPlayMode = isPlayMode;
    }

    /**
     * Replaces the list reference, so later clearChallengeGroup and addChallengeGroup calls act on
     * the list passed in here.
     */
    public void setChallengeGroupList(List<ChallengeGroup> challengeGroupList) {
        this.challengeGroupList = challengeGroupList;
    }

    public void clearChallengeGroup() {
        challengeGroupList.clear();
    }

    public void addChallengeGroup(ChallengeGroup challengeGroup) {
        challengeGroupList.add(challengeGroup);
    }

    /**
     * Static and does not touch the singleton's state.
     */
    public static ChallengeGroup createChallengeGroup(
            ChallengeConfig actionChallenge, BeaconConfig beaconConfig) {

        List<Integer> resources = getResourceList(
                actionChallenge.getResourceSet(), beaconConfig);
        String title = getChallengeGroupTitle(resources, beaconConfig);
        String text = getChallengeGroupText(resources, beaconConfig);
        String imagePath = getChallengeGroupImagePath(resources, beaconConfig);

        List<String> challengeItemStringList = actionChallenge.getActions();
        List<ChallengeGroupItem> challengeItemList = new ArrayList<ChallengeGroupItem>();
        // Counts only kept items, so item ids stay consecutive from 0. For example, actions A
        // (valid proximity), B (not proximity) and C (valid proximity) give ids 0 and 1.
        int index = 0;

        for (String actionId : challengeItemStringList) {

            AbstractAction abstractAction = beaconConfig.getActionConf(actionId);

            // instanceof is false for null, so an action id that yields no action is skipped
            // rather than failing.
            if (abstractAction instanceof ProximityAction) {

                ProximityAction proximityAction = (ProximityAction) abstractAction;

                ChallengeGroupItem challengeGroupItem = new ChallengeGroupItem(
                        index, actionChallenge.getId());

                challengeGroupItem.setDocumentSettings(beaconConfig,
                        proximityAction);
                challengeGroupItem.setRegionSettings(beaconConfig,
                        proximityAction);

                // Nur hinzufügen wenn Eintrag vollständig konfiguriert
                if (challengeGroupItem.isValid()) {
                    challengeItemList.add(challengeGroupItem);
                    // Incremented only after an item is added, so a rejected item does not use up
                    // an id.
                    index++;
                }
            }
        }
        return new ChallengeGroup(actionChallenge.getId(), title, text, imagePath,
                challengeItemList);
    }

    private static List<Integer> getResourceList(Integer resourceSetIndex,
                                          BeaconConfig beaconConfig) {

        return beaconConfig.getResourceSet(resourceSetIndex).getResources();
    }

    /**
     * Returns an empty string when no TEXT resource has a localized item. An exception in any
     * lookup ends the loop, and the catch returns the title found so far.
     */
    private static String getChallengeGroupTitle(List<Integer> resourceIdList,
                                                 BeaconConfig beaconConfig) {

        String title = "";

        try {

            for (Integer resource : resourceIdList) {

                ResourceConfig resourceConfig = beaconConfig.getResource(resource);
                final ResourceItem resourceItem =
                        ResourceItemLocaleHelper.getLocalizedResourceItem(resourceConfig);

                if (resourceItem != null) {

                    if (resourceConfig.getResType() == RessourceType.TEXT) {
                        title = resourceItem.getTitle();
                        break;

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return title;
    }

    /**
     * Uses the same search as the title, so title and text come from the same first TEXT resource.
     */
    private static String getChallengeGroupText(List<Integer> resourceIdList,
                                                BeaconConfig beaconConfig) {

        String text = "";

        try {

            for (Integer resource : resourceIdList) {

                ResourceConfig resourceConfig = beaconConfig.getResource(resource);
                final ResourceItem resourceItem =
                        ResourceItemLocaleHelper.getLocalizedResourceItem(resourceConfig);

                if (resourceItem != null) {

                    if (resourceConfig.getResType() == RessourceType.TEXT) {
                        text = resourceItem.getTextOrFile();
                        break;

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Searches for the first IMAGE resource and returns its file reference, or an empty string
     * when there is none or a lookup throws.
     */
    private static String getChallengeGroupImagePath(List<Integer> resourceIdList,
                                                     BeaconConfig beaconConfig) {

        String path = "";

        try {

            for (Integer resource : resourceIdList) {

                ResourceConfig resourceConfig = beaconConfig.getResource(resource);
                final ResourceItem resourceItem =
                        ResourceItemLocaleHelper.getLocalizedResourceItem(resourceConfig);
                // If resourceConfig is null, this toString call throws, and the catch below
                // returns the empty path.
                Log.d("MultichallengeEN", "MC: resourceConfig: " + resourceConfig.toString());
                if (resourceItem != null) {

                    if (resourceConfig.getResType() == RessourceType.IMAGE) {
                        path = resourceItem.getTextOrFile();
                        break;

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return path;
    }
}
