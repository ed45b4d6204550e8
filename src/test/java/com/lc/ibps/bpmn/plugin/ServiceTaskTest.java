/*
 * Drives the ServicePlugin bean against an HttpServer inside the test process. start loads Spring
 * and binds the server to a free port, and base records its address. run parses one service
 * setting, registers a task-finish command for instance i1, runs the plugin on an execution of
 * node Task2, and returns the variables the plugin wrote. Tests read flowOutput_Task2 or the
 * configured output variable, or inspect the exception. The server and Spring context are static,
 * shared by all tests, and stopped once in stop.
 */
package com.lc.ibps.bpmn.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.exception.WorkFlowException;
import com.lc.ibps.bpmn.plugin.execution.service.context.ServicePluginContext;
import com.lc.ibps.bpmn.plugin.execution.service.def.ServicePluginDefine;
import com.lc.ibps.bpmn.plugin.execution.service.plugin.ServicePlugin;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import stub.EngineStubs;

/**
 * The service-task jobs against a server on 127.0.0.1: REST calls answer "POST body" or "GET
 * path?query", /fail answers 500, /empty 204, and /ws is a SOAP service whose response holds one child per
 * request param (none for the operation "nothing", a Fault for "broken").
 */
public class ServiceTaskTest {

	private static ClassPathXmlApplicationContext spring;
	private static HttpServer server;
	private static String base;

