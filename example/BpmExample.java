/*
 * Stands in for the engine. Arguments become process variables and plugin contexts, and the
 * contexts run against beans from the stubs-context.xml Spring context. Execution contexts run
 * through the ServicePlugin bean as they are met, in argument order. User-calc contexts are
 * printed and collected into a single rule. That rule runs through UserQueryPlugin only after
 * every argument has been handled.
 */
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.node.UserAssignRule;
import com.lc.ibps.bpmn.api.plugin.define.IBpmExecutionPluginDefine;
import com.lc.ibps.bpmn.plugin.core.context.AbstractBpmExecutionPluginContext;
import com.lc.ibps.bpmn.plugin.core.context.AbstractBpmPluginContext;
import com.lc.ibps.bpmn.plugin.core.context.AbstractUserCalcPluginContext;
import com.lc.ibps.bpmn.plugin.execution.service.plugin.ServicePlugin;
import com.lc.ibps.bpmn.plugin.task.userassign.def.UserAssignPluginDefine;
import com.lc.ibps.bpmn.plugin.task.userassign.plugin.UserQueryPlugin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.support.ClassPathXmlApplicationContext;

import stub.EngineStubs;

/**
 * The example host: plays the engine's part for the plugins.
 *
 * <pre>
 * mvn -q test-compile exec:java -Dexec.args="CONTEXT CONFIG [CONTEXT CONFIG ...] [name=value ...]"
 * </pre>
 *
 * CONTEXT is a context's full class name, CONFIG a file with its XML or JSON; name=value pairs are
 * the process variables. User-calc configs go into one assignment rule that the UserQueryPlugin
 * bean runs; a service config runs the ServicePlugin bean on the node of the nodeId variable.
 */
public class BpmExample {

	public static void main(String[] args) throws Exception {
		// LinkedHashMap keeps variables in first-seen order; a name given twice keeps its last
		// value.
		Map<String, Object> vars = new LinkedHashMap<String, Object>();
		List<AbstractBpmPluginContext> contexts = new ArrayList<AbstractBpmPluginContext>();
		for (int i = 0; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			// An argument counts as a variable only when '=' comes after its first character. It
			// is split at the first '=', so a=b=c puts a -> b=c. An argument that starts with '='
			// falls through and is treated as a class name.
			if (eq > 0) {
				vars.put(args[i].substring(0, eq), args[i].substring(eq + 1));
				continue;
			}
			// The class needs an accessible no-argument constructor and must extend
			// AbstractBpmPluginContext, or the cast throws.
			AbstractBpmPluginContext context = (AbstractBpmPluginContext) Class.forName(args[i]).getDeclaredConstructor().newInstance();
			// Consumes the next argument as the config path, so every class name must be followed
			// by a file. A class name given last runs past the end of args and throws.
			context.parse(new String(Files.readAllBytes(Paths.get(args[++i])), StandardCharsets.UTF_8));
			contexts.add(context);
		}
		try (ClassPathXmlApplicationContext spring = new ClassPathXmlApplicationContext("stubs-context.xml")) {
			UserAssignRule rule = new UserAssignRule();
			for (AbstractBpmPluginContext context : contexts) {
				if (context instanceof AbstractUserCalcPluginContext) {
					System.out.println(context.getTitle() + ": " + ((AbstractUserCalcPluginContext) context).getDescription());
					System.out.println(context.getPluginXml());
					// Contexts join the rule in argument order, which matters to
					// UserAssignRuleQueryHelper: it combines a rule's contexts left to right by
					// logicCal. An EXCLUDE context placed first removes from an empty list and has
					// no effect.
					rule.getCalcPluginContextList().add(context);
				} else if (context instanceof AbstractBpmExecutionPluginContext) {
					// Every service context gets the same vars map. Variables are all collected
					// before this loop, so they may appear anywhere on the command line.
					runService(spring.getBean(ServicePlugin.class), (AbstractBpmExecutionPluginContext) context, vars);
				}
			}
			// With no user-calc context the query is skipped and no identity count is printed.
			if (!rule.getCalcPluginContextList().isEmpty()) {
				UserAssignPluginDefine define = new UserAssignPluginDefine();
				define.setRuleList(Collections.singletonList(rule));
				// The lambda is the session, answering vars as the process variables the user-calc
				// plugins read.
				List<BpmIdentity> identities = spring.getBean(UserQueryPlugin.class).execute(() -> vars, define);
				System.out.println(identities.size() + " identities:");
				identities.forEach(System.out::println);
			}
		}
	}

	private static void runService(ServicePlugin plugin, AbstractBpmExecutionPluginContext context, Map<String, Object> vars) {
		// Both values come from the command-line variables and are null when not given.
		String instanceId = (String) vars.get("instanceId_");
		// instanceId_ must be supplied, because BpmnContextUtil stores into a ConcurrentHashMap,
		// which rejects a null key.
		BpmnContextUtil.setActionCmd(instanceId, new EngineStubs.TaskFinish(instanceId));
		EngineStubs.Execution execution = new EngineStubs.Execution((String) vars.get("nodeId"), vars);
		plugin.execute(() -> execution, (IBpmExecutionPluginDefine) context.getBpmPluginDefine());
		System.out.println(context.getTitle() + " variables: " + execution.getVariables());
	}
}
