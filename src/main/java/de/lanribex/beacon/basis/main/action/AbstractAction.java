/*
 * Base data holder for a configured action: region, document and resource ids, a module name, an
 * auto-close time and an optional time window kept as strings. Subclasses assign the type through
 * `setType`, which their constructors call. `isActive` parses the from/to bounds with
 * `ISO8601DateParser` on every call and compares them to the current time. A missing bound leaves
 * that side open, and a bound that fails to parse makes the action inactive.
 */
package de.lanribex.beacon.basis.main.action;

import android.util.Log;

import de.lanribex.beacon.basis.utils.ISO8601DateParser;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public abstract class AbstractAction {
    
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'",
            Locale.getDefault());
    
    protected int autoCloseAfterSeconds;

    protected List<Integer> documents;

    private String from;

    protected String id;

    private boolean isActive;

    protected String module;

    /**
     * Stays null unless a subclass constructor assigns it, in which case `getRegionIds` returns
     * null.
     */
    protected List<Integer> regionIDs = null;

    protected List<Integer> resources;

    private String to;

    protected ActionType type;

    public final int getAutoCloseAfterSeconds() {
        return this.autoCloseAfterSeconds;
    }

    public final List<Integer> getDocumentIds() {
        return this.documents;
    }

    public String getId() {
        return this.id;
    }

    public final String getModule() {
        return this.module;
    }

    public final List<Integer> getRegionIds() {
        return this.regionIDs;
    }

    public final List<Integer> getResourceIds() {
        return this.resources;
    }

    public final ActionType getType() {
        return this.type;
    }

    public final boolean isActive() {
        // With neither bound set there is no window, so the action counts as active.
        if ((this.from == null) && (this.to == null)) {
            // no time range set
            return true;
        }
        // Only an end date: active while now is strictly before "to".
        if (this.from == null) {
            boolean beforeDate;
            try {
                // Comparisons are strict, so a current time exactly equal to a bound counts as
                // outside the window.
                Date dateTo = ISO8601DateParser.parse(this.to);
                beforeDate = Calendar.getInstance().getTime()
                        .before(dateTo); // is now before "to"
            } catch (ParseException e) {
                // A parse failure prints the stack trace and reports the action inactive instead
                // of throwing.
                e.printStackTrace();
                return false;
            }
            return beforeDate;
        }

        // Only a start date: active while now is strictly after "from".
        if (this.to == null) {
            boolean afterDate;
            try {
                Date dateFrom = ISO8601DateParser.parse(this.from);
                afterDate = Calendar.getInstance().getTime()
                        .after(dateFrom); // is now after "from"
            } catch (ParseException e) {
                e.printStackTrace();
                return false;
            }
            return afterDate;
        }

        // With both bounds set, the action is active only strictly between them; a window whose
        // start is not before its end never matches.
        try {
            Date dateFrom = ISO8601DateParser.parse(from);
            Date dateTo = ISO8601DateParser.parse(to);
            Date now = Calendar.getInstance().getTime();
            if (now.after(dateFrom) && now.before(dateTo)) {
                return true;
            }
            // Logs the current time and both bounds at info level when the current time falls
            // outside the window; the message text is German.
            Log.i(AbstractAction.class.getSimpleName(), now.toString()
                    + " Liegt nicht zwischen " + dateFrom.toString()
                    + "  " + dateTo.toString());
            return false;
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    public final void setAutoCloseAfterSeconds(int value) {
        this.autoCloseAfterSeconds = value;
    }

    public final void setDocuments(List<Integer> value) {
        this.documents = value;
    }

    public final void setFrom(String value) {
        this.from = value;
    }

    public final void setId(String value) {
        this.id = value;
    }

    public final void setModule(String value) {
        this.module = value;
    }

    public final void setResources(List<Integer> value) {
        this.resources = value;
    }

    /**
     * Implementations assign `type`; it stays null until a subclass constructor calls this.
     */
    protected abstract void setType();

    public final void setTo(String value) {
        this.to = value;
    }

    @Override
    public String toString() {
        return "AbstractAction [id=" + this.id + ", module=" + this.module + ", resources=" + this.resources + ", type="
                + this.type + ", autoCloseAfterSeconds=" + this.autoCloseAfterSeconds + ", isActive=" + this.isActive
                + ", from=" + this.from + ", to=" + this.to + "]";
    }

    public final boolean checkIsActive() {
        return false;
    }
}
