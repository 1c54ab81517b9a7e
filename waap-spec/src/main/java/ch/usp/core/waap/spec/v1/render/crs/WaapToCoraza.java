/*
 * Builds the Coraza web application firewall configuration for Envoy when the CRS mode is anything
 * but DISABLED. addCorazaFilterIfEnabled adds an HTTP filter under a fixed name.
 * setCorazaFilterInListenersYamlIfEnabled later finds the line with that same name in the rendered
 * listeners YAML and expands it with the serialized Go filter settings and the CRS directives as a
 * JSON block. disableCorazaFilterInRoute turns the filter off per route by the same name, so all
 * three places must use an identical string.
 */
package ch.usp.core.waap.spec.v1.render.crs;

import ch.usp.core.waap.spec.WaapMapper;
import ch.usp.core.waap.spec.v1.render.WaapRenderUtil;
import ch.usp.core.waap.spec.v1.spec.WaapSpec;
import ch.usp.core.waap.spec.v1.spec.crs.WaapCrs;

import io.envoyproxy.envoy.config.route.v3.Route;
import io.envoyproxy.envoy.extensions.filters.network.http_connection_manager.v3.HttpFilter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public final class WaapToCoraza {

  private WaapToCoraza() {
  }

  /**
   * Add coraza filter to list of httpfilters - only if CRS is enabled.
   */
  public static void addCorazaFilterIfEnabled(final WaapSpec waapSpec,
      final List<HttpFilter> httpFilters) {
    // A missing CRS section counts as disabled, so nothing is added.
    if (isCrsEnabled(waapSpec.getCrs())) {
      httpFilters.add(HttpFilter.newBuilder()
          .setName("core.waap.listener.filters.http.httpFilter.golang.coraza").build());
    }
  }

  /**
   * Set the CRS coraza rule directives in listeners yaml - only if CRS is enabled.
   */
  public static String setCorazaFilterInListenersYamlIfEnabled(final WaapSpec waapSpec,
      final String listenersYaml) {
    if (!isCrsEnabled(waapSpec.getCrs())) {
      return listenersYaml;
    }

    // specify the coraza filter in our listener config - this matches the value in http filters list!
    if (!listenersYaml.contains("- name: \"core.waap.listener.filters.http.httpFilter.golang"
        + ".coraza\"")) {
      // Fails fast when the listeners YAML lacks the filter list entry, since the directives would
      // otherwise be silently dropped.
      throw new IllegalArgumentException(
          "Internal error, could not find placeholder for coraza golang filter in listener "
              + "config.");
    }

    // lines() drops line terminators, so the lines are rejoined with newlines and a final newline
    // is appended.
    return listenersYaml.lines().map(line -> {
      if (line.contains("- name: \"core.waap.listener.filters.http.httpFilter.golang.coraza\"")) {
        return insertCorazaFilter(waapSpec, line);
      }
      return line;
    }).collect(Collectors.joining("\n")) + "\n";
  }

  /**
   * Disable coraza filter per host/route.
   */
  public static void disableCorazaFilterInRoute(final Route.Builder routeBuilder) {
    WaapRenderUtil.disableFilterInRoute("core.waap.listener.filters.http.httpFilter.golang.coraza",
        routeBuilder);
  }

  private static String insertCorazaFilter(final WaapSpec waapSpec,
      final String corazaFilterNameLine) {
    GolangCorazaFilterSettings filterSettings = new GolangCorazaFilterSettings();
    String filterYaml = WaapMapper.objectToYaml(filterSettings);

    // add spaces to the yaml
    String prefixSpaces =
        corazaFilterNameLine.substring(0, corazaFilterNameLine.indexOf("- name: "
            + "\"core.waap.listener.filters.http.httpFilter.golang.coraza\"")) + "  ";
    String filterYamlIndented = corazaFilterNameLine + "\n" + filterYaml.lines()
        .map(l -> prefixSpaces + l).collect(Collectors.joining("\n"));

    // insert crs json config
    String crsJson = WaapMapper.crsToJson(getCrsConfig(waapSpec));
    return filterYamlIndented.lines().map(line -> {
      // The placeholder line must also contain the word directives, because its text before that
      // word becomes the indent for the directives key and, plus two spaces, for each JSON line.
      if (line.contains("crs-json-config-placeholder")) {
        // copy over indentation
        var directivesIndent = line.substring(0, line.indexOf("directives"));
        return directivesIndent + "directives: |\n" + crsJson.lines()
            .map(l -> directivesIndent + "  " + l).collect(Collectors.joining("\n"));
      } else {
        return line;
      }
    }).collect(Collectors.joining("\n"));
  }

  /**
   * Produces the nested shape {"default": {"simple_directives": [directive, ...]}}, which
   * crsToJson then serializes.
   */
  private static Map<String, Object> getCrsConfig(final WaapSpec waapSpec) {
    Map<String, Object> directives = new HashMap<>();
    Map<String, Object> simpleDirectives = new HashMap<>();
    directives.put("default", simpleDirectives);
    simpleDirectives.put("simple_directives", new WaapToCorazaDirectives().waapToCoraza(waapSpec));
    return directives;
  }

  private static boolean isCrsEnabled(final WaapCrs waapCrs) {
    // Null and DISABLED are both treated as off; any other mode enables the filter.
    return waapCrs != null && waapCrs.getMode() != WaapCrs.Mode.DISABLED;
  }

}
