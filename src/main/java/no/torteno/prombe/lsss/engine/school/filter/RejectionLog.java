/*
 * Collects the reasons that filters and criteria give when they reject. getMessages returns the
 * live list.
 */
package no.torteno.prombe.lsss.engine.school.filter;

import java.util.ArrayList;
import java.util.List;

public final class RejectionLog {

    private final List<String> messages = new ArrayList<>();

    public void addMessage(String message) {
        messages.add(message);
    }

    public List<String> getMessages() {
        return messages;
    }

}
