/*
 * End-to-end tests that run ProxyCodeGen.main or TargetCodeGen.main on a properties file built
 * from example/proxy.properties, then read the generated files back and check for substrings in
 * them. Each test first calls config(), which writes the modified config and sets the output
 * folder that file(), read(), proxy() and target() resolve against. The expected names (Orders,
 * v1, orders_OrderSvc, stock_StockSvc, CheckKey) come from the example config.
 */
package com.valsaro.apigee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs ProxyCodeGen and TargetCodeGen on copies of example/proxy.properties whose destination is a
 * temporary folder.
 */
public class CodeGenTest {

	/**
	 * JUnit gives each test a fresh temporary root and deletes it afterwards. Because
	 * newFolder("out") fails if the folder already exists, config() can be called only once per
	 * test, so the overwrite test reuses one config path for both runs.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set by config(). Until then it is null, and file() would resolve against the working
	 * directory instead of the test output.
	 */
	private File out;

	/** Copies the example config with the destination and the given key/value pairs replaced. */
	private String config(String... overrides) throws IOException {
		// The overrides are read as key, value pairs, and a null value removes the key. For
		// example, config("policy.filter", null) drops the filter entirely. An odd number of
		// arguments fails with ArrayIndexOutOfBoundsException at overrides[i + 1].
		Properties prop = new Properties();
		// Relative paths resolve against the working directory, so the tests must run from the
		// project root, where example/ and templates/ live.
		InputStream input = new FileInputStream("example/proxy.properties");
		prop.load(input);
		input.close();
		out = tmp.newFolder("out");
		prop.setProperty("code.destination.rootFolder", out.getPath());
		// Overrides are applied after the destination is set, so they also win over any value
		// taken from the example config.
		for (int i = 0; i < overrides.length; i += 2) {
			if (overrides[i + 1] == null) {
				prop.remove(overrides[i]);
			} else {
				prop.setProperty(overrides[i], overrides[i + 1]);
			}
		}
		File file = tmp.newFile("proxy.properties");
		OutputStream output = new FileOutputStream(file);
		prop.store(output, null);
		output.close();
		return file.getPath();
	}

	private File file(String path) {
		// Every generated file is checked under a CoreAPI folder below the destination root.
		return new File(out, "CoreAPI/" + path);
	}

	private String read(String path) throws IOException {
		return new String(Files.readAllBytes(file(path).toPath()), "UTF-8");
	}

	private String proxy(String path) throws IOException {
		return read("Proxies/Orders/v1/" + path);
	}

	private String target(String prefix) throws IOException {
		// For example, the prefix "stock_StockSvc" reads
		// Targets/stock_StockSvc/v1/target/stock_StockSvc.xml.
		return read("Targets/" + prefix + "/v1/target/" + prefix + ".xml");
	}

	@Test
	public void exampleGeneratesCommonPolicyProxyAndTargets() throws Exception {
		// With no overrides, the example config runs unchanged except for its destination.
		ProxyCodeGen.main(new String[] { config() });

		// The path has the same Common/<version>/policies/<policyName>.xml shape that CommonsGen
		// builds.
		assertTrue(read("Common/v1/policies/CheckKey.xml").contains("name=\"CheckKey\""));
		String endpoint = proxy("proxies/OrdersProxyEndpoint.xml");
		assertTrue(endpoint.contains("<Name>CheckKey</Name>"));
		for (String api : new String[] { "getOrder", "deleteOrder", "createOrder" }) {
			assertTrue(api, endpoint.contains("<Flow name=\"" + api + "\">"));
			assertTrue(api, file("Proxies/Orders/v1/resources/xsl/" + api + "_Transform.xslt").exists());
		}
		assertTrue(endpoint.contains("<VirtualHost>secure</VirtualHost>"));
		assertTrue(proxy("policies/getOrder_Cache.xml").contains("ResponseCache"));
		assertFalse(file("Proxies/Orders/v1/policies/deleteOrder_Cache.xml").exists());
		assertFalse(file("Proxies/Orders/v1/policies/createOrder_Cache.xml").exists());

		// Mapped APIs route to their target, the unmapped deleteOrder to the first one
		assertTrue(proxy("policies/getOrder_Route.xml").contains("<Value>orders_OrderSvc</Value>"));
		assertTrue(proxy("policies/createOrder_Route.xml").contains("<Value>stock_StockSvc</Value>"));
		assertTrue(proxy("policies/deleteOrder_Route.xml").contains("<Value>orders_OrderSvc</Value>"));

		String bundle = proxy("OrdersProxy.xml");
		for (String policy : new String[] { "CheckKey", "getOrder_Cache", "getOrder_Route", "deleteOrder_Route",
				"createOrder_Route" }) {
			assertTrue(policy, bundle.contains("<Policy>" + policy + "</Policy>"));
		}
		assertTrue(bundle.contains("<TargetEndpoint>stock_StockSvc</TargetEndpoint>"));
		// The route rules end by naming stock_StockSvc, the same target endpoint that the bundle
		// lists.
		assertTrue(proxy("flowfragments/Orders_routerules.flowfrag").contains("route.target = \"stock_StockSvc\""));

		// The first target keeps its mapped getOrder and takes the unmapped deleteOrder
		String orders = target("orders_OrderSvc");
		assertTrue(orders.contains("<Flow name=\"getOrder\">"));
		assertTrue(orders.contains("<Flow name=\"deleteOrder\">"));
		assertFalse(orders.contains("createOrder"));
		assertTrue(file("Targets/orders_OrderSvc/v1/policies/orders_OrderSvc_getOrder_SetSOAPAction.xml").exists());
		String stock = target("stock_StockSvc");
		assertTrue(stock.contains("<Flow name=\"createOrder\">"));
		// The stock target gets only its own mapped createOrder. Neither the getOrder flow nor the
		// unmapped deleteOrder flow leaks into it.
		assertFalse(stock.contains("getOrder") || stock.contains("deleteOrder"));
		assertTrue(stock.contains("<URL>https://stock.example.com/StockSvc</URL>"));
	}

