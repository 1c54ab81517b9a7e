package ch.usp.core.waap.spec.v1.render.crs.rule.except;

import ch.usp.core.waap.spec.v1.spec.crs.WaapCrs;
import ch.usp.core.waap.spec.v1.spec.crs.WaapCrsRuleException;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Turns the spec's rule exceptions into directives that remove CRS rules for one location.
 */
public class RuleExceptionWriter {

  private final WaapCrs waapCrs;
  private final int startRuleId;

  /**
   * Writes the exceptions of the given CRS with ids counting up from startRuleId.
   */
  public RuleExceptionWriter(final WaapCrs waapCrs, final int startRuleId) {
    this.waapCrs = waapCrs;
    this.startRuleId = startRuleId;
  }

  /**
   * One directive per rule exception, in spec order.
   */
  public List<String> writeRuleExceptions() {
    List<String> directives = new ArrayList<>();
    int ruleId = startRuleId;
    for (WaapCrsRuleException ruleException : waapCrs.getRuleExceptions()) {
      String locationSelector = ruleException.isRegEx() ? "@rx" : "@beginsWith";
      String ruleRemovals = ruleException.getRuleIds().stream()
          .map(id -> ",ctl:ruleRemoveById=" + id).collect(Collectors.joining());
      directives.add("SecRule REQUEST_FILENAME \"" + locationSelector + " "
          + ruleException.getLocation() + "\" \"id:" + ruleId++ + ",phase:1,pass,nolog"
          + ruleRemovals + "\"");
    }
    return directives;
  }
}
