/*
 * Turns a WaapCrs spec into an ordered list of Coraza directive strings: engine and CRS setup
 * first, then tuning variables, request and response body handling, rule exceptions, the OWASP CRS
 * rule set includes with custom rules, and finally rule removals for detect-only mode. Every
 * self-generated rule takes an id from an instance counter that waapToCoraza resets to 100000, so
 * each call restarts numbering. Exceptions and custom rules are written by separate writers that
 * get their own id ranges, keeping all three groups from colliding. Order in the list matters,
 * because removal directives only affect rules already included above them.
 */
package ch.usp.core.waap.spec.v1.render.crs;

import ch.usp.core.waap.spec.v1.render.crs.rule.custom.CustomRulesWriter;
import ch.usp.core.waap.spec.v1.render.crs.rule.except.RuleExceptionWriter;
import ch.usp.core.waap.spec.v1.render.crs.util.HumanReadableByteSizesParser;
import ch.usp.core.waap.spec.v1.spec.WaapSpec;
import ch.usp.core.waap.spec.v1.spec.crs.RequestRuleSet;
import ch.usp.core.waap.spec.v1.spec.crs.RequestRuleSetAll;
import ch.usp.core.waap.spec.v1.spec.crs.ResponseRuleSet;
import ch.usp.core.waap.spec.v1.spec.crs.ResponseRuleSetAll;
import ch.usp.core.waap.spec.v1.spec.crs.WaapCrs;
import ch.usp.core.waap.spec.v1.spec.crs.WaapCrsRequestBodyAccessException;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

public class WaapToCorazaDirectives {

  // Rule id ranges for the generated directives
  private static final int INIT_RULE_ID = 100_000;
  /**
   * Exceptions start here, custom rules use 300000 to 399999, so self-generated ids must stay
   * below 200000.
   */
  private static final int START_EXCEPTIONS_RULE_ID = 200_000;
  private static final int START_CUSTOM_RULE_ID = 300_000;
  private static final int END_CUSTOM_RULE_ID = 399_999;


  public static final int SECURITY_LEVEL_MIN = 1;
  public static final int SECURITY_LEVEL_MAX = 5;

  public static final int PARANOIA_LEVEL_MIN = 1;
  public static final int PARANOIA_LEVEL_MAX = 4;

  /**
   * Resulting anomaly score thresholds per security level:
   * Level 1: blocking inbound 50, outbound 40
   * Level 2: blocking inbound 25, outbound 20
   * Level 3: blocking inbound 15, outbound 12
   * Level 4: blocking inbound 10, outbound 8
   * Level 5: blocking inbound 5, outbound 4
   */
  private static final int[] ALLOWED_CRITICAL_ISSUES_PER_SECURITY_LEVEL =
      new int[]{10, 5, 3, 2, 1};
  /**
   * Thresholds are allowed critical issues times these factors; for level 3, three issues give
   * inbound 3*5=15 and outbound 3*4=12.
   */
  private static final int CRITICAL_ISSUES_MULTIPLIER_FOR_INBOUND = 5;
  private static final int CRITICAL_ISSUES_MULTIPLIER_FOR_OUTBOUND = 4;

  /**
   * Configured body limits are capped at this byte count.
   */
  private static final long REQ_BODY_LIMIT_MAX = HumanReadableByteSizesParser.toBytesAsLong("1Gb");
  private static final long RESP_BODY_LIMIT_MAX = HumanReadableByteSizesParser.toBytesAsLong("1Gb");


  /**
   * Next id to hand out; only valid after initRuleId.
   */
  private int ruleId;


  /**
   * Steps run in a fixed order and may throw RuntimeException for an out-of-range security or
   * paranoia level, leaving no partial result returned.
   */
  public List<String> waapToCoraza(final WaapSpec waapSpec) {
    List<String> directives = new LinkedList<>();
    WaapCrs waapCrs = waapSpec.getCrs();
    // crs-setup

    // make sure engine is on
    directives.add("SecRuleEngine On");
    // CRS setup is included before the SecAction rules that override its variables.
    directives.add("Include @crs-setup-conf");
    initRuleId();
    addSecurityLevelDirectives(waapCrs, directives);
    addParanoiaLevelDirectives(waapCrs, directives);
    addRequestBodyAccessAndLimitDirectives(waapCrs, directives);
    addRequestBodyAccessExceptionDirectives(waapCrs, directives);
    addParseAndValidateXmlAndJsonDirectives(waapCrs, directives);
    addResponseBodyAccessAndLimitDirectives(waapCrs, directives);

    // Exceptions are emitted after setup and before the rule set includes.
    addRuleExceptions(waapCrs, directives);

    // live rules
    addRuleSetIncludes(waapCrs, directives);

    // Removals come last because SecRuleRemoveByID only affects rules already defined by the
    // includes above.
    addOnlyDetectIfConfiguredDirectives(waapCrs, directives);

    return directives;
  }


