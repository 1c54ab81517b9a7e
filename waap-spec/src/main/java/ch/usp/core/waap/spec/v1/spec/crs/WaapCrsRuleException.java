package ch.usp.core.waap.spec.v1.spec.crs;

import java.util.List;

/**
 * CRS rules that are removed for requests to one location.
 */
public class WaapCrsRuleException {

  private String location;
  private boolean regEx;
  private List<Integer> ruleIds = List.of();

  /**
   * The path prefix, or a regex when {@link #isRegEx()}.
   */
  public String getLocation() {
    return location;
  }

  /**
   * Whether the location is a regex.
   */
  public boolean isRegEx() {
    return regEx;
  }

  /**
   * The ids of the CRS rules to remove.
   */
  public List<Integer> getRuleIds() {
    return ruleIds;
  }
}
