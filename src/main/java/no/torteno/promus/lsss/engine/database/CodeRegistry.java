package no.torteno.promus.lsss.engine.database;

import java.util.HashMap;
import java.util.Map;

/**
 * Manages one family of (settings, integer code) pairs as read from or written to the database.
 * {@link #nextCode()} hands out the code after the highest one seen.
 */
final class CodeRegistry {

    private final Map<String, Integer> codes = new HashMap<>();
    private int maxCode;

    /**
     * Sets the maximum to -1 so the first nextCode() after a reset yields 0.
     */
    void reset() {
        codes.clear();
        maxCode = -1;
    }

    void register(String settings, int code) {
        codes.put(settings, code);
        maxCode = Math.max(code, maxCode);
    }

    /**
     * The maximum is left unchanged, so a removed code is not handed out again until
     * recomputeMax() runs.
     */
    void unregister(String settings) {
        codes.remove(settings);
    }

    Map<String, Integer> getCodes() {
        return codes;
    }

    void recomputeMax() {
        int max = -1;
        for (int code : codes.values()) {
            max = Math.max(max, code);
        }
        maxCode = max;
    }

    int nextCode() {
        return ++maxCode;
    }
}