	@Test
	public void withoutPolicyFilterNoCommonPolicyNorStep() throws Exception {
		ProxyCodeGen.main(new String[] { config("policy.filter", null) });

		// Without a policy.filter there is no policyTemplate, so CommonsGen writes nothing and the
		// Common folder is never created. The proxy endpoint then has no policy step at all.
		assertFalse(file("Common").exists());
		assertFalse(proxy("proxies/OrdersProxyEndpoint.xml").contains("<Step>"));
		assertFalse(proxy("OrdersProxy.xml").contains("CheckKey"));
		assertTrue(file("Targets/stock_StockSvc/v1/target/stock_StockSvc.xml").exists());
	}

	@Test
	public void swagger1xApisAreReadFromOperations() throws Exception {
		File swagger = tmp.newFile("swagger12.json");
		// This is a Swagger 1.2 document: operations sit under apis[].operations and are named by
		// nickname, and two operations share the /orders path.
		Files.write(swagger.toPath(), ("{\"swaggerVersion\": \"1.2\", \"basePath\": \"/legacy\", \"apis\": ["
				+ "{\"path\": \"/orders/{id}\", \"operations\": [{\"nickname\": \"getOrder\", \"method\": \"GET\"}]},"
				+ "{\"path\": \"/orders\", \"operations\": [{\"nickname\": \"createOrder\", \"method\": \"POST\"},"
				+ "{\"nickname\": \"listOrders\", \"method\": \"GET\"}]}]}").getBytes("UTF-8"));
		ProxyCodeGen.main(new String[] { config("swagger.File.Name", swagger.getPath()) });

		String endpoint = proxy("proxies/OrdersProxyEndpoint.xml");
		assertTrue(endpoint.contains("<BasePath>/legacy</BasePath>"));
		// Both the path and the verb appear in the flow condition, which is what separates POST
		// createOrder from GET listOrders on the same /orders path.
		assertTrue(endpoint.contains("MatchesPath \"/orders\") and (request.verb = \"POST\")"));
		assertTrue(file("Proxies/Orders/v1/policies/listOrders_Cache.xml").exists());
		assertFalse(file("Proxies/Orders/v1/policies/createOrder_Cache.xml").exists());
		assertTrue(target("orders_OrderSvc").contains("<Flow name=\"listOrders\">"));
	}

