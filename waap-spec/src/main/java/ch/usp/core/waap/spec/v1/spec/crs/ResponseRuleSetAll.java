package ch.usp.core.waap.spec.v1.spec.crs;

/**
 * The CRS 4 response rule files, in file order.
 */
public enum ResponseRuleSetAll {
  RESPONSE_950_DATA_LEAKAGES,
  RESPONSE_951_DATA_LEAKAGES_SQL,
  RESPONSE_952_DATA_LEAKAGES_JAVA,
  RESPONSE_953_DATA_LEAKAGES_PHP,
  RESPONSE_954_DATA_LEAKAGES_IIS,
  RESPONSE_955_WEB_SHELLS,
  RESPONSE_956_DATA_LEAKAGES_RUBY,
  RESPONSE_959_BLOCKING_EVALUATION,
  RESPONSE_980_CORRELATION;

  /**
   * The rule file's base name, e.g. RESPONSE-950-DATA-LEAKAGES.
   */
  public String getRuleSetName() {
    return name().replace('_', '-');
  }
}
