package ch.usp.core.waap.spec.v1.render.crs.rule.custom;

import ch.usp.core.waap.spec.v1.spec.crs.WaapCrs;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Hands on the spec's custom rule directives, once every rule id in them lies in its range.
 */
public class CustomRulesWriter {

  private static final Pattern RULE_ID = Pattern.compile("\\bid:(\\d+)");

  private final WaapCrs waapCrs;
  private final int startRuleId;
  private final int endRuleId;

  /**
   * Writes the custom rules of the given CRS, whose ids must lie in startRuleId..endRuleId.
   */
  public CustomRulesWriter(final WaapCrs waapCrs, final int startRuleId, final int endRuleId) {
    this.waapCrs = waapCrs;
    this.startRuleId = startRuleId;
    this.endRuleId = endRuleId;
  }

  /**
   * The custom rule directives, in order and as written.
   */
  public List<String> writeCustomRuleDirectives() {
    for (String directive : waapCrs.getCustomRules()) {
      Matcher matcher = RULE_ID.matcher(directive);
      while (matcher.find()) {
        long ruleId = Long.parseLong(matcher.group(1));
        if (ruleId < startRuleId || ruleId > endRuleId) {
          throw new RuntimeException(
              "custom rule id must be " + startRuleId + "-" + endRuleId + " but is set to "
                  + ruleId);
        }
      }
    }
    return waapCrs.getCustomRules();
  }
}