	@Test
	public void swagger20OperationWithoutSummaryHasNoDescription() throws Exception {
		File swagger = tmp.newFile("swagger20.json");
		// deleteOrder has an operationId but no summary.
		Files.write(swagger.toPath(), ("{\"swagger\": \"2.0\", \"paths\": {"
				+ "\"/orders\": {\"post\": {\"operationId\": \"createOrder\", \"summary\": \"Create an order\"}},"
				+ "\"/orders/{id}\": {\"delete\": {\"operationId\": \"deleteOrder\"}}}}").getBytes("UTF-8"));
		ProxyCodeGen.main(new String[] { config("swagger.File.Name", swagger.getPath()) });

		String endpoint = proxy("proxies/OrdersProxyEndpoint.xml");
		// The newline and twelve spaces are the template's exact indentation, so any whitespace
		// change in that template breaks this check.
		assertTrue(endpoint.contains("<Flow name=\"createOrder\">\n            <Description>Create an order<"));
		assertTrue(endpoint.contains("<Flow name=\"deleteOrder\">\n            <Description></Description>"));
	}

	@Test
	public void overwriteFilesFalseKeepsExistingProxyAndTargetFiles() throws Exception {
		String cfg = config("proxy.overwritefiles", "false", "target.overwritefiles", "false");
		ProxyCodeGen.main(new String[] { cfg });
		// Overwriting generated files between the two runs shows whether the second run rewrites
		// them.
		Files.write(file("Proxies/Orders/v1/policies/getOrder_Cache.xml").toPath(), "kept".getBytes("UTF-8"));
		Files.write(file("Targets/stock_StockSvc/v1/target/stock_StockSvc.xml").toPath(), "kept".getBytes("UTF-8"));
		ProxyCodeGen.main(new String[] { cfg });

		assertEquals("kept", proxy("policies/getOrder_Cache.xml"));
		assertEquals("kept", target("stock_StockSvc"));
	}

	@Test
	public void templateRootWithoutResourceFoldersSkipsTheCopies() throws Exception {
		Path source = new File("templates").toPath();
		File templates = new File(tmp.getRoot(), "templates");
		// Files.walk yields the root and each directory before its contents. The root relativizes
		// to an empty path and so creates the new templates folder, and Files.copy of a directory
		// makes an empty one. Any path whose text contains "resources" is skipped together with
		// its contents.
		for (Path src : (Iterable<Path>) Files.walk(source)::iterator) {
			if (!src.toString().contains("resources")) {
				Files.copy(src, templates.toPath().resolve(source.relativize(src)));
			}
		}
		ProxyCodeGen.main(new String[] { config("code.template.rootFolder", templates.getPath()) });

		assertTrue(proxy("proxies/OrdersProxyEndpoint.xml").contains("<Flow name=\"getOrder\">"));
		// The resource folders are still created in the output, but stay empty because there was
		// nothing to copy.
		assertEquals(0, file("Proxies/Orders/v1/resources/xsl").list().length);
		assertTrue(target("stock_StockSvc").contains("<Flow name=\"createOrder\">"));
		assertEquals(0, file("Targets/stock_StockSvc/v1/resources/jsc").list().length);
	}

	@Test
	public void singleTargetTakesEveryOperation() throws Exception {
		// Single-target mode is described through the target.* keys, with an empty proxy endpoint
		// name.
		ProxyCodeGen.main(new String[] { config("target.ismultitarget", "false", "target.name", "orders",
				"target.service.name", "OrderSvc", "target.description", "Order service", "target.service.URI",
				"https://orders.example.com/OrderSvc", "target.proxyendpoint.name", "") });

		// Only one folder is expected under Targets, so the stock target from the example is not
		// generated.
		assertEquals(1, file("Targets").list().length);
		String orders = target("orders_OrderSvc");
		for (String api : new String[] { "getOrder", "deleteOrder", "createOrder" }) {
			assertTrue(api, orders.contains("<Flow name=\"" + api + "\">"));
			assertTrue(api, proxy("policies/" + api + "_Route.xml").contains("<Value>orders_OrderSvc</Value>"));
		}
		assertFalse(proxy("OrdersProxy.xml").contains("stock_StockSvc"));
	}

	@Test
	public void targetCodeGenAloneGeneratesTheMappedOperations() throws Exception {
		// TargetCodeGen alone writes targets only. Unlike the full run, the unmapped deleteOrder
		// is not placed in the first target here.
		TargetCodeGen.main(new String[] { config() });

		assertFalse(file("Proxies").exists());
		String orders = target("orders_OrderSvc");
		assertTrue(orders.contains("<Flow name=\"getOrder\">"));
		assertFalse(orders.contains("deleteOrder"));
		assertTrue(target("stock_StockSvc").contains("<Flow name=\"createOrder\">"));
		assertTrue(file("Targets/stock_StockSvc/v1/resources/jsc/stock_StockSvc_createOrder_Log.js").exists());
	}
}
