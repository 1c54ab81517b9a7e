/*
 * Checks the directive list rendered from spec YAML. It covers the exact sequence for a full BLOCK
 * spec, and the blocking-evaluation removals added when no request rule sets are enabled or the
 * mode is DETECT. It also covers out-of-range levels and custom rule ids being rejected, the cap
 * on the request body limit, and the byte size parser's units. Each case compares rendered
 * strings, so both wording and order count.
 */
package ch.usp.core.waap.spec.v1.render.crs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.usp.core.waap.spec.v1.render.crs.util.HumanReadableByteSizesParser;
import ch.usp.core.waap.spec.v1.spec.WaapSpec;
import com.fasterxml.jackson.dataformat.yaml.YAMLMapper;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;

class WaapToCorazaDirectivesTest {

  /**
   * Its id 300000 must lie in the custom rule range, which is why id 123 is rejected below.
   */
  private static final String CUSTOM_RULE =
      "SecRule ARGS:debug \"@streq 1\" \"id:300000,phase:1,deny,status:403\"";

  /**
   * enabledRequestRules is left out, so it reads as null and every request rule set is included,
   * unlike the empty list used further down.
   */
  private static final String FULL_SPEC = """
      crs:
        mode: BLOCK
        securityLevel: 2
        paranoiaLevel: 3
        requestBodyAccess: true
        requestBodyLimitKb: 256
        requestBodyAccessExceptions:
          - {location: /upload, methods: [POST, PUT]}
        parseXml: true
        parseJson: true
        validateJson: true
        enabledResponseRules: [RESPONSE_950_DATA_LEAKAGES, RESPONSE_951_DATA_LEAKAGES_SQL]
        responseBodyLimitKb: 512
        ruleExceptions:
          - {location: /search, ruleIds: [942100, 920420]}
        customRules:
          - 'SecRule ARGS:debug "@streq 1" "id:300000,phase:1,deny,status:403"'
      """;

  /**
   * Makes a fresh renderer per call, so state kept between calls cannot show up here.
   */
  private static List<String> render(final String yaml) throws Exception {
    return new WaapToCorazaDirectives().waapToCoraza(
        new YAMLMapper().readValue(yaml, WaapSpec.class));
  }

  /**
   * Keeps only rule set names, such as REQUEST-901-INITIALIZATION; it assumes each include ends in
   * .conf, or the cut drops other characters.
   */
  private static List<String> includes(final List<String> directives) {
    return directives.stream().filter(d -> d.startsWith("Include @owasp_crs/"))
        .map(d -> d.substring("Include @owasp_crs/".length(), d.length() - ".conf".length()))
        .toList();
  }

  @Test
  void fullBlockSpec() throws Exception {
    // Setup ids count up from 100000, and the rule exception from 200000. Body limits are Kb times
    // 1024: 256 gives 262144 and 512 gives 524288.
    List<String> expected = new ArrayList<>(List.of(
        "SecRuleEngine On",
        "Include @crs-setup-conf",
        "SecAction \"id:100000,phase:1,nolog,pass,t:none,"
            + "setvar:tx.inbound_anomaly_score_threshold=25,"
            + "setvar:tx.outbound_anomaly_score_threshold=20,setvar:tx.inbound_blocked=false,"
            + "setvar:tx.outbound_blocked=false,setvar:tx.crs_setup_version=4.14.0\"",
        "SecAction \"id:100001,phase:1,pass,nolog,t:none,setvar:tx.detection_paranoia_level=3\"",
        "SecAction \"id:100002,phase:1,pass,nolog,t:none,setvar:tx.blocking_paranoia_level=3\"",
        "SecRequestBodyAccess on",
        "SecRequestBodyLimit 262144",
        "SecRequestBodyLimitAction ProcessPartial",
        "SecRule REQUEST_FILENAME \"@beginsWith /upload\" \"id:100003,phase:1,pass,nolog,chain\"",
        "SecRule REQUEST_METHOD \"@rx (POST|PUT)\" \"ctl:requestBodyAccess=off\"",
        "SecRule REQUEST_HEADERS:Content-Type \"text/xml\" \"id:100004,phase:1,t:none,"
            + "t:lowercase,pass,nolog,ctl:requestBodyProcessor=XML\"",
        "SecRule REQUEST_HEADERS:Content-Type \"application/json\" \"id:100005,phase:1,t:none,"
            + "t:lowercase,pass,nolog,ctl:requestBodyProcessor=JSON\"",
        "SecRule REQBODY_ERROR \"!@eq 0\" \"id:100006, phase:2,t:none,log,deny,status:400,"
            + "msg:'Failed to parse request body.',logdata:'%{reqbody_error_msg}',severity:2\"",
        "SecResponseBodyAccess on",
        "SecResponseBodyMimeType text/plain text/html text/xml application/json",
        "SecResponseBodyLimit 524288",
        "SecResponseBodyLimitAction ProcessPartial",
        "SecRule REQUEST_FILENAME \"@beginsWith /search\" \"id:200000,phase:1,pass,nolog,"
            + "ctl:ruleRemoveById=942100,ctl:ruleRemoveById=920420\""));
    // All request rule sets follow the setup in file order, with 901 and 905 first because they
    // are always enabled.
    Stream.of("REQUEST-901-INITIALIZATION", "REQUEST-905-COMMON-EXCEPTIONS",
            "REQUEST-911-METHOD-ENFORCEMENT", "REQUEST-913-SCANNER-DETECTION",
            "REQUEST-920-PROTOCOL-ENFORCEMENT", "REQUEST-921-PROTOCOL-ATTACK",
            "REQUEST-922-MULTIPART-ATTACK", "REQUEST-930-APPLICATION-ATTACK-LFI",
            "REQUEST-931-APPLICATION-ATTACK-RFI", "REQUEST-932-APPLICATION-ATTACK-RCE",
            "REQUEST-933-APPLICATION-ATTACK-PHP", "REQUEST-934-APPLICATION-ATTACK-GENERIC",
            "REQUEST-941-APPLICATION-ATTACK-XSS", "REQUEST-942-APPLICATION-ATTACK-SQLI",
            "REQUEST-943-APPLICATION-ATTACK-SESSION-FIXATION",
            "REQUEST-944-APPLICATION-ATTACK-JAVA")
        .forEach(name -> expected.add("Include @owasp_crs/" + name + ".conf"));
    // The custom rule sits after the request includes and before 949, so it runs before the
    // inbound blocking decision.
    expected.add(CUSTOM_RULE);
    // The two enabled response sets come first, then 959 and 980, which are always enabled.
    Stream.of("REQUEST-949-BLOCKING-EVALUATION", "RESPONSE-950-DATA-LEAKAGES",
            "RESPONSE-951-DATA-LEAKAGES-SQL", "RESPONSE-959-BLOCKING-EVALUATION",
            "RESPONSE-980-CORRELATION")
        .forEach(name -> expected.add("Include @owasp_crs/" + name + ".conf"));

    assertEquals(expected, render(FULL_SPEC));
    // the counter restarts on every call
    WaapToCorazaDirectives directives = new WaapToCorazaDirectives();
    WaapSpec spec = new YAMLMapper().readValue(FULL_SPEC, WaapSpec.class);
    // Two calls on one instance must agree; a counter carried over would give 100007 and 200001
    // the second time.
    assertEquals(directives.waapToCoraza(spec), directives.waapToCoraza(spec));
  }

