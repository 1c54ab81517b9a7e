package ch.usp.core.waap.spec.v1.spec.crs;

import java.util.Arrays;
import java.util.List;

/**
 * The CRS (OWASP Core Rule Set) settings of a spec, read from YAML.
 */
public class WaapCrs {

  /**
   * Request rule sets that are included whatever the spec enables.
   */
  public static final List<RequestRuleSetAll> ALWAYS_ENABLED_REQUEST_RULE_SETS_ALL = List.of(
      RequestRuleSetAll.REQUEST_901_INITIALIZATION, RequestRuleSetAll.REQUEST_905_COMMON_EXCEPTIONS,
      RequestRuleSetAll.REQUEST_949_BLOCKING_EVALUATION);

  /**
   * Response rule sets that are included whatever the spec enables.
   */
  public static final List<ResponseRuleSetAll> ALWAYS_ENABLED_RESPONSE_RULE_SETS_ALL = List.of(
      ResponseRuleSetAll.RESPONSE_959_BLOCKING_EVALUATION,
      ResponseRuleSetAll.RESPONSE_980_CORRELATION);

  /**
   * What the CRS does with a request that it scores as an attack.
   */
  public enum Mode {
    DISABLED,
    DETECT,
    BLOCK
  }

  private Mode mode;
  private int securityLevel;
  private int paranoiaLevel;
  private boolean requestBodyAccess;
  private int requestBodyLimitKb;
  private List<WaapCrsRequestBodyAccessException> requestBodyAccessExceptions = List.of();
  private boolean parseXml;
  private boolean parseJson;
  private boolean validateJson;
  private int responseBodyLimitKb;
  private List<RequestRuleSet> enabledRequestRules;
  private List<ResponseRuleSet> enabledResponseRules = List.of();
  private List<WaapCrsRuleException> ruleExceptions = List.of();
  private List<String> customRules = List.of();

  /**
   * The mode.
   */
  public Mode getMode() {
    return mode;
  }

  /**
   * The security level, 1-5, that sets the anomaly score thresholds.
   */
  public int getSecurityLevel() {
    return securityLevel;
  }

  /**
   * The paranoia level, 1-4.
   */
  public int getParanoiaLevel() {
    return paranoiaLevel;
  }

  /**
   * Whether request bodies are inspected.
   */
  public boolean isRequestBodyAccess() {
    return requestBodyAccess;
  }

  /**
   * How much of a request body is inspected, in Kb.
   */
  public int getRequestBodyLimitKb() {
    return requestBodyLimitKb;
  }

  /**
   * Locations and methods whose request bodies are not inspected.
   */
  public List<WaapCrsRequestBodyAccessException> getRequestBodyAccessExceptions() {
    return requestBodyAccessExceptions;
  }

  /**
   * Whether XML request bodies are parsed.
   */
  public boolean isParseXml() {
    return parseXml;
  }

  /**
   * Whether JSON request bodies are parsed.
   */
  public boolean isParseJson() {
    return parseJson;
  }

  /**
   * Whether requests whose body fails to parse are caught.
   */
  public boolean isValidateJson() {
    return validateJson;
  }

  /**
   * How much of a response body is inspected, in Kb.
   */
  public int getResponseBodyLimitKb() {
    return responseBodyLimitKb;
  }

  /**
   * The request rule sets the spec enables, null when it names none.
   */
  public List<RequestRuleSet> getEnabledRequestRules() {
    return enabledRequestRules;
  }

  /**
   * The request rule sets the spec enables, or all of them when it names none.
   */
  public List<RequestRuleSet> getEffectivelyEnabledRequestRules() {
    return enabledRequestRules != null ? enabledRequestRules
        : Arrays.asList(RequestRuleSet.values());
  }

  /**
   * The response rule sets the spec enables.
   */
  public List<ResponseRuleSet> getEnabledResponseRules() {
    return enabledResponseRules;
  }

  /**
   * CRS rules removed for some locations.
   */
  public List<WaapCrsRuleException> getRuleExceptions() {
    return ruleExceptions;
  }

  /**
   * The spec's own SecLang directives.
   */
  public List<String> getCustomRules() {
    return customRules;
  }
}
