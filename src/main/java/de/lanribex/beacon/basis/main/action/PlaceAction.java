/*
 * Represents a place-type action: hold, delay, push and popup settings, an activator choosing
 * enter, exit or both, and a list of per-language messages. `getMessage` and `getTitle` search the
 * messages by language code, ignoring case. They try the requested language first, then "en", and
 * return "?" when neither matches. Messages are added through `addMessages`; the constructor fixes
 * everything else and sets the type to PLACE.
 */
package de.lanribex.beacon.basis.main.action;

import de.lanribex.beacon.basis.main.config.MessageConfig;

import java.util.List;
import java.util.Vector;

public class PlaceAction extends AbstractAction {

    // place activator
    private final PlaceActionActivator placeActivator;

    private final int hold;

    private final int delay;

    private final boolean push;

    private final boolean popup;

    /**
     * `Vector` synchronizes each call, and this list only grows through `addMessages`.
     */
    private final List<MessageConfig> messages = new Vector<MessageConfig>();

    public PlaceAction(int hold, int delay, boolean push, boolean popup, PlaceActionActivator placeActivator,
            List<Integer> regionIDs, List<Integer> documents) {
        super();
        this.hold = hold;
        this.delay = delay;
        this.push = push;
        this.popup = popup;
        this.placeActivator = placeActivator;
        this.regionIDs = regionIDs;
        this.documents = documents;
        // Must run here, because `AbstractAction` leaves `type` null otherwise.
        this.setType();
    }

    public final void addMessages(List<MessageConfig> messages) {
        // Appends rather than replaces, so adding the same list twice duplicates entries; lookups
        // return the first match for a language.
        this.messages.addAll(messages);
    }

    public final PlaceActionActivator getActivator() {
        return this.placeActivator;
    }

    public int getDelay() {
        return this.delay;
    }

    public int getHold() {
        return this.hold;
    }

    /**
     * uses locale to find message. If no message is found, english ist used. If nothing is found, a default message is used
     */
    public String getMessage(String lang) {
        // For example, with entries "de" and "en", lang "DE" returns the de text, "fr" falls back
        // to the en text, and with neither entry present the result is "?". `lang` must not be
        // null, since it is the receiver of `equalsIgnoreCase`.
        for (MessageConfig singleCfg : this.messages) {
            if (lang.equalsIgnoreCase(singleCfg.getLang()) == true) {
                return singleCfg.getText();
            }
        }

        // find english (default)
        for (MessageConfig singleCfg : this.messages) {
            if ("en".equalsIgnoreCase(singleCfg.getLang()) == true) {
                return singleCfg.getText();
            }
        }

        return "?";
    }

    public String getTitle(String lang) {
        // Uses the same search order as `getMessage`, so the title and text come from the same
        // language entry.
        for (MessageConfig singleCfg : this.messages) {
            if (lang.equalsIgnoreCase(singleCfg.getLang()) == true) {
                return singleCfg.getTitle();
            }
        }

        // find english (default)
        for (MessageConfig singleCfg : this.messages) {
            if ("en".equalsIgnoreCase(singleCfg.getLang()) == true) {
                return singleCfg.getTitle();
            }
        }

        return "?";
    }

    @Override
    protected void setType() {
        this.type = ActionType.PLACE;
    }

    @Override
    public final String toString() {
        return "PlaceAction [hold=" + this.hold + ", delay=" + this.delay + ", push=" + this.push + ", popup="
                + this.popup + ", placeActivator=" + this.placeActivator + ", messages=" + this.messages + "]";
    }
}