  private void addSecurityLevelDirectives(final WaapCrs waapCrs, final List<String> directives) {

    // Convert from our security level to anomaly scoring thresholds
    int securityLevel = waapCrs.getSecurityLevel();
    if (securityLevel < SECURITY_LEVEL_MIN || securityLevel > SECURITY_LEVEL_MAX) {
      throw new RuntimeException(
          "securityLevel must be " + SECURITY_LEVEL_MIN + "-" + SECURITY_LEVEL_MAX
              + " but is set to " + securityLevel);
    }
    // Levels are 1-based, so level 1 reads index 0 and allows 10 critical issues, giving 50
    // inbound and 40 outbound.
    int allowedCriticalIssues = ALLOWED_CRITICAL_ISSUES_PER_SECURITY_LEVEL[securityLevel - 1];

    int inboundAnomalyScoreThreshold =
        allowedCriticalIssues * CRITICAL_ISSUES_MULTIPLIER_FOR_INBOUND;
    int outboundAnomalyScoreThreshold =
        allowedCriticalIssues * CRITICAL_ISSUES_MULTIPLIER_FOR_OUTBOUND;
    // Sets both thresholds and resets the blocked flags in a single phase 1 rule using one id.
    directives.add("SecAction \"id:" + nextRuleId() + ",phase:1,nolog,pass,t:none,"
        + "setvar:tx.inbound_anomaly_score_threshold=" + inboundAnomalyScoreThreshold
        + ",setvar:tx.outbound_anomaly_score_threshold=" + outboundAnomalyScoreThreshold
        + ",setvar:tx.inbound_blocked=false,setvar:tx.outbound_blocked=false,"
        // the crs setup version is set here as well
        + "setvar:tx.crs_setup_version=4.14.0\"");

  }


  private void addParanoiaLevelDirectives(final WaapCrs waapCrs, final List<String> directives) {
    int paranoiaLevel = waapCrs.getParanoiaLevel();

    if (paranoiaLevel < PARANOIA_LEVEL_MIN || paranoiaLevel > PARANOIA_LEVEL_MAX) {
      throw new RuntimeException(
          "paranoiaLevel must be " + PARANOIA_LEVEL_MIN + "-" + PARANOIA_LEVEL_MAX
              + " but is set to " + paranoiaLevel);
    }
    // Detection and blocking paranoia share the same level, each in its own rule with its own id.
    directives.add("SecAction \"id:" + nextRuleId() + ",phase:1,pass,nolog,t:none,"
        + "setvar:tx.detection_paranoia_level=" + paranoiaLevel + "\"");
    directives.add("SecAction \"id:" + nextRuleId() + ",phase:1,pass,nolog,t:none,"
        + "setvar:tx.blocking_paranoia_level=" + paranoiaLevel + "\"");
  }

  private void addRequestBodyAccessAndLimitDirectives(final WaapCrs waapCrs,
      final List<String> directives) {
    if (waapCrs.isRequestBodyAccess()) {
      directives.add("SecRequestBodyAccess on");

      // set limit
      directives.add("SecRequestBodyLimit " + Math.min(waapCrs.getRequestBodyLimitKb() * 1024L,
          REQ_BODY_LIMIT_MAX));
      // ProcessPartial inspects a body up to the limit instead of rejecting larger bodies.
      directives.add("SecRequestBodyLimitAction ProcessPartial");

    } else {
      directives.add("SecRequestBodyAccess off");
    }
  }

  private void addRequestBodyAccessExceptionDirectives(final WaapCrs waapCrs,
      final List<String> directives) {
    for (WaapCrsRequestBodyAccessException accessException : waapCrs
        .getRequestBodyAccessExceptions()) {
      addRequestBodyAccessExceptionDirectives(accessException, directives);
    }
  }

  private void addRequestBodyAccessExceptionDirectives(
      final WaapCrsRequestBodyAccessException accessException, final List<String> directives) {
    // A regex exception matches the path with @rx, otherwise the location is matched as a prefix.
    String locationSelector = accessException.isRegEx() ? "@rx" : "@beginsWith";
    // Method enum names are joined into an alternation such as GET|POST for the chained rule.
    String methodsRegex = accessException.getMethods().stream().map(Enum::name)
        .collect(Collectors.joining("|"));

    // The chained second rule runs only when the path matches; as a chain member it carries no id
    // of its own.
    directives.add("SecRule REQUEST_FILENAME \"" + locationSelector + " "
        + accessException.getLocation() + "\" \"id:" + nextRuleId() + ",phase:1,pass,nolog,chain"
        + "\"");
    directives.add(
        "SecRule REQUEST_METHOD \"@rx (" + methodsRegex
            + ")\" \"ctl:requestBodyAccess=off\"");

  }


