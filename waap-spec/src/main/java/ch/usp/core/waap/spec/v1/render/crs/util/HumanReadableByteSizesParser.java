package ch.usp.core.waap.spec.v1.render.crs.util;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses sizes such as "512Kb" or "1Gb" in powers of 1024.
 */
public final class HumanReadableByteSizesParser {

  private static final Pattern SIZE = Pattern.compile("(\\d+)\\s*([kmg]?b)",
      Pattern.CASE_INSENSITIVE);
  // the index of a unit is its power of 1024
  private static final List<String> UNITS = List.of("b", "kb", "mb", "gb");

  private HumanReadableByteSizesParser() {
  }

  /**
   * A number and a unit, b, Kb, Mb or Gb in any case, to bytes; anything else throws.
   */
  public static long toBytesAsLong(final String size) {
    Matcher matcher = SIZE.matcher(size.trim());
    if (!matcher.matches()) {
      throw new IllegalArgumentException("Not a byte size: " + size);
    }
    int power = UNITS.indexOf(matcher.group(2).toLowerCase(Locale.ROOT));
    return Long.parseLong(matcher.group(1)) << (10 * power);
  }
}
