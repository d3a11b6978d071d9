/*
 * Builds an HTTP stub that serves GraphQL from .graphqls schemas, along with helpers that check
 * expected responses against the fields a query selects. The factory turns each schema into a
 * Feature and indexes its scenarios by operation identifier. It loads markdown expectations from
 * implicit and explicit directories, checks each response against the query's selection set, and
 * keeps those the feature answers with status 200. It then builds an HttpStub and registers two
 * hooks: a handler that runs introspection queries against the raw schema text with graphql-java,
 * and an interceptor that strips __typename from incoming queries. Introspection results are
 * converted from graphql-java's maps and lists into kotlinx JSON.
 */
package `in`.ralraro.graphql.stub

import graphql.GraphQL
import graphql.Scalars
import graphql.TypeResolutionEnvironment
import graphql.schema.Coercing
import graphql.schema.CoercingParseLiteralException
import graphql.schema.DataFetchingEnvironment
import graphql.schema.GraphQLObjectType
import graphql.schema.GraphQLScalarType
import graphql.schema.idl.RuntimeWiring
import graphql.schema.idl.SchemaGenerator
import graphql.schema.idl.SchemaParser
import graphql.schema.idl.TypeRuntimeWiring

import `in`.ralraro.core.Configuration
import `in`.ralraro.core.Feature
import `in`.ralraro.core.HttpRequest
import `in`.ralraro.core.HttpResponse
import `in`.ralraro.core.Resolver
import `in`.ralraro.core.Result
import `in`.ralraro.core.Scenario
import `in`.ralraro.core.globalConfigFileName
import `in`.ralraro.core.log.consoleLog
import `in`.ralraro.core.log.logger
import `in`.ralraro.core.pattern.ContractException
import `in`.ralraro.core.pattern.Pattern
import `in`.ralraro.core.pattern.parsedJSONObject
import `in`.ralraro.core.utilities.ContractPathData
import `in`.ralraro.core.utilities.ContractSource
import `in`.ralraro.core.utilities.contractFilePathsFrom
import `in`.ralraro.core.utilities.exceptionCauseMessage
import `in`.ralraro.core.value.JSONArrayValue
import `in`.ralraro.core.value.JSONObjectValue
import `in`.ralraro.core.value.NullValue
import `in`.ralraro.core.value.StringValue
import `in`.ralraro.core.value.Value
import `in`.ralraro.graphql.model.GraphQLOperationIdentifier
import `in`.ralraro.graphql.parser.TestDataMarkdownParser
import `in`.ralraro.graphql.pattern.GraphQLFieldValue
import `in`.ralraro.graphql.pattern.GraphQLRequestDetails
import `in`.ralraro.graphql.specification.GraphQLSpecification
import `in`.ralraro.mock.ScenarioStub
import `in`.ralraro.mock.mockFromJSON
import `in`.ralraro.stub.HttpStub
import `in`.ralraro.stub.HttpStubResponse
import `in`.ralraro.stub.RequestHandler
import `in`.ralraro.stub.RequestInterceptor
import `in`.ralraro.stub.contractInfoToHttpExpectations
import `in`.ralraro.stub.implicitDirsForSpecifications
import `in`.ralraro.test.HttpClient

import java.io.Closeable
import java.io.File
import java.math.BigDecimal

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject

import unnamed.StubSupport

/**
 * Recursively checks that a response value has exactly the fields the query selected, choosing the
 * check by the value's shape. Arrays check every element, objects compare key sets and then
 * descend into sub-selections, and null passes. A non-empty selection on any other value, such as
 * a string, throws a ContractException rather than returning a Failure. The resolver is only
 * passed along; none of the checks here use it.
 */
