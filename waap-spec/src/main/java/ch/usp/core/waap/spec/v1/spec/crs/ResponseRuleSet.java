package ch.usp.core.waap.spec.v1.spec.crs;

/**
 * The response rule sets that a spec may enable.
 */
public enum ResponseRuleSet {
  RESPONSE_950_DATA_LEAKAGES,
  RESPONSE_951_DATA_LEAKAGES_SQL,
  RESPONSE_952_DATA_LEAKAGES_JAVA,
  RESPONSE_953_DATA_LEAKAGES_PHP,
  RESPONSE_954_DATA_LEAKAGES_IIS,
  RESPONSE_955_WEB_SHELLS,
  RESPONSE_956_DATA_LEAKAGES_RUBY;

  /**
   * The rule file of the same name.
   */
  public ResponseRuleSetAll getInner() {
    return ResponseRuleSetAll.valueOf(name());
  }
}
