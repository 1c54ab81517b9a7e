package ch.usp.core.waap.spec;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLGenerator;
import com.fasterxml.jackson.dataformat.yaml.YAMLMapper;

import java.io.UncheckedIOException;

/**
 * Writes objects as YAML and JSON for the rendered config.
 */
public final class WaapMapper {

  // no "---" document start, since the YAML is spliced into a list item
  private static final ObjectMapper YAML_MAPPER = YAMLMapper.builder()
      .disable(YAMLGenerator.Feature.WRITE_DOC_START_MARKER)
      .enable(YAMLGenerator.Feature.MINIMIZE_QUOTES).build();
  private static final ObjectMapper JSON_MAPPER = new ObjectMapper();

  private WaapMapper() {
  }

  /**
   * The object as YAML without a document start line.
   */
  public static String objectToYaml(final Object object) {
    try {
      return YAML_MAPPER.writeValueAsString(object);
    } catch (JsonProcessingException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * The CRS config as pretty-printed JSON.
   */
  public static String crsToJson(final Object crsConfig) {
    try {
      return JSON_MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(crsConfig);
    } catch (JsonProcessingException e) {
      throw new UncheckedIOException(e);
    }
  }
}