  private void addParseAndValidateXmlAndJsonDirectives(final WaapCrs waapCrs,
      final List<String> directives) {
    // Parsing and validation directives are only written when request body access is on, since
    // without it there is no body to process.
    if (waapCrs.isRequestBodyAccess()) {
      if (waapCrs.isParseXml()) {
        directives.add("SecRule REQUEST_HEADERS:Content-Type \"text/xml\" \"id:" + nextRuleId()
            + ",phase:1,t:none,t:lowercase,pass,nolog,ctl:requestBodyProcessor=XML\"");
      }
      if (waapCrs.isParseJson()) {
        directives.add("SecRule REQUEST_HEADERS:Content-Type \"application/json\" \"id:"
            + nextRuleId() + ",phase:1,t:none,t:lowercase,"
            + "pass,nolog,ctl:requestBodyProcessor=JSON\"");
      }

      // deny (in block mode) or log requests whose body could not be parsed
      if (waapCrs.isValidateJson()) {
        // Any body processor error is logged; only BLOCK mode denies with 400, other modes let the
        // request pass.
        directives.add("SecRule REQBODY_ERROR \"!@eq 0\" \"id:" + nextRuleId()
            + ", phase:2,t:none,log,"
            + (waapCrs.getMode() == WaapCrs.Mode.BLOCK ? "deny" : "pass")
            + ",status:400,msg:'Failed to parse request body.',logdata:'%{reqbody_error_msg}',"
            + "severity:2\"");
      }

    }
  }

  private void addResponseBodyAccessAndLimitDirectives(final WaapCrs waapCrs,
      final List<String> directives) {
    // Response bodies are only buffered when at least one response rule set is enabled.
    if (waapCrs.getEnabledResponseRules().isEmpty()) {
      directives.add("SecResponseBodyAccess off");
    } else {
      directives.add("SecResponseBodyAccess on");
      directives.add("SecResponseBodyMimeType text/plain text/html text/xml application/json");
      // Same long arithmetic and 1Gb cap as the request body limit.
      directives.add(
          "SecResponseBodyLimit "
              + Math.min(waapCrs.getResponseBodyLimitKb() * 1024L, RESP_BODY_LIMIT_MAX));
      directives.add("SecResponseBodyLimitAction ProcessPartial");
    }

  }

  private void addOnlyDetectIfConfiguredDirectives(final WaapCrs waapCrs,
      final List<String> directives) {
    // removing the blocking evaluation rules leaves only detection
    boolean isDetect = waapCrs.getMode() == WaapCrs.Mode.DETECT;

    // Removing the request blocking evaluation rules keeps scoring but never blocks; this also
    // happens when no request rules are effectively enabled.
    if (isDetect || waapCrs.getEffectivelyEnabledRequestRules().isEmpty()) {
      directives.add("SecRuleRemoveByID 949110");
      directives.add("SecRuleRemoveByID 949111");
    }
    // The response blocking evaluation rules are removed under the matching condition for response
    // rules.
    if (isDetect || waapCrs.getEnabledResponseRules().isEmpty()) {
      directives.add("SecRuleRemoveByID 959100");
      directives.add("SecRuleRemoveByID 959101");
    }
  }

  private void addRuleExceptions(final WaapCrs waapCrs, final List<String> directives) {
    RuleExceptionWriter ruleExceptionWriter = new RuleExceptionWriter(waapCrs,
        START_EXCEPTIONS_RULE_ID);
    directives.addAll(ruleExceptionWriter.writeRuleExceptions());
  }

  private void addRuleSetIncludes(final WaapCrs waapCrs, final List<String> directives) {
    // Make sure these are in order for both req and response, hence we use a TreeSet.
    Set<RequestRuleSetAll> enabledRequestRules = new TreeSet<>(
        WaapCrs.ALWAYS_ENABLED_REQUEST_RULE_SETS_ALL);
    // add the rules that are effectively enabled
    waapCrs.getEffectivelyEnabledRequestRules().stream().map(RequestRuleSet::getInner)
        .forEach(enabledRequestRules::add);

    // Custom rules are written directly before the blocking evaluation include, so they load ahead
    // of it; if that rule set is absent from the set, no custom rules are written.
    enabledRequestRules.forEach(r -> {
      if (r == RequestRuleSetAll.REQUEST_949_BLOCKING_EVALUATION) {
        addCustomRequestRules(waapCrs, directives);
      }
      directives.add("Include @owasp_crs/" + r.getRuleSetName() + ".conf");
    });

    // response rules
    Set<ResponseRuleSetAll> enabledResponseRules = new TreeSet<>(
        WaapCrs.ALWAYS_ENABLED_RESPONSE_RULE_SETS_ALL);
    // The always-enabled response sets are merged with the configured ones, and the sorted set
    // removes duplicates.
    waapCrs.getEnabledResponseRules().stream().map(ResponseRuleSet::getInner)
        .forEach(enabledResponseRules::add);

    enabledResponseRules.forEach(r ->
        directives.add("Include @owasp_crs/" + r.getRuleSetName() + ".conf")
    );

  }


  private void addCustomRequestRules(WaapCrs waapCrs, List<String> directives) {
    CustomRulesWriter customWriter = new CustomRulesWriter(waapCrs, START_CUSTOM_RULE_ID,
        END_CUSTOM_RULE_ID);
    directives.addAll(customWriter.writeCustomRuleDirectives());
  }


  /**
   * Called at the start of each waapToCoraza so repeated calls produce the same ids.
   */
  private void initRuleId() {
    this.ruleId = INIT_RULE_ID;
  }

  private int nextRuleId() {
    // Post-increment returns the current id, so the first call yields 100000 and the next 100001.
    return this.ruleId++;
  }


}
