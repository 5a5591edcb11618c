package no.torteno.tools;

import java.awt.Image;
import java.awt.Taskbar;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.ToDoubleFunction;
import java.util.stream.Stream;

import no.torteno.tools.parameter.Unit;

import org.jspecify.annotations.Nullable;

/**
 * Small helpers used all over: number formatting (always with a decimal point), unit conversions,
 * angles, collections, and the flags of test runs.
 */
public final class Utils {

	private Utils() {
	}

	public static final float[] EMPTY_FLOAT_ARRAY = {};
	public static final int[] EMPTY_INT_ARRAY = {};
	public static final Charset UTF_8 = StandardCharsets.UTF_8;

	private static volatile List<String> args = List.of();

	/** Remembers the program arguments (for the test flags) and shows the largest icon in the task bar where there is one. */
	public static void init(String[] programArgs, List<? extends Image> icons) {
		args = List.of(programArgs);
		if (!icons.isEmpty() && Taskbar.isTaskbarSupported() && Taskbar.getTaskbar().isSupported(Taskbar.Feature.ICON_IMAGE))
			Taskbar.getTaskbar().setIconImage(icons.getLast());
	}

	/** Whether this is an automated test run: argument --test-run or property torteno.testRun. */
	public static boolean isTestRun() {
		return args.contains("--test-run") || Boolean.getBoolean("torteno.testRun") || isSmokeTestRun();
	}

	/** Whether this is a smoke test run: argument --smoke-test or property torteno.smokeTest. */
	public static boolean isSmokeTestRun() {
		return args.contains("--smoke-test") || Boolean.getBoolean("torteno.smokeTest");
	}

	/** Whether features under test are shown: property torteno.testFeatures. */
	public static boolean useTestFeatures() {
		return Boolean.getBoolean("torteno.testFeatures");
	}

	/** {@link String#format} with a decimal point whatever the locale. */
	public static String format(String format, Object... args) {
		return String.format(Locale.ROOT, format, args);
	}

	public static DecimalFormatSymbols createDecimalFormatSymbols() {
		return DecimalFormatSymbols.getInstance(Locale.ROOT);
	}

	public static DecimalFormat createDecimalFormat(String pattern) {
		return new DecimalFormat(pattern, createDecimalFormatSymbols());
	}

	public static DateTimeFormatter createUTCDateTimeFormatter(String pattern) {
		return DateTimeFormatter.ofPattern(pattern, Locale.ROOT).withZone(ZoneOffset.UTC);
	}

	/** The number in its shortest plain form: 10 rather than 10.0, 0.25, Infinity. */
	public static String toString(double value) {
		if (Double.isNaN(value) || Double.isInfinite(value))
			return Double.toString(value);
		return new BigDecimal(Double.toString(value)).stripTrailingZeros().toPlainString();
	}

	public static String toString(float value) {
		if (Float.isNaN(value) || Float.isInfinite(value))
			return Float.toString(value);
		return new BigDecimal(Float.toString(value)).stripTrailingZeros().toPlainString();
	}

	/** The number with up to 3 decimals for display, such as 12.346 or 2. */
	public static String numberToString(double value) {
		return numberToString(value, true);
	}

	/**
	 * @param many whether to show up to 3 decimals rather than 1; more are shown where the value needs them for 3
	 *            significant digits, such as 0.0000138
	 */
	public static String numberToString(double value, boolean many) {
		if (Double.isNaN(value) || Double.isInfinite(value))
			return Double.toString(value);
		int decimals = many ? 3 : 1;
		if (value != 0)
			decimals = Math.max(decimals, 2 - (int) Math.floor(Math.log10(Math.abs(value))));
		return removeTrailingZeros(format("%." + decimals + "f", value));
	}

	/** Removes the zeros after the last non-zero decimal, and a lone decimal point: "1.500" → "1.5", "2.0e3" → "2e3". */
	public static String removeTrailingZeros(String number) {
		int exp = Math.max(number.indexOf('e'), number.indexOf('E'));
		String mantissa = exp >= 0 ? number.substring(0, exp) : number;
		if (mantissa.indexOf('.') >= 0) {
			int end = mantissa.length();
			while (mantissa.charAt(end - 1) == '0')
				end--;
			if (mantissa.charAt(end - 1) == '.')
				end--;
			mantissa = mantissa.substring(0, end);
		}
		return exp >= 0 ? mantissa + number.substring(exp) : mantissa;
	}

	/** A format such as "%.2f" with enough decimals to tell apart values {@code step} apart. */
	public static String getPrecisionString(double step) {
		double abs = Math.abs(step);
		int decimals = abs == 0 || abs >= 1 || Double.isNaN(abs) ? 0 : (int) Math.ceil(-Math.log10(abs) - 1e-9);
		return "%." + decimals + "f";
	}

	/** The value rounded to a multiple of 1 / {@code factor}, e.g. factor 100 gives 2 decimals. */
	public static double round(double value, double factor) {
		return Math.round(value * factor) / factor;
	}

	public static float round(float value, float factor) {
		return Math.round(value * factor) / factor;
	}

	/** "Name (unit)", or the name alone for units without a label. */
	public static String nameAndUnit(String name, Unit unit) {
		return nameAndUnit(name, unit.text());
	}