  @Test
  void blockingEvaluationIsRemovedWithoutRuleSetsOrInDetect() throws Exception {
    // These four blocking-evaluation rule ids are removed as the last directives in both cases
    // below.
    List<String> removals = List.of("SecRuleRemoveByID 949110", "SecRuleRemoveByID 949111",
        "SecRuleRemoveByID 959100", "SecRuleRemoveByID 959101");

    // An empty list, unlike null, enables no optional set, and with body access unset both bodies
    // stay off.
    List<String> none = render(
        "crs: {mode: BLOCK, securityLevel: 1, paranoiaLevel: 1, enabledRequestRules: []}");
    assertTrue(none.contains("SecRequestBodyAccess off"));
    assertTrue(none.contains("SecResponseBodyAccess off"));
    assertEquals(List.of("REQUEST-901-INITIALIZATION", "REQUEST-905-COMMON-EXCEPTIONS",
        "REQUEST-949-BLOCKING-EVALUATION", "RESPONSE-959-BLOCKING-EVALUATION",
        "RESPONSE-980-CORRELATION"), includes(none));
    // With no optional rule sets even in BLOCK mode, blocking is turned off by these removals.
    assertEquals(removals, none.subList(none.size() - 4, none.size()));

    // The replace touches only the mode line, as BLOCK appears nowhere else in FULL_SPEC.
    List<String> detect = render(FULL_SPEC.replace("BLOCK", "DETECT"));
    assertEquals(removals, detect.subList(detect.size() - 4, detect.size()));
    // Index 12 is the body-parse rule, counted from SecRuleEngine at 0. In DETECT mode it logs and
    // passes instead of denying.
    assertTrue(detect.get(12).startsWith("SecRule REQBODY_ERROR"));
    assertTrue(detect.get(12).contains(",log,pass,status:400,"));
  }

  @Test
  void outOfRangeSettingsThrowAndBodyLimitIsCut() throws Exception {
    // The levels must lie in 1-5 and 1-4, so 0, 6, 0 and 5 each fail; the last case fails on
    // custom rule id 123.
    for (String crs : List.of("securityLevel: 0, paranoiaLevel: 1",
        "securityLevel: 6, paranoiaLevel: 1", "securityLevel: 1, paranoiaLevel: 0",
        "securityLevel: 1, paranoiaLevel: 5",
        "securityLevel: 1, paranoiaLevel: 1, customRules: ['SecAction \"id:123,pass\"']")) {
      assertThrows(RuntimeException.class, () -> render("crs: {mode: BLOCK, " + crs + "}"));
    }
    // 2000000 Kb is 2048000000 bytes, which is cut to 1073741824, 1024 cubed.
    assertTrue(render("crs: {mode: BLOCK, securityLevel: 1, paranoiaLevel: 1, "
        + "requestBodyAccess: true, requestBodyLimitKb: 2000000}")
        .contains("SecRequestBodyLimit 1073741824"));
  }

  @Test
  void byteSizesInPowersOf1024() {
    // 512 shifted by 10 gives 524288; "3 MB" works because spaces and any case are allowed; "1Tb"
    // throws because only b, Kb, Mb and Gb match.
    assertEquals(524288, HumanReadableByteSizesParser.toBytesAsLong("512kB"));
    assertEquals(3145728, HumanReadableByteSizesParser.toBytesAsLong("3 MB"));
    assertThrows(IllegalArgumentException.class,
        () -> HumanReadableByteSizesParser.toBytesAsLong("1Tb"));
  }
}
