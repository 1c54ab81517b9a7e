package ch.usp.core.waap.spec.v1.render.crs;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The rest of the Coraza HTTP filter entry in the listener YAML: Envoy's golang HTTP filter
 * loading the Coraza plugin. WaapToCoraza replaces the directives placeholder by the CRS JSON;
 * default_directive names the directive set "default" that it builds.
 */
public class GolangCorazaFilterSettings {

  /**
   * The filter's typed_config.
   */
  @JsonProperty("typed_config")
  public Map<String, Object> getTypedConfig() {
    Map<String, Object> value = new LinkedHashMap<>();
    value.put("directives", "crs-json-config-placeholder");
    value.put("default_directive", "default");
    Map<String, Object> pluginConfig = new LinkedHashMap<>();
    pluginConfig.put("@type", "type.googleapis.com/xds.type.v3.TypedStruct");
    pluginConfig.put("value", value);
    Map<String, Object> typedConfig = new LinkedHashMap<>();
    typedConfig.put("@type",
        "type.googleapis.com/envoy.extensions.filters.http.golang.v3alpha.Config");
    typedConfig.put("library_id", "coraza-waf");
    typedConfig.put("library_path", "/etc/envoy/coraza-waf.so");
    typedConfig.put("plugin_name", "coraza-waf");
    typedConfig.put("plugin_config", pluginConfig);
    return typedConfig;
  }
}
