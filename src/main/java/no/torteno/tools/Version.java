package no.torteno.tools;

import java.util.Arrays;

/**
 * A dotted version number such as 2.13.0, compared part by part as numbers.
 */
public final class Version implements Comparable<Version> {

	private final int[] parts;

	/** @throws NumberFormatException if a part is not a number */
	public Version(String text) {
		parts = Arrays.stream(text.trim().split("\\.")).mapToInt(Integer::parseInt).toArray();
	}

	public boolean isNewerThan(Version other) {
		return compareTo(other) > 0;
	}

	/** Missing trailing parts count as 0. */
	@Override
	public int compareTo(Version other) {
		for (int i = 0; i < Math.max(parts.length, other.parts.length); i++) {
			int c = Integer.compare(i < parts.length ? parts[i] : 0, i < other.parts.length ? other.parts[i] : 0);
			if (c != 0)
				return c;
		}
		return 0;
	}
}
