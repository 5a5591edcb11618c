/*
 * Collects the outcome of a school-growing check as flags plus three text buffers (info, notes,
 * warnings), then joins them into one message in toText. Each add method appends a line ending in
 * a newline and sets the matching flag. hasMessages and hasProblem read different flags, so a
 * report holding only a note counts as a problem but not as having messages. NONE and FAILURE are
 * single shared instances.
 */
package no.torteno.promus.lsss.criteria;

/**
 * Report from school growing
 *
 */
public class GrowReport {

    /**
     * This is one static object shared by every caller that receives it, so calling an add or set
     * method on it would change it for all of them.
     */
    public static final GrowReport NONE = create();
    /**
     * Reports hasMessages as true but carries no text; it is returned when a check fails and
     * messages are not being collected.
     */
    public static final GrowReport FAILURE = new GrowFailureReport();
    private StringBuilder infoText = new StringBuilder();
    private boolean hasInfo;
    private boolean loadFailed;
    private boolean outsideRange;
    private boolean notInData;
    private boolean hasWarning;
    private StringBuilder warningText = new StringBuilder();
    private boolean hasNote;
    private StringBuilder noteText = new StringBuilder();

    GrowReport() {
    }

    /**
     * The builders are copied rather than shared, so later appends to either report do not show up
     * in the other.
     */
    GrowReport(GrowReport other) {
        this.infoText = new StringBuilder(other.infoText);
        this.hasInfo = other.hasInfo;
        this.loadFailed = other.loadFailed;
        this.outsideRange = other.outsideRange;
        this.notInData = other.notInData;
        this.hasWarning = other.hasWarning;
        this.warningText = new StringBuilder(other.warningText);
        this.hasNote = other.hasNote;
        this.noteText = new StringBuilder(other.noteText);
    }

    public static GrowReport create() {
        return new GrowReport();
    }

    public void addInfo(String string) {
        infoText.append(string).append('\n');
        hasInfo = true;
    }

    public void markLoadFailed() {
        loadFailed = true;
    }

    public void setOutsideRange(boolean outsideRange) {
        this.outsideRange = outsideRange;
    }

    public void setNotInData(boolean notInData) {
        this.notInData = notInData;
    }

    public void addWarning(String string) {
        hasWarning = true;
        warningText.append(string).append('\n');
    }

    public void addNote(String string) {
        hasNote = true;
        noteText.append(string).append('\n');
    }

    private boolean isLoadFailed() {
        return loadFailed;
    }

    private boolean isOutsideRange() {
        return outsideRange;
    }

    private boolean isNotInData() {
        return notInData;
    }

    public boolean hasNote() {
        return hasNote;
    }

    /**
     * Counts range, missing-data and note flags only; a failed load or a warning alone does not
     * make this true.
     */
    public boolean hasProblem() {
        return isOutsideRange() || isNotInData() || hasNote();
    }

    /**
     * Counts info, load failure and warnings; notes and the range and data flags are not included.
     */
    public boolean hasMessages() {
        return hasInfo || loadFailed || hasWarning;
    }

    /**
     * Sections always come out in this order: info, load failure, range, missing data, notes,
     * warnings. For example, info "A" plus warning "B" gives "A\nB\n".
     */
    public String toText() {
        StringBuilder sb = new StringBuilder();
        if (hasInfo) {
            sb.append(infoText);
        }
        if (isLoadFailed()) {
            sb.append("Failed to load the ping\n");
        }
        if (isOutsideRange()) {
            sb.append("A substantial part of the school is outside the defined ping range limits for school growing\n");
        }
        if (isNotInData()) {
            sb.append("Some pings are not in the currently configured data files.\nTo extract the whole school configure additional data files and then press regrow.\n");
        }
        if (hasNote) {
            sb.append(noteText);
        }
        if (hasWarning) {
            sb.append(warningText);
        }

        return sb.toString();
    }
}