fun matchResponseAgainstSelectedFields(
    responseBody: Value,
    fieldsQueriedFor: List<GraphQLFieldValue>,
    resolver: Resolver,
    query: String
): Result {
    // An empty selection marks a leaf field, so any value passes and the recursion stops here.
    if (fieldsQueriedFor.isEmpty()) return Result.Success()

    // Null passes at any depth, so an object field with a selection set may still be null in the
    // response.
    return when (responseBody) {
        is JSONArrayValue -> matchList(responseBody, fieldsQueriedFor, resolver, query)
        is JSONObjectValue -> matchObject(responseBody, fieldsQueriedFor, resolver, query)
        is NullValue -> Result.Success()
        else -> throw ContractException("Cannot query for fields named ${fieldsQueriedFor.joinToString(", ") { it.name }} from type ${responseBody.displayableType()}")
    }
}

/**
 * Compares selected names and response keys as sets, so key order and repeated selections don't
 * matter. Example: selecting {id, name} against keys {id, price} gives two failures, "Unexpected
 * fields price" and "Fields name missing", merged into one Result. Only when the sets are equal
 * does it recurse into fields that have their own selection set.
 */
fun matchObject(responseBodyObject: JSONObjectValue, fieldsQueriedFor: List<GraphQLFieldValue>, resolver: Resolver, query: String): Result {

    val fieldNamesRequested = fieldsQueriedFor.map { it.name }.toSet()
    val fieldNames = responseBodyObject.jsonObject.keys

    if(fieldNamesRequested != fieldNames) {
        // Each side becomes null when its difference is empty, and listOfNotNull then drops it.
        val missingFields = fieldNamesRequested.minus(fieldNames).takeIf { it.isNotEmpty() }?.let {
            Result.Failure("Fields ${it.joinToString(", ")} missing in expected response to $query")
        }

        val unexpectedFields = fieldNames.minus(fieldNamesRequested).takeIf { it.isNotEmpty() }?.let {
            Result.Failure("Unexpected fields ${it.joinToString(", ")} found in expected response to $query")
        }

        // The unexpected-fields failure is listed before the missing one, and sub-selections are
        // not examined while the keys differ.
        return Result.fromFailures(listOfNotNull(unexpectedFields, missingFields))
    }

    // getValue cannot fail here because the key sets were just shown to be equal.
    return fieldsQueriedFor.filter { it.selectionSet.isNotEmpty() }.map { subField ->
        matchResponseAgainstSelectedFields(responseBodyObject.jsonObject.getValue(subField.name), subField.selectionSet, resolver, query)
    }.let(Result.Companion::fromResults)
}

/**
 * Applies the same selection set to each element and merges the per-element results; an empty
 * array runs no checks.
 */
fun matchList(responseBodyArray: JSONArrayValue, fieldsQueriedFor: List<GraphQLFieldValue>, resolver: Resolver, query: String): Result =
    responseBodyArray.list.map {
        matchResponseAgainstSelectedFields(it, fieldsQueriedFor, resolver, query)
    }.let(Result.Companion::fromResults)

/**
 * Wraps an HttpStub. close and stop both close that stub, and client is the stub's HttpClient,
 * read once at construction.
 */
class GraphQLStub(private val stub: HttpStub) : Closeable {
    val client: HttpClient = stub.client

    override fun close() = stub.close()

    fun stop() = stub.close()

