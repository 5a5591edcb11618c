package no.torteno.lsss.framework.packages;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.KeyStroke;

import org.jspecify.annotations.Nullable;

/**
 * A named set of actions that a plugin offers, with the key strokes that run them: for each pattern of the
 * names of the views where they apply ("*" for all), the executors of each key stroke.
 */
public final class LsssPackage {

	private final String name;
	private final @Nullable String description;
	private final List<LsssAction> actions = new CopyOnWriteArrayList<>();
	private Map<String, Map<KeyStroke, List<ActionExecutor>>> keyStrokeMap = new ConcurrentHashMap<>();

	public LsssPackage(String name, @Nullable String description) {
		this.name = name;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public @Nullable String getDescription() {
		return description;
	}

	public void addAction(LsssAction action) {
		actions.add(action);
	}

	public List<LsssAction> getActions() {
		return List.copyOf(actions);
	}

	public Map<String, Map<KeyStroke, List<ActionExecutor>>> getKeyStrokeMap() {
		return keyStrokeMap;
	}

	public void setKeyStrokeMap(Map<String, Map<KeyStroke, List<ActionExecutor>>> keyStrokeMap) {
		this.keyStrokeMap = keyStrokeMap;
	}

	/** Runs the executors bound to {@code key} in a view named {@code viewName}; false if there are none. */
	public boolean execute(String viewName, KeyStroke key) {
		boolean any = false;
		for (var entry : keyStrokeMap.entrySet()) {
			if (entry.getKey().equals("*") || viewName.matches(entry.getKey())) {
				for (ActionExecutor executor : entry.getValue().getOrDefault(key, List.of())) {
					executor.execute();
					any = true;
				}
			}
		}
		return any;
	}
}