	public static String nameAndUnit(String name, String unit) {
		return unit.isEmpty() ? name : name + " (" + unit + ")";
	}

	/**
	 * Writes the values as one line of columns, each padded to its width and separated by a space.
	 *
	 * @param newLine whether to end the line
	 */
	public static void write(PrintWriter out, List<String> values, List<Integer> widths, boolean newLine) {
		var line = new StringBuilder();
		for (int i = 0; i < values.size(); i++) {
			if (i > 0)
				line.append(' ');
			String value = values.get(i);
			line.append(value);
			int width = i < widths.size() ? widths.get(i) : 0;
			line.append(" ".repeat(Math.max(0, width - value.length())));
		}
		out.print(line.toString().stripTrailing());
		if (newLine)
			out.println();
	}

	public static double sq(double x) {
		return x * x;
	}

	public static double hypot(double x, double y) {
		return Math.sqrt(x * x + y * y);
	}

	/** The remainder that has the sign of the divisor: mod(-1, 3) is 2. */
	public static int mod(int value, int divisor) {
		return Math.floorMod(value, divisor);
	}

	public static double mod(double value, double divisor) {
		double m = value % divisor;
		return m != 0 && (m < 0) != (divisor < 0) ? m + divisor : m;
	}

	/** The angle in [0, 360). */
	public static double normalizeAngle0To360(double degrees) {
		return mod(degrees, 360);
	}

	/** The angle a fraction {@code t} of the way from {@code a} to {@code b} along the shorter arc, in [0, 360). */
	public static double interpolateDegrees(double a, double b, double t) {
		double diff = mod(b - a + 180, 360) - 180;
		return normalizeAngle0To360(a + t * diff);
	}

	public static double nmiToMeter(double nauticalMiles) {
		return nauticalMiles * 1852;
	}

	public static float hzToKHz(float hz) {
		return hz / 1000;
	}

	/** The operating system's charset, for files that other programs read. */
	public static Charset nativeCharset() {
		String name = System.getProperty("native.encoding");
		return name != null && Charset.isSupported(name) ? Charset.forName(name) : Charset.defaultCharset();
	}

	public static float[] toFloats(Collection<? extends Number> values) {
		float[] result = new float[values.size()];
		int i = 0;
		for (Number v : values)
			result[i++] = v.floatValue();
		return result;
	}

	public static double[] toDoubles(Collection<? extends Number> values) {
		return values.stream().mapToDouble(Number::doubleValue).toArray();
	}

	public static long[] toLongs(Collection<? extends Number> values) {
		return values.stream().mapToLong(Number::longValue).toArray();
	}

	public static void fill(float[][] array, float value) {
		for (float[] row : array)
			Arrays.fill(row, value);
	}

	/** The items that are instances of {@code type}. */
	public static <S> Stream<S> getAllOfType(Collection<?> items, Class<S> type) {
		return items.stream().filter(type::isInstance).map(type::cast);
	}

	public static <S> @Nullable S getFirstOrNull(Collection<?> items, Class<S> type) {
		return getAllOfType(items, type).findFirst().orElse(null);
	}

	/** @throws IllegalArgumentException if no item is an instance of {@code type} */
	public static <S> S getFirstOrThrow(Collection<?> items, Class<S> type) {
		return getAllOfType(items, type).findFirst()
				.orElseThrow(() -> new IllegalArgumentException("No " + type.getSimpleName()));
	}

	/** Removes the items that the set holds, adds those it does not. */
	public static <T> void toggle(Set<T> set, Collection<? extends T> items) {
		for (T item : items) {
			if (!set.remove(item))
				set.add(item);
		}
	}

	public static <T> Consumer<T> emptyConsumer() {
		return _ -> {
		};
	}

	public static <T> Comparator<T> comparingIgnoringCase(Function<? super T, String> key) {
		return Comparator.comparing(key, String.CASE_INSENSITIVE_ORDER);
	}

	public static boolean endsWithIgnoringCase(String text, String suffix) {
		return text.regionMatches(true, text.length() - suffix.length(), suffix, 0, suffix.length());
	}

	/**
	 * Binary search in a list sorted by {@code key}.
	 *
	 * @return as {@link java.util.Collections#binarySearch}: the index, or -(insertion point) - 1
	 */
	public static <T, K extends Comparable<? super K>> int binarySearch(List<? extends T> list, K value,
			Function<? super T, ? extends K> key) {
		int low = 0;
		int high = list.size() - 1;
		while (low <= high) {
			int mid = (low + high) >>> 1;
			int c = key.apply(list.get(mid)).compareTo(value);
			if (c < 0)
				low = mid + 1;
			else if (c > 0)
				high = mid - 1;
			else
				return mid;
		}
		return -(low + 1);
	}

	/** As {@link #binarySearch}, for a list sorted by a double key. */
	public static <T> int binarySearchForDouble(List<? extends T> list, double value, ToDoubleFunction<? super T> key) {
		return binarySearch(list, value, key::applyAsDouble);
	}

	/** Waits for the future; its failure is thrown unchecked. */
	public static void awaitFuture(Future<?> future) {
		try {
			future.get();
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException("Interrupted", ex);
		} catch (ExecutionException ex) {
			throw new IllegalStateException(ex.getCause());
		}
	}
}