    companion object {
        // Uses no explicit expectation directories, so only expectations found in each schema's
        // implicit directories are loaded.
        @JvmStatic
        fun createGraphQLStub(
            host: String = "localhost",
            port: Int = 9000,
        ): GraphQLStub {
            return createGraphQLStub(emptyList(), host, port)
        }

        // Takes the GraphQL contract paths from the global config file, then hands them to the
        // internal factory.
        @JvmStatic
        fun createGraphQLStub(
            expectationDirectories: List<String>,
            host: String = "localhost",
            port: Int = 9000,
        ): GraphQLStub {
            val configFilePath = Configuration.globalConfigFileName
            val configFile = File(configFilePath)
            // The working directory is the ".ralraro" folder beside the global config file,
            // resolved to a canonical path.
            val workingDirectory = configFile.parentFile.resolve(".ralraro").canonicalPath
            // graphqlSchemaPaths is passed as the selector, so only stub contracts whose names end
            // in .graphqls are used.
            val graphqlFilePaths = contractFilePathsFrom(
                configFilePath,
                workingDirectory,
                ::graphqlSchemaPaths
            )

            return createGraphQLStub(graphqlFilePaths, expectationDirectories, host, port)
        }

        // Setup runs in a fixed order: parse schemas, index scenarios, load and filter
        // expectations, build the HttpStub, then register the introspection handler and the
        // __typename interceptor. Any schema or expectation that fails to load throws, so the stub
        // is not built. prepare is called before any of the tick calls that follow.
        @JvmStatic
        internal fun createGraphQLStub(
            graphqlSpecPaths: List<ContractPathData>,
            expectationDirectories: List<String>,
            host: String = "localhost",
            port: Int = 9000
        ): GraphQLStub {
            StubSupport.support.prepare()

            val features = graphqlSpecPaths.map { contractPathData ->
                try {
                    GraphQLSpecification.fromFile(contractPathData.path).toFeature()
                } catch (e: Throwable) {
                    // Re-throws any schema failure with a readable cause message and keeps the
                    // original exception as its cause.
                    throw Exception(exceptionCauseMessage(e), e)
                }
            }

            // Built once over all features and shared by both expectation-loading passes below.
            val operationScenarioMap = operationIdsToRequestMap(features)

            // Keeps expectations that the feature answers with status 200. If matchingStub throws,
            // the file path and cause are logged and a ContractException aborts the whole load;
            // the expectation is not merely skipped.
            fun matchingStubs(
                feature: Feature,
                expectations: List<Pair<File, ScenarioStub>>
            ): List<ScenarioStub> {
                logger.newLine()
                return expectations.filter { (file, stub) ->
                    try {
                        feature.matchingStub(stub).response.status == 200
                    } catch (e: Throwable) {
                        logger.log("Cannot load expectation from ${file.path}")
                        logger.log(exceptionCauseMessage(e).prependIndent("  "))
                        throw ContractException("Cannot load expectation from ${file.path}", exceptionCause = e)
                    }
                }.map { it.second }
            }

            // Each feature loads expectations from the implicit directories derived from its own
            // schema file, then keeps only those it matches. The result pairs each feature with
            // its stubs.
            val featureStubs = features.map { feature ->
                val implicitDirectories = implicitDirsForSpecifications(File(feature.path)).map { it.canonicalPath }
                feature to implicitDirectories
                    .flatMap { loadExpectationsFromDirectory(it, operationScenarioMap) }
                    .let { expectations -> matchingStubs(feature, expectations) }
            }

            // Calls tick once for each accepted implicit stub, on top of the one tick per file
            // made while loading.
            featureStubs.forEach { (_, stubs) -> stubs.forEach { StubSupport.support.tick() } }

            // Expectations from the explicit directories are loaded once and then offered to every
            // feature.
            val specExpectationStubs = expectationDirectories.flatMap { directory ->
                loadExpectationsFromDirectory(directory, operationScenarioMap)
            }

            println()

            // An explicit expectation accepted by more than one feature appears once for each of
            // them.
            val expectationStubs = features.map { feature -> feature to matchingStubs(feature, specExpectationStubs) }

            // Explicit-directory expectations come before implicit ones in the list given to
            // HttpStub. workingDirectory here is the config file's own canonical path, not the
            // .ralraro folder used earlier.
            val stub = HttpStub(
                features,
                contractInfoToHttpExpectations(expectationStubs) + contractInfoToHttpExpectations(featureStubs),
                host = host,
                port = port,
                log = ::consoleLog,
                workingDirectory = File(globalConfigFileName).canonicalPath,
            )

            data class GraphQLRawSchema(val path: String, val content: String)

            // Schema files are read once, during setup; later edits to them don't change
            // introspection answers from this stub.
            val rawSchemas = graphqlSpecPaths.map { contractPathData ->
                GraphQLRawSchema(contractPathData.path, File(contractPathData.path).readText())
            }

            // Answers only when the body is a JSON object with a query and that query text
            // contains __schema or __type. In every other case it returns null.
            stub.registerHandler(object : RequestHandler {
                override fun getName(): String = "GraphQL Schema Query Handler"

                override fun handleRequest(httpRequest: HttpRequest): HttpStubResponse? {
                    val introspectionQuery =
                        (httpRequest.body as? JSONObjectValue)?.findFirstChildByPath("query")
                            ?: return null

                    // Because the sequence is lazy and firstOrNull takes the first element, only
                    // the first schema is ever queried. With no schemas the result is null. A null
                    // from the first schema is also final, so later schemas are never tried.
                    val response = rawSchemas.asSequence().map { rawSchema ->
                        GraphQLStub.executeIntrospectionQuery(rawSchema.content, introspectionQuery.toStringLiteral())
                    }.firstOrNull()

                    // The serialized GraphQLResponse string is parsed back into a JSON object so
                    // it can be sent as a 200 body, even when it contains only errors.
                    return response?.let {
                        HttpStubResponse(
                            HttpResponse(
                                status = 200,
                                body = parsedJSONObject(response)
                            )
                        )
                    }
                }

            })

            // Deletes every occurrence of the text __typename from the query of any JSON-object
            // request. Example: "{ user { __typename id } }" becomes "{ user {  id } }". Requests
            // without a JSON object body or without a query are returned unchanged.
            stub.registerRequestInterceptor(object : RequestInterceptor {
                override fun interceptRequest(httpRequest: HttpRequest): HttpRequest {
                    val requestBody =
                        httpRequest.body as? JSONObjectValue ?:
                        return httpRequest
                    val query =
                        requestBody.findFirstChildByPath("query") ?:
                        return httpRequest

                    // Map plus with an existing key replaces only the query entry, so other body
                    // entries such as variables are kept.
                    val newBody =
                        requestBody.jsonObject.plus(
                            Pair(
                                "query",
                                StringValue(query.toStringLiteral().replace("__typename", ""))
                            )
                        )

                    return httpRequest.copy(
                        body = JSONObjectValue(newBody)
                    )
                }
            })

            return GraphQLStub(stub)
        }

        // Reads every .md file under the directory tree and parses it as an expectation. It looks
        // up the scenario by operation identifier and checks the response against the query's
        // selected fields. The result is a ScenarioStub whose request body is wrapped in
        // GraphQLRequestValue. A directory that doesn't exist yields no files and is not logged.
        // An unknown operation, a selection mismatch or a non-object request body throws, so one
        // bad file fails the whole load.
        private fun loadExpectationsFromDirectory(
            directory: String,
            operationIdToRequestMap: Map<GraphQLOperationIdentifier, Scenario>
        ): List<Pair<File, ScenarioStub>> {
            val expectationFiles = File(directory).walk().filter {
                it.extension == "md"
            }.toList()

            println()

            if(File(directory).exists())
                logger.log("Reading expectations in directory $directory")

            return expectationFiles.map { file ->
                logger.log("Reading expectation file ${file.path}".prependIndent("  "))

                // tick is called once per file, before that file is parsed.
                StubSupport.support.tick()

                val parsedExpectation = TestDataMarkdownParser.parse(file)

                val operationId = parsedExpectation.toGraphQLOperationIdentifier()

                // The operation identifier read from the markdown must match a scenario name from
                // one of the loaded schemas.
                val scenario = operationIdToRequestMap[operationId] ?: throw ContractException("GraphQL operation for ${operationId.id} not found")
                val responsePattern = scenario.httpResponsePattern.body.pattern as Pattern

                val graphqlRequest = GraphQLRequestDetails.from(parsedExpectation.printableRequest)
                // The response text is first parsed into a Value with the scenario's body pattern
                // and then checked against the selection taken from printableRequest. A Failure is
                // turned into an exception.
                responsePattern.parse(parsedExpectation.response, scenario.resolver).let {
                    matchResponseAgainstSelectedFields(
                        it,
                        graphqlRequest.selectedFields,
                        scenario.resolver,
                        parsedExpectation.printableRequest
                    )
                }.throwOnFailure()

                // The same pattern and resolver produce the JSON form that mockFromJSON turns into
                // the stub.
                val stubbedExpectation = parsedExpectation.toJSON(responsePattern, scenario.resolver)

                val stub = mockFromJSON(stubbedExpectation.jsonObject)

                val request = stub.request
                // The stub's request body must be a JSON object, because it is rewrapped as a
                // GraphQLRequestValue.
                val requestBodyJSONObjectValue =
                    request.body as? JSONObjectValue
                        ?: throw ContractException("JSON response expected in expectation file ${file.canonicalPath}")

                // The file is kept beside the stub so that matchingStubs can name it if matching
                // throws.
                file to stub.copy(request = request.copy(body = GraphQLRequestValue(requestBodyJSONObjectValue)))
            }
        }

        // Keys each scenario by an identifier built from its name across all features. toMap keeps
        // the last scenario when two share a name.
        private fun operationIdsToRequestMap(features: List<Feature>): Map<GraphQLOperationIdentifier, Scenario> {
            return features.flatMap { feature ->
                feature.scenarios.map { scenario ->
                    GraphQLOperationIdentifier(scenario.name) to scenario
                }
            }.toMap()
        }

        // Selection is by file suffix alone; other contracts listed in the config are ignored.
        private fun graphqlSchemaPaths(contractSource: ContractSource): List<String> {
            return contractSource.stubContracts.filter { it.endsWith(".graphqls") }
        }

        // Returns null unless the query text contains __schema or __type. Otherwise it builds an
        // executable schema from the SDL on every call, with nothing cached, runs the query, and
        // serializes data and errors as a GraphQLResponse. Example: "{ __schema { queryType { name
        // } } }" against a schema whose query type is Query yields
        // {"data":{"__schema":{"queryType":{"name":"Query"}}}}.
        fun executeIntrospectionQuery(graphqlsContent: String, introspectionQuery: String): String? {
            if (!introspectionQuery.contains("__schema") && !introspectionQuery.contains("__type")) {
                return null
            }

            val schemaParser = SchemaParser()
            val schemaDocument = schemaParser.parse(graphqlsContent)

            val runtimeWiring = buildRuntimeWiring()
            val schemaGenerator = SchemaGenerator()
            val graphQLSchema = schemaGenerator.makeExecutableSchema(schemaDocument, runtimeWiring)

            val graphQL = GraphQL.newGraphQL(graphQLSchema).build()
            val executionResult = graphQL.execute(introspectionQuery)

            // getData returns null when execution produced no data; data then stays null.
            val data: JsonElement? = executionResult.getData<Map<String, Any?>?>()?.let { toJsonElement(it) }
            // Each error is converted to its specification map (message, locations, path,
            // extensions). An empty list becomes null, so the errors value keeps its default.
            val errors: JsonArray? = executionResult.errors.map { it.toSpecification() }.takeIf { it.isNotEmpty() }?.let {
                toJsonArray(it)
            }

            val response = GraphQLResponse(data, errors)

            // The default Json does not encode properties equal to their defaults, so a null data
            // or errors value is left out of the string entirely.
            return Json.encodeToString(GraphQLResponse.serializer(), response)
        }

        // Converts graphql-java's nested result map into a JSON object by checking each value's
        // runtime type. Maps and lists recurse, null becomes JsonNull, and any other type throws
        // IllegalArgumentException.
        private fun toJsonElement(map: Map<String, Any?>): JsonElement {
            return buildJsonObject {
                map.forEach { (key, value) ->
                    when (value) {
                        is String -> put(key, JsonPrimitive(value))
                        is Number -> put(key, JsonPrimitive(value))
                        is Boolean -> put(key, JsonPrimitive(value))
                        is Map<*, *> -> put(key, toJsonElement(value as Map<String, Any?>))
                        is List<*> -> put(key, toJsonArray(value))
                        null -> put(key, JsonNull)
                        else -> throw IllegalArgumentException("Unsupported type: ${value::class}")
                    }
                }
            }
        }

        // Same conversion for lists: element order is kept, and elements of different types may be
        // mixed.
        private fun toJsonArray(list: List<*>): JsonArray {
            return buildJsonArray {
                list.forEach { item ->
                    when (item) {
                        is String -> add(JsonPrimitive(item))
                        is Number -> add(JsonPrimitive(item))
                        is Boolean -> add(JsonPrimitive(item))
                        is Map<*, *> -> add(toJsonElement(item as Map<String, Any?>))
                        is List<*> -> add(toJsonArray(item))
                        null -> add(JsonNull)
                        else -> throw IllegalArgumentException("Unsupported type in list: ${item::class}")
                    }
                }
            }
        }

        // Registers five custom scalars, eleven type resolvers, and a Query data fetcher for a
        // field named dummy. BigInt and Decimal parse string literals and external values into
        // BigDecimal and serialize with toString. The other three scalars reuse the built-in
        // String coercion.
        fun buildRuntimeWiring(): RuntimeWiring {
            return RuntimeWiring.newRuntimeWiring()
                // Define custom scalars using BigDecimal
                .scalar(
                    GraphQLScalarType.newScalar()
                        .name("BigInt")
                        .coercing(object : Coercing<BigDecimal, String> {
                            override fun serialize(dataFetcherResult: Any): String {
                                // toString keeps the scale, so BigDecimal("1.50") serializes as
                                // "1.50".
                                return (dataFetcherResult as BigDecimal).toString()
                            }

                            override fun parseValue(input: Any): BigDecimal {
                                // Any input goes through its string form, so 12 and "12" both give
                                // BigDecimal 12. Non-numeric text throws NumberFormatException.
                                return BigDecimal(input.toString())
                            }

                            override fun parseLiteral(input: Any): BigDecimal {
                                // Only string literals are accepted in query text, so an integer
                                // literal like 12 is rejected and must be written as "12".
                                if (input is graphql.language.StringValue) {
                                    return BigDecimal(input.value)
                                }
                                throw CoercingParseLiteralException("Expected AST type 'StringValue' but was '${input.javaClass.simpleName}'.")
                            }
                        })
                        .build()
                )
                .scalar(
                    GraphQLScalarType.newScalar()
                        .name("Decimal")
                        .coercing(object : Coercing<BigDecimal, String> {
                            // Same coercion as BigInt: toString on output, string form on input.
                            override fun serialize(dataFetcherResult: Any): String {
                                return (dataFetcherResult as BigDecimal).toString()
                            }

                            override fun parseValue(input: Any): BigDecimal {
                                return BigDecimal(input.toString())
                            }

                            override fun parseLiteral(input: Any): BigDecimal {
                                // As with BigInt, a numeric literal such as 3.5 is rejected here;
                                // only "3.5" parses.
                                if (input is graphql.language.StringValue) {
                                    return BigDecimal(input.value)
                                }
                                throw CoercingParseLiteralException("Expected AST type 'StringValue' but was '${input.javaClass.simpleName}'.")
                            }
                        })
                        .build()
                )
                .scalar(
                    GraphQLScalarType.newScalar()
                        .name("ISO8601DateTime")
                        .coercing(Scalars.GraphQLString.coercing)
                        .build()
                )
                .scalar(
                    GraphQLScalarType.newScalar()
                        .name("ISO8601Date")
                        .coercing(Scalars.GraphQLString.coercing)
                        .build()
                )
                .scalar(
                    GraphQLScalarType.newScalar()
                        .name("JSON")
                        .coercing(Scalars.GraphQLString.coercing)
                        .build()
                )

                // Type resolvers resolving by the runtime class name of the object
                .type(TypeRuntimeWiring.newTypeWiring("Node").typeResolver { env -> resolveNodeType(env) })
                .type(
                    TypeRuntimeWiring.newTypeWiring("AdminOrUser")
                        .typeResolver { env -> resolveAdminOrUserType(env) })
                .type(
                    TypeRuntimeWiring.newTypeWiring("AllAdvert").typeResolver { env -> resolveAllAdvertType(env) })
                .type(
                    TypeRuntimeWiring.newTypeWiring("AllSeller").typeResolver { env -> resolveAllSellerType(env) })
                .type(
                    TypeRuntimeWiring.newTypeWiring("BrandOrTaxon")
                        .typeResolver { env -> resolveBrandOrTaxonType(env) })
                .type(
                    TypeRuntimeWiring.newTypeWiring("CategoryMenuEntry")
                        .typeResolver { env -> resolveCategoryMenuEntryType(env) })
                .type(
                    TypeRuntimeWiring.newTypeWiring("MapToUnion").typeResolver { env -> resolveMapToUnionType(env) })
                .type(
                    TypeRuntimeWiring.newTypeWiring("Purchasable").typeResolver { env -> resolvePurchasableType(env) })
                .type(
                    TypeRuntimeWiring.newTypeWiring("SearchField").typeResolver { env -> resolveSearchFieldType(env) })
                .type(
                    TypeRuntimeWiring.newTypeWiring("ShipmentUnion")
                        .typeResolver { env -> resolveShipmentUnionType(env) })
                .type(
                    TypeRuntimeWiring.newTypeWiring("SuggestionsUnion")
                        .typeResolver { env -> resolveSuggestionsUnionType(env) })

                // Dummy Query data fetcher
                .type(TypeRuntimeWiring.newTypeWiring("Query").dataFetcher("dummy"
                ) { env -> fetchDummyValue(env) })

                .build()
        }

        // Picks the schema object type whose name equals the simple class name of the runtime
        // object being resolved. It returns null when the schema has no type of that name. The ten
        // resolvers below apply exactly the same rule.
        private fun resolveNodeType(env: TypeResolutionEnvironment): GraphQLObjectType? {
            val typeName = env.getObject<Any>()::class.simpleName
            return env.schema.getObjectType(typeName)
        }

        // Same rule as resolveNodeType: the object's simple class name selects the schema type.
        private fun resolveAdminOrUserType(env: TypeResolutionEnvironment): GraphQLObjectType? {
            val typeName = env.getObject<Any>()::class.simpleName
            return env.schema.getObjectType(typeName)
        }

        private fun resolveAllAdvertType(env: TypeResolutionEnvironment): GraphQLObjectType? {
            val typeName = env.getObject<Any>()::class.simpleName
            return env.schema.getObjectType(typeName)
        }

        private fun resolveAllSellerType(env: TypeResolutionEnvironment): GraphQLObjectType? {
            val typeName = env.getObject<Any>()::class.simpleName
            return env.schema.getObjectType(typeName)
        }

        private fun resolveBrandOrTaxonType(env: TypeResolutionEnvironment): GraphQLObjectType? {
            val typeName = env.getObject<Any>()::class.simpleName
            return env.schema.getObjectType(typeName)
        }

        private fun resolveCategoryMenuEntryType(env: TypeResolutionEnvironment): GraphQLObjectType? {
            val typeName = env.getObject<Any>()::class.simpleName
            return env.schema.getObjectType(typeName)
        }

        // Same class-name lookup as the resolvers above; it returns null when no schema type has
        // that name.
        private fun resolveMapToUnionType(env: TypeResolutionEnvironment): GraphQLObjectType? {
            val typeName = env.getObject<Any>()::class.simpleName
            return env.schema.getObjectType(typeName)
        }

        private fun resolvePurchasableType(env: TypeResolutionEnvironment): GraphQLObjectType? {
            val typeName = env.getObject<Any>()::class.simpleName
            return env.schema.getObjectType(typeName)
        }

        private fun resolveSearchFieldType(env: TypeResolutionEnvironment): GraphQLObjectType? {
            val typeName = env.getObject<Any>()::class.simpleName
            return env.schema.getObjectType(typeName)
        }

        private fun resolveShipmentUnionType(env: TypeResolutionEnvironment): GraphQLObjectType? {
            val typeName = env.getObject<Any>()::class.simpleName
            return env.schema.getObjectType(typeName)
        }

        // Same class-name lookup; an object whose class has no matching schema type resolves to
        // null.
        private fun resolveSuggestionsUnionType(env: TypeResolutionEnvironment): GraphQLObjectType? {
            val typeName = env.getObject<Any>()::class.simpleName
            return env.schema.getObjectType(typeName)
        }

        // Placeholder fetcher for the dummy Query field
        private fun fetchDummyValue(env: DataFetchingEnvironment): Any? {
            // Returns the same constant for every call; env is not read.
            return "dummy"
        }
    }
}
