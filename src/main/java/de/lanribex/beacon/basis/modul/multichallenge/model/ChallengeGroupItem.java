/*
 * Models one challenge item and fills it from the beacon configuration. setDocumentSettings reads
 * the question, question image, title, answer and answer image from resource sets of type
 * CHALLENGE_QUESTION or CHALLENGE_REVEAL. setRegionSettings takes the beacon device from the
 * action's regions. isValid then checks that all of these were found, and resources without a
 * localized item from ResourceItemLocaleHelper are skipped.
 */
package de.lanribex.beacon.basis.modul.multichallenge.model;

import android.os.Parcel;
import android.os.Parcelable;

import de.lanribex.beacon.basis.main.action.ProximityAction;
import de.lanribex.beacon.basis.main.config.BeaconConfig;
import de.lanribex.beacon.basis.main.config.DeviceConfig;
import de.lanribex.beacon.basis.main.config.RegionConfig;
import de.lanribex.beacon.basis.main.config.ResourceConfig;
import de.lanribex.beacon.basis.main.config.ResourceItem;
import de.lanribex.beacon.basis.main.config.ResourceSetConfig;
import de.lanribex.beacon.basis.main.config.ResourceSetType;
import de.lanribex.beacon.basis.main.config.RessourceType;
import de.lanribex.beacon.basis.modul.multichallenge.util.ResourceItemLocaleHelper;

public class ChallengeGroupItem  implements Parcelable {

    private BeaconDevice beaconDevice;
    private String question;
    private String answer;
    private String title;
    private String answerImage;
    private String questionImage;
    private int id;
    private int challengeGroupId;
    private boolean isCompleted;

    /**
     * qId is stored as the group id, and every item starts as not completed.
     */
    public ChallengeGroupItem(int id, int qId) {
        this.id = id;
        this.challengeGroupId = qId;
        this.isCompleted = false;
    }

    public int getId() {
        return id;
    }

    public int getChallengeGroupId() {
        return challengeGroupId;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    public BeaconDevice getBeaconDevice() {
        return beaconDevice;
    }

    public String getQuestionImage() {
        return questionImage;
    }

    public String getAnswerImage() {
        return answerImage;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    public void setIsCompleted(boolean completed) {
        isCompleted = completed;
    }



    /**
     * Each resource set of each of the action's documents is routed by its type, and sets of other
     * types are ignored. If several resources supply the same field, the last one processed wins.
     */
    public void setDocumentSettings(BeaconConfig beaconConfig, ProximityAction action) {

        for (Integer docId : action.getDocumentIds()) {
            for (Integer rscId : beaconConfig.getDocumentConf(docId).getResourceSets()) {
                ResourceSetConfig rsc = beaconConfig.getResourceSet(rscId);

                if (rsc.isType(ResourceSetType.CHALLENGE_QUESTION)) {
                    setQuestionResources(beaconConfig, rsc);
                } else if (rsc.isType(ResourceSetType.CHALLENGE_REVEAL)) {
                    setAnswerResources(beaconConfig, rsc);
                }
            }
        }
    }

    /**
     * All five strings must be non-null and non-empty, and a valid device must be present. For
     * example, an item with a question text but no question image is not valid.
     */
    public boolean isValid() {
        return (question != null && question.length() != 0) &&
                (questionImage != null && questionImage.length() != 0) &&
                (answer != null && answer.length() != 0) &&
                (answerImage != null && answerImage.length() != 0) &&
                (title != null && title.length() != 0) &&
                ((beaconDevice != null) &&
                        beaconDevice.isValid());
    }

    private void setQuestionResources(BeaconConfig beaconConfig, ResourceSetConfig rsc) {
        for (Integer resId : rsc.getResources()) {
            ResourceConfig resourceConf = beaconConfig.getResource(resId);
            ResourceItem resItem = ResourceItemLocaleHelper.getLocalizedResourceItem(resourceConf);
            if (resItem != null) {
                setQuestionResourceItem(resourceConf, resItem);
                setTitle(resourceConf, resItem);
            }
        }
    }

    private void setAnswerResources(BeaconConfig beaconConfig, ResourceSetConfig rsc) {

        // take the answer text and image from the resources of the set
        for (Integer resId : rsc.getResources()) {
            ResourceConfig resourceConf = beaconConfig.getResource(resId);
            ResourceItem resItem = ResourceItemLocaleHelper.getLocalizedResourceItem(resourceConf);
            if (resItem != null) {
                setAnswerResourceItem(resourceConf, resItem);
            }
        }
    }

    /**
     * A TEXT resource sets the question and an IMAGE resource sets the question image. Other types
     * change nothing.
     */
    private void setQuestionResourceItem(ResourceConfig resourceConf, ResourceItem resItem) {
        if (resourceConf.getResType() == RessourceType.TEXT) {
            question = resItem.getTextOrFile();
        } else if (resourceConf.getResType() == RessourceType.IMAGE) {
            questionImage = resItem.getTextOrFile();
        }
    }

    /**
     * Only question sets call this method, so the title comes from the title of a question TEXT
     * resource and answer sets never change it.
     */
    private void setTitle (ResourceConfig resourceConf, ResourceItem resItem){
        if (resourceConf.getResType() == RessourceType.TEXT){
            title = resItem.getTitle();
        }
    }
    private void setAnswerResourceItem(ResourceConfig resourceConf, ResourceItem resItem) {
        if (resourceConf.getResType() == RessourceType.TEXT) {
            answer = resItem.getTextOrFile();
        } else if (resourceConf.getResType() == RessourceType.IMAGE) {
            answerImage = resItem.getTextOrFile();
        }
    }

    public void setRegionSettings(BeaconConfig beaconConfig, ProximityAction action) {

        for (Integer regionId : action.getRegionIds()) {
            RegionConfig regionConfig = beaconConfig.getRegionConf(regionId);
            setDevice(beaconConfig, regionConfig);

        }
    }

    /**
     * Each device of each region overwrites beaconDevice, so only the last one is kept. An action
     * without region ids leaves the device null, which makes isValid false.
     */
    private void setDevice(BeaconConfig beaconConfig, RegionConfig regionConfig) {
        for (Integer intDeviceId : regionConfig.getDeviceIds()) {
            DeviceConfig device = beaconConfig.getDevice(intDeviceId);
            beaconDevice = new BeaconDevice(intDeviceId, device.getUuid(), device.getMa(), device.getMi());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
