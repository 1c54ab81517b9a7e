package io.envoyproxy.envoy.extensions.filters.http.header_mutation.v3;

/**
 * Read-only view of the three mutation lists, implemented by both the message and its builder, so
 * callers can read either one without building first. Each repeated field comes with five
 * accessors: the element list, an indexed get, a count, and list and indexed forms of the
 * OrBuilder view. The OrBuilder forms let a caller read entries still held in a builder without
 * building each one. Valid indexes run from 0 to count minus one, and an unset field reads as an
 * empty list with count 0, not null. The wire numbers are fixed per field: request_mutations is 1,
 * response_mutations is 2 and query_parameter_mutations is 3, even though the query accessors are
 * declared second here. Serialized data depends on those numbers, not on declaration order, so
 * reordering these methods is harmless, but renumbering a field breaks reading previously encoded
 * messages.
 */
public interface MutationsOrBuilder extends
    com.google.protobuf.MessageOrBuilder {

  /**
   * <pre>
   * Define the mutations that will be applied to the request header (before route cache
   * lookup and sending to upstream cluster).
   * Note: there are a few fields that cannot be mutated in the mutations. For example
   * if the mutations mutates the :method pseudo header, the corresponding mutation_result
   * will be failure.
   * </pre>
   *
   * <code>repeated .envoy.config.common.mutation_rules.v3.HeaderMutation request_mutations = 1 [(.validate.rules) = { ... }</code>
   */
  java.util.List<io.envoyproxy.envoy.config.common.mutation_rules.v3.HeaderMutation> 
      getRequestMutationsList();
  /**
   * <pre>
   * Define the mutations that will be applied to the request header (before route cache
   * lookup and sending to upstream cluster).
   * Note: there are a few fields that cannot be mutated in the mutations. For example
   * if the mutations mutates the :method pseudo header, the corresponding mutation_result
   * will be failure.
   * </pre>
   *
   * <code>repeated .envoy.config.common.mutation_rules.v3.HeaderMutation request_mutations = 1 [(.validate.rules) = { ... }</code>
   */
  io.envoyproxy.envoy.config.common.mutation_rules.v3.HeaderMutation getRequestMutations(int index);
  /**
   * <pre>
   * Define the mutations that will be applied to the request header (before route cache
   * lookup and sending to upstream cluster).
   * Note: there are a few fields that cannot be mutated in the mutations. For example
   * if the mutations mutates the :method pseudo header, the corresponding mutation_result
   * will be failure.
   * </pre>
   *
   * <code>repeated .envoy.config.common.mutation_rules.v3.HeaderMutation request_mutations = 1 [(.validate.rules) = { ... }</code>
   */
  int getRequestMutationsCount();
  /**
   * <pre>
   * Define the mutations that will be applied to the request header (before route cache
   * lookup and sending to upstream cluster).
   * Note: there are a few fields that cannot be mutated in the mutations. For example
   * if the mutations mutates the :method pseudo header, the corresponding mutation_result
   * will be failure.
   * </pre>
   *
   * <code>repeated .envoy.config.common.mutation_rules.v3.HeaderMutation request_mutations = 1 [(.validate.rules) = { ... }</code>
   */
  java.util.List<? extends io.envoyproxy.envoy.config.common.mutation_rules.v3.HeaderMutationOrBuilder> 
      getRequestMutationsOrBuilderList();
  /**
   * <pre>
   * Define the mutations that will be applied to the request header (before route cache
   * lookup and sending to upstream cluster).
   * Note: there are a few fields that cannot be mutated in the mutations. For example
   * if the mutations mutates the :method pseudo header, the corresponding mutation_result
   * will be failure.
   * </pre>
   *
   * <code>repeated .envoy.config.common.mutation_rules.v3.HeaderMutation request_mutations = 1 [(.validate.rules) = { ... }</code>
   */
  io.envoyproxy.envoy.config.common.mutation_rules.v3.HeaderMutationOrBuilder getRequestMutationsOrBuilder(
      int index);

  /**
   * <pre>
   * Define the mutations that will be applied to the query parameters in the request path (before route cache
   * lookup and sending to upstream cluster).
   * </pre>
   *
   * <code>repeated .envoy.config.core.v3.KeyValueMutation query_parameter_mutations = 3 [(.udpa.annotations.field_migrate) = { ... }</code>
   */
  java.util.List<io.envoyproxy.envoy.config.core.v3.KeyValueMutation> 
      getQueryParameterMutationsList();
  /**
   * <pre>
   * Define the mutations that will be applied to the query parameters in the request path (before route cache
   * lookup and sending to upstream cluster).
   * </pre>
   *
   * <code>repeated .envoy.config.core.v3.KeyValueMutation query_parameter_mutations = 3 [(.udpa.annotations.field_migrate) = { ... }</code>
   */
  io.envoyproxy.envoy.config.core.v3.KeyValueMutation getQueryParameterMutations(int index);
  /**
   * <pre>
   * Define the mutations that will be applied to the query parameters in the request path (before route cache
   * lookup and sending to upstream cluster).
   * </pre>
   *
   * <code>repeated .envoy.config.core.v3.KeyValueMutation query_parameter_mutations = 3 [(.udpa.annotations.field_migrate) = { ... }</code>
   */
  int getQueryParameterMutationsCount();
  /**
   * <pre>
   * Define the mutations that will be applied to the query parameters in the request path (before route cache
   * lookup and sending to upstream cluster).
   * </pre>
   *
   * <code>repeated .envoy.config.core.v3.KeyValueMutation query_parameter_mutations = 3 [(.udpa.annotations.field_migrate) = { ... }</code>
   */
  java.util.List<? extends io.envoyproxy.envoy.config.core.v3.KeyValueMutationOrBuilder> 
      getQueryParameterMutationsOrBuilderList();
  /**
   * <pre>
   * Define the mutations that will be applied to the query parameters in the request path (before route cache
   * lookup and sending to upstream cluster).
   * </pre>
   *
   * <code>repeated .envoy.config.core.v3.KeyValueMutation query_parameter_mutations = 3 [(.udpa.annotations.field_migrate) = { ... }</code>
   */
  io.envoyproxy.envoy.config.core.v3.KeyValueMutationOrBuilder getQueryParameterMutationsOrBuilder(
      int index);

  /**
   * <pre>
   * Define the mutations that will be applied to the response header (before sending to downstream
   * client).
   * Note: there are a few fields that cannot be mutated in the mutations. For example
   * if the mutations mutates the :status pseudo header, the corresponding mutation_result
   * will be failure.
   * </pre>
   *
   * <code>repeated .envoy.config.common.mutation_rules.v3.HeaderMutation response_mutations = 2 [(.validate.rules) = { ... }</code>
   */
  java.util.List<io.envoyproxy.envoy.config.common.mutation_rules.v3.HeaderMutation> 
      getResponseMutationsList();
  /**
   * <pre>
   * Define the mutations that will be applied to the response header (before sending to downstream
   * client).
   * Note: there are a few fields that cannot be mutated in the mutations. For example
   * if the mutations mutates the :status pseudo header, the corresponding mutation_result
   * will be failure.
   * </pre>
   *
   * <code>repeated .envoy.config.common.mutation_rules.v3.HeaderMutation response_mutations = 2 [(.validate.rules) = { ... }</code>
   */
  io.envoyproxy.envoy.config.common.mutation_rules.v3.HeaderMutation getResponseMutations(int index);
  /**
   * <pre>
   * Define the mutations that will be applied to the response header (before sending to downstream
   * client).
   * Note: there are a few fields that cannot be mutated in the mutations. For example
   * if the mutations mutates the :status pseudo header, the corresponding mutation_result
   * will be failure.
   * </pre>
   *
   * <code>repeated .envoy.config.common.mutation_rules.v3.HeaderMutation response_mutations = 2 [(.validate.rules) = { ... }</code>
   */
  int getResponseMutationsCount();
  /**
   * <pre>
   * Define the mutations that will be applied to the response header (before sending to downstream
   * client).
   * Note: there are a few fields that cannot be mutated in the mutations. For example
   * if the mutations mutates the :status pseudo header, the corresponding mutation_result
   * will be failure.
   * </pre>
   *
   * <code>repeated .envoy.config.common.mutation_rules.v3.HeaderMutation response_mutations = 2 [(.validate.rules) = { ... }</code>
   */
  java.util.List<? extends io.envoyproxy.envoy.config.common.mutation_rules.v3.HeaderMutationOrBuilder> 
      getResponseMutationsOrBuilderList();
  /**
   * <pre>
   * Define the mutations that will be applied to the response header (before sending to downstream
   * client).
   * Note: there are a few fields that cannot be mutated in the mutations. For example
   * if the mutations mutates the :status pseudo header, the corresponding mutation_result
   * will be failure.
   * </pre>
   *
   * <code>repeated .envoy.config.common.mutation_rules.v3.HeaderMutation response_mutations = 2 [(.validate.rules) = { ... }</code>
   */
  io.envoyproxy.envoy.config.common.mutation_rules.v3.HeaderMutationOrBuilder getResponseMutationsOrBuilder(
      int index);
}