	@BeforeClass
	public static void start() throws Exception {
		spring = new ClassPathXmlApplicationContext("stubs-context.xml");
		// Port 0 lets the system choose a free port, and backlog 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String body = read(exchange.getRequestBody());
			// GET echoes the request URI (path and query), and other methods echo the body. For
			// example, a POST with a=1 answers "POST a=1".
			String answer = exchange.getRequestMethod() + " " + ("GET".equals(exchange.getRequestMethod()) ? exchange.getRequestURI() : body);
			String path = exchange.getRequestURI().getPath();
			int status = path.equals("/fail") ? 500 : path.equals("/empty") ? 204 : 200;
			if (path.equals("/ws")) {
				// The backreference \1 makes the closing tag match the operation name. Group 2 is
				// the parameter XML, which is copied back unchanged.
				Matcher op = Pattern.compile("<soap:Body><(\\w+)>(.*)</\\1></soap:Body>").matcher(body);
				op.find();
				// "broken" answers a Fault, "nothing" an empty <nothingResponse>, and any other
				// operation echoes its parameters. getBoth with two parameters therefore answers
				// two children.
				String inner = op.group(1).equals("broken") ? "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>no</faultstring></soap:Fault>"
						: "<" + op.group(1) + "Response>" + (op.group(1).equals("nothing") ? "" : op.group(2)) + "</" + op.group(1) + "Response>";
				answer = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + inner + "</soap:Body></soap:Envelope>";
			}
			byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
			// A length of -1 tells HttpExchange there is no body, so the empty write below is all
			// a 204 gets.
			exchange.sendResponseHeaders(status, status == 204 ? -1 : bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(status == 204 ? new byte[0] : bytes);
			}
		});
		server.start();
		// Taken from the bound address, because the port was chosen at bind time.
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
		spring.close();
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// read answers -1 at end of stream, and 0 cannot occur with a non-empty buffer, so the
		// loop stops only at the end.
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toString("UTF-8");
	}

	/** Runs one service setting on node Task2 of instance i1, as the engine does; answers the variables. */
	private static Map<String, Object> run(String setting) {
		ServicePluginContext context = new ServicePluginContext();
		// Single quotes become double quotes so settings stay readable in Java. An escaped \' as
		// at 345 becomes \", which leaves the output JSON as a string inside the JSON.
		context.parse("{\"service\":{\"settings\":[" + setting.replace('\'', '"').replace("BASE", base) + "]}}");
		// Must come before execute: the command for i1 supplies the business-object data that
		// script params such as order.amount read.
		BpmnContextUtil.setActionCmd("i1", new EngineStubs.TaskFinish("i1"));
		Map<String, Object> vars = new HashMap<String, Object>();
		vars.put("instanceId_", "i1");
		vars.put("applicant", "u3");
		// The plugin's setVariable writes into this execution, and getVariables below answers a
		// copy of the result.
		EngineStubs.Execution execution = new EngineStubs.Execution("Task2", vars);
		spring.getBean(ServicePlugin.class).execute(() -> execution, (ServicePluginDefine) context.getBpmPluginDefine());
		return execution.getVariables();
	}

	private static String param(String name, String type, String required, String value) {
		// The value sits in escaped double quotes so it may hold spaces or be empty. A value
		// holding a double quote would break the JSON.
		return String.format("{'name':'%s','type':'%s','required':'%s','value':\"%s\"}", name, type, required, value);
	}

	/**
	 * Only BaseException is caught. A run that throws nothing raises AssertionError instead.
	 */
	private static BaseException failure(String setting) {
		try {
			run(setting);
		} catch (BaseException e) {
			return e;
		}
		throw new AssertionError("no failure");
	}

	@Test
	public void postSendsFixedVariableAndScriptParams() {
		Map<String, Object> vars = run("{'url':'BASE/approve','method':'POST','ignoreException':'N','inputParams':[" + param("a", "fixed", "Y", "1") + ","
				+ param("who", "var", "Y", "applicant") + "," + param("twice", "script", "N", "order.amount * 2") + "," + param("note", "fixed", "N", "") + ",{'name':'plain','type':'fixed','value':'x'}]}");
		// The parameters go out in list order. The script doubles order.amount, so 240 means the
		// amount evaluates to 120. An empty optional value is still sent as "note=", and a
		// parameter with no required field is sent too.
		assertEquals("POST a=1&who=u3&twice=240&note=&plain=x", vars.get("flowOutput_Task2"));
		// A 204 with no body leaves flowOutput_Task2 unset.
		assertFalse(run("{'url':'BASE/empty','method':'POST','ignoreException':'N'}").containsKey("flowOutput_Task2"));
	}

	@Test
	public void getStoresTheAnswer() {
		// The lowercase method "get" is accepted, and parameters are appended as a query in list
		// order.
		assertEquals("GET /list", run("{'url':'BASE/list','method':'get','ignoreException':'N'}").get("flowOutput_Task2"));
		assertEquals("GET /list?who=u3&a=1", run("{'url':'BASE/list','method':'GET','ignoreException':'N','inputParams':[" + param("who", "var", "Y", "applicant") + "," + param("a", "fixed", "N", "1") + "]}").get("flowOutput_Task2"));
	}

	@Test
	public void paramErrorsStopTheCall() {
		String setting = "{'url':'BASE/approve','method':'POST','ignoreException':'N','inputParams':[%s]}";
		// Parameter errors arrive as the cause of the thrown BaseException. Shown here: an empty
		// required fixed value, a script that evaluates to null, and an unknown type "const".
		assertEquals("服务参数【a】值为空！", failure(String.format(setting, param("a", "fixed", "Y", ""))).getCause().getMessage());
		assertEquals("服务参数【b】值为空！", failure(String.format(setting, param("b", "script", "Y", "null"))).getCause().getMessage());
		assertEquals("服务参数【c】类型为空！", failure(String.format(setting, param("c", "const", "Y", "1"))).getCause().getMessage());
	}

	@Test
	public void failingCallRethrowsOnlyWhenNotIgnored() {
		// A 500 answer raises a message naming the URL itself, while the unsupported PUT message
		// is only the cause. With ignoreException Y, at 340, the failure is swallowed and nothing
		// is stored.
		assertEquals("服务【" + base + "/fail】调用异常", failure("{'url':'BASE/fail','method':'POST','ignoreException':'N'}").getMessage());
		assertEquals("服务请求类型暂不支持，目前支持类型：POST、GET", failure("{'url':'BASE/x','method':'PUT','ignoreException':'N'}").getCause().getMessage());
		assertFalse(run("{'url':'BASE/fail','method':'POST','ignoreException':'Y'}").containsKey("flowOutput_Task2"));
	}

	@Test
	public void webServiceStoresTheAnswerInTheOutputVariable() {
		// The output mapping copies the service's return into the variable approver.
		String setting = "{'url':'BASE/ws?WSDL','method':'%s','ignoreException':'N','inputParams':[%s],'output':'[{\\'name\\':\\'return\\',\\'value\\':\\'approver\\'}]'}";
		assertEquals("u3", run(String.format(setting, "getApprover", param("who", "var", "Y", "applicant"))).get("approver"));
		// One response child gives a single value, and two give a list in order. "nothing" sets no
		// variable, and a Fault raises WorkFlowException.
		assertEquals(Arrays.asList("u3", "42"), run(String.format(setting, "getBoth", param("who", "var", "Y", "applicant") + "," + param("id", "fixed", "Y", "42"))).get("approver"));
		assertFalse(run(String.format(setting, "nothing", param("who", "var", "Y", "applicant"))).containsKey("approver"));
		try {
			run(String.format(setting, "broken", param("who", "var", "Y", "applicant")));
			fail("a fault must abort the flow");
		} catch (WorkFlowException e) {
			assertEquals("webService 调用异常！", e.getMessage());
		}
	}
}
