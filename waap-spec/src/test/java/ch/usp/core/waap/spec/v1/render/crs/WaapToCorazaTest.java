/*
 * Checks how the Coraza settings reach Envoy config. A route gets a disabled per-filter entry
 * beside its other entries, and the Coraza HTTP filter is appended only in DETECT or BLOCK mode.
 * In the listener YAML, the Coraza filter entry is expanded into the golang filter config carrying
 * the rendered directives as JSON, while the rest stays as it was.
 */
package ch.usp.core.waap.spec.v1.render.crs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.usp.core.waap.spec.v1.spec.WaapSpec;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLMapper;
import com.google.protobuf.Any;
import io.envoyproxy.envoy.config.route.v3.FilterConfig;
import io.envoyproxy.envoy.config.route.v3.Route;
import io.envoyproxy.envoy.extensions.filters.network.http_connection_manager.v3.HttpFilter;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class WaapToCorazaTest {

  /**
   * The filter name works both as the key in a route's typed_per_filter_config and as the listener
   * entry that receives the settings.
   */
  private static final String CORAZA = "core.waap.listener.filters.http.httpFilter.golang.coraza";

  /**
   * The Coraza entry holds only its name; the router entry and the buffer limit show that the
   * other parts come through unchanged.
   */
  private static final String LISTENERS = """
      listeners:
        - name: main
          filter_chains:
            - filters:
                - name: envoy.filters.network.http_connection_manager
                  typed_config:
                    http_filters:
                      - name: "core.waap.listener.filters.http.httpFilter.golang.coraza"
                      - name: envoy.filters.http.router
          per_connection_buffer_limit_bytes: 32768
      """;

  private static WaapSpec spec(final String yaml) throws Exception {
    return new YAMLMapper().readValue(yaml, WaapSpec.class);
  }

  @Test
  void disableCorazaFilterInRoutePutsDisabledFilterConfig() throws Exception {
    Any other = Any.pack(FilterConfig.newBuilder().setIsOptional(true).build());
    // An existing entry under another key shows that the Coraza entry is added beside it rather
    // than replacing the map.
    Route.Builder route = Route.newBuilder().putTypedPerFilterConfig("other", other);

    WaapToCoraza.disableCorazaFilterInRoute(route);

    assertTrue(route.getTypedPerFilterConfigOrThrow(CORAZA).unpack(FilterConfig.class)
        .getDisabled());
    assertEquals(other, route.getTypedPerFilterConfigOrThrow("other"));
  }

  @Test
  void addCorazaFilterOnlyWhenCrsIsOn() throws Exception {
    for (String mode : List.of("DETECT", "BLOCK")) {
      // Starting with one filter shows the Coraza filter is appended at the end.
      List<HttpFilter> filters = new ArrayList<>(List.of(HttpFilter.newBuilder().setName("first")
          .build()));
      WaapToCoraza.addCorazaFilterIfEnabled(spec("crs: {mode: " + mode + "}"), filters);
      assertEquals(List.of("first", CORAZA), filters.stream().map(HttpFilter::getName).toList());
    }
    // "{}" leaves crs null, and both a missing crs section and DISABLED must add nothing.
    for (String off : List.of("{}", "crs: {mode: DISABLED}")) {
      List<HttpFilter> filters = new ArrayList<>();
      WaapToCoraza.addCorazaFilterIfEnabled(spec(off), filters);
      assertTrue(filters.isEmpty());
    }
  }

  @Test
  void listenersYamlGetsCorazaSettings() throws Exception {
    WaapSpec spec = spec("crs: {mode: BLOCK, securityLevel: 3, paranoiaLevel: 1}");

    JsonNode listener = new YAMLMapper().readTree(
        WaapToCoraza.setCorazaFilterInListenersYamlIfEnabled(spec, LISTENERS)).at("/listeners/0");

    JsonNode filters = listener.at("/filter_chains/0/filters/0/typed_config/http_filters");
    JsonNode typedConfig = filters.at("/0/typed_config");
    assertEquals("type.googleapis.com/envoy.extensions.filters.http.golang.v3alpha.Config",
        typedConfig.get("@type").asText());
    assertEquals("default", typedConfig.at("/plugin_config/value/default_directive").asText());
    ObjectMapper json = new ObjectMapper();
    // The directives are a JSON string inside the YAML, so they are parsed a second time. Their
    // key default matches default_directive, and simple_directives holds the same list that the
    // directive renderer returns.
    JsonNode directives = json.readTree(typedConfig.at("/plugin_config/value/directives").asText());
    assertEquals(json.readTree("{\"default\": {\"simple_directives\": "
        + json.writeValueAsString(new WaapToCorazaDirectives().waapToCoraza(spec)) + "}}"),
        directives);
    assertEquals(new YAMLMapper().readTree("name: envoy.filters.http.router"), filters.get(1));
    assertEquals(32768, listener.get("per_connection_buffer_limit_bytes").asInt());
  }

  @Test
  void listenersYamlWithoutPlaceholderOrWithCrsOff() throws Exception {
    // Input without the Coraza filter entry has nothing to fill, so it throws instead of returning
    // the YAML unchanged.
    assertThrows(IllegalArgumentException.class, () -> WaapToCoraza
        .setCorazaFilterInListenersYamlIfEnabled(spec("crs: {mode: DETECT}"), "listeners: []\n"));
    // assertSame demands the very same String when CRS is off, so the YAML must not be parsed and
    // written again.
    assertSame(LISTENERS, WaapToCoraza.setCorazaFilterInListenersYamlIfEnabled(
        spec("crs: {mode: DISABLED}"), LISTENERS));
  }
}
