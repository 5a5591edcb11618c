/*
 * Maps settings strings to integer codes and tracks the largest code stored, so nextCode returns
 * one above it; reset and recalculateMax set the maximum to -1 when no codes exist, which makes
 * the next code 0.
 */
package no.torteno.promus.lsss.engine.database;

import java.util.HashMap;
import java.util.Map;

final class CodeRegistry {

    private final Map<String, Integer> codes = new HashMap<>();
    private int maxCode;

    final void reset() {
        this.codes.clear();
        this.maxCode = -1;
    }

    final void put(String settings, int code) {
        this.codes.put(settings, code);
        this.maxCode = Math.max(code, this.maxCode);
    }

    final void remove(String settings) {
        this.codes.remove(settings);
    }

    final Map<String, Integer> getCodes() {
        return codes;
    }

    final void recalculateMax() {
        this.maxCode = -1;
        for (var code : codes.values()) {
            this.maxCode = Math.max(this.maxCode, code);
        }
    }

    final int nextCode() {
        return ++this.maxCode;
    }

}
