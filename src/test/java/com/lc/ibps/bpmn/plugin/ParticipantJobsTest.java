/*
 * Runs the user-calculation plugin contexts end to end. Each test parses a JSON-like or XML config
 * string into a context, wraps one or more contexts into UserAssignRule objects, and hands them to
 * the UserQueryPlugin bean. The Spring context is loaded once in start, before any test, and
 * closed once in stop. The run helper builds the process variables from a space-separated
 * "name=value" string and flattens the returned identities into one comparable string such as
 * "g1:group,g2:group". Failures surface as BaseException, and assertThrows compares their messages
 * exactly.
 */
package com.lc.ibps.bpmn.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.node.UserAssignRule;
import com.lc.ibps.bpmn.plugin.core.context.AbstractUserCalcPluginContext;
import com.lc.ibps.bpmn.plugin.core.runtime.AbstractUserCalcPlugin;
import com.lc.ibps.bpmn.plugin.task.userassign.def.UserAssignPluginDefine;
import com.lc.ibps.bpmn.plugin.task.userassign.plugin.UserQueryPlugin;
import com.lc.ibps.bpmn.plugin.usercalc.group.context.GroupPluginContext;
import com.lc.ibps.bpmn.plugin.usercalc.level.context.LevelPluginContext;
import com.lc.ibps.bpmn.plugin.usercalc.org.context.OrgPluginContext;
import com.lc.ibps.bpmn.plugin.usercalc.orggrade.context.OrgGradePluginContext;
import com.lc.ibps.bpmn.plugin.usercalc.orgmanager.context.OrgManagerPluginContext;
import com.lc.ibps.bpmn.plugin.usercalc.orgprop.context.OrgPropPluginContext;
import com.lc.ibps.bpmn.plugin.usercalc.pos.context.PosPluginContext;
import com.lc.ibps.bpmn.plugin.usercalc.role.context.RolePluginContext;
import com.lc.ibps.bpmn.plugin.usercalc.usergrade.context.UserGradePluginContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The participant jobs through the Spring registration and the stand-in org server, as the
 * engine runs them: contexts parse their configs into a rule that UserQueryPlugin runs.
 */
public class ParticipantJobsTest {

	/**
	 * Shared by every test. Beans are only available between start and stop.
	 */
	private static ClassPathXmlApplicationContext spring;

	@BeforeClass
	public static void start() {
		spring = new ClassPathXmlApplicationContext("stubs-context.xml");
	}

	@AfterClass
	public static void stop() {
		spring.close();
	}

	/**
	 * Returns the same context after parsing, so a context can be built inline inside rule(...) or
	 * parsed once and reused in several rules, as at 157 and 162.
	 */
	private static AbstractUserCalcPluginContext context(AbstractUserCalcPluginContext context, String config) {
		context.parse(config);
		return context;
	}

	/**
	 * Adds the contexts to the rule in the order given. The logic flags (logicCal) in
	 * rulesCombineByLogicAndFirstNonEmptyRuleWins depend on that order.
	 */
	private static UserAssignRule rule(AbstractUserCalcPluginContext... contexts) {
		UserAssignRule rule = new UserAssignRule();
		rule.getCalcPluginContextList().addAll(Arrays.asList(contexts));
		return rule;
	}

	/** The ids that UserQueryPlugin answers for the rules, as "id:partyType,...". */
	private static String run(String vars, UserAssignRule... rules) {
		// Splits on single spaces and skips empty pieces, so "" gives an empty map. Each pair
		// keeps only the text before its first "=" and the text between the first and second "=".
		// For example, "prevUser=u1 curUser=u3" gives {prevUser=u1, curUser=u3}. A value therefore
		// cannot hold a space or "=", and a piece without "=" throws
		// ArrayIndexOutOfBoundsException.
		Map<String, Object> variables = new HashMap<String, Object>();
		for (String pair : vars.split(" ")) {
			if (!pair.isEmpty()) {
				variables.put(pair.split("=")[0], pair.split("=")[1]);
			}
		}
		UserAssignPluginDefine define = new UserAssignPluginDefine();
		define.setRuleList(Arrays.asList(rules));
		List<String> ids = new ArrayList<String>();
		// The variables are handed over as a lambda over the map built above. Identities keep the
		// plugin's order, and an empty result joins to "".
		for (BpmIdentity identity : spring.getBean(UserQueryPlugin.class).execute(() -> variables, define)) {
			ids.add(identity.getId() + ":" + identity.getPartyType());
		}
		return String.join(",", ids);
	}

	private static String run(String vars, AbstractUserCalcPluginContext context, String config) {
		return run(vars, rule(context(context, config)));
	}

	/**
	 * fail throws AssertionError, which is not a BaseException, so a job that does not throw
	 * escapes this catch and fails the test. Any other exception type also propagates.
	 */
	private static void assertThrows(String cause, Runnable job) {
		try {
			job.run();
			fail("expected " + cause);
		} catch (BaseException e) {
			assertEquals(cause, e.getMessage());
		}
	}

	@Test
	public void groupsOfEverySource() {
		// Covers five sources: the starter, the previous and current users, a flow variable, group
		// keys given in the config, and the executors of a node of instance i1 (instanceId_).
		assertEquals("g1:group", run("startUser=u3", new GroupPluginContext(), "{source:'start'}"));
		assertEquals("g2:group", run("prevUser=u1 curUser=u3", new GroupPluginContext(), "<group source=\"prev\"/>"));
		assertEquals("g2:group", run("grp=g2", new GroupPluginContext(), "{source:'var',executorVar:{source:'flowVar',name:'grp',executorType:'fixed'}}"));
		// Two comma-separated group keys give two groups, in key order.
		assertEquals("g1:group,g2:group", run("", new GroupPluginContext(), "<group source=\"spec\"><groups groupKey=\"projectTeam,committee\" groupName=\"\"/></group>"));
		assertEquals("g1:group", run("instanceId_=i1", new GroupPluginContext(), "{source:'node',nodeId:'Task1',nodeName:'Audit'}"));
	}

	@Test
	public void levelOfStarterAndSpec() {
		// For the same starter u2, mainPost "N" expects p2 and p3, while "Y" expects only p1.
		assertEquals("o3:org", run("startUser=u3", new LevelPluginContext(), "<level source=\"start\" partyType=\"org\" mainPost=\"\"/>"));
		assertEquals("p2:position,p3:position", run("startUser=u2", new LevelPluginContext(), "<level source=\"start\" partyType=\"position\" mainPost=\"N\"/>"));
		assertEquals("p1:position", run("startUser=u2", new LevelPluginContext(), "<level source=\"start\" partyType=\"position\" mainPost=\"Y\"/>"));
		// The spec source picks parties by level (levelValue 2) and party type, giving two orgs.
		assertEquals("o2:org,o4:org", run("", new LevelPluginContext(), "{source:'spec',partyType:'org',mainPost:'',levelName:'L2',levelValue:'2'}"));
	}

	@Test
	public void orgsWithSubOrgs() {
		assertEquals("o2:org,o3:org", run("", new OrgPluginContext(), "<org source=\"spec\" containsSub=\"true\"><orgs orgKey=\"sales,northSales\" orgName=\"\"/></org>"));
		assertEquals("o3:org", run("startUser=u3", new OrgPluginContext(), "{source:'start',containsSub:false}"));
		assertEquals("o4:org", run("who=u5", new OrgPluginContext(), "{source:'var',containsSub:true,executorVar:{source:'consVar',name:'who',executorType:'fixed'}}"));
	}

	@Test
	public void orgGradeUsersByRelation() {
		String config = "{orgType:'org',source:'start',grade:'%s',supportRelation:true,relationType:'leader',findStrategy:'%s'}";
		// Grade 2 with DIRECT expects the leader u2, and grade 3 with DIRECT expects no one. Grade
		// 3 with CLEARLY again expects u2, so under that strategy an empty grade does not end the
		// search.
		assertEquals("u2:user", run("startUser=u3", new OrgGradePluginContext(), String.format(config, "2", "DIRECT")));
		assertEquals("", run("startUser=u3", new OrgGradePluginContext(), String.format(config, "3", "DIRECT")));
		assertEquals("u2:user", run("startUser=u3", new OrgGradePluginContext(), String.format(config, "3", "CLEARLY")));
		// Without supportRelation the answer is the org at the grade itself, not its users.
		assertEquals("o2:org", run("", new OrgGradePluginContext(), "{orgType:'org',source:'spec',orgAlias:'sales',grade:'1',supportRelation:false}"));
	}

	@Test
	public void orgManagersAsUsersOrAsOrgs() {
		// extract "1" turns the managers of both orgs into user identities. Without extract, the
		// start source at 130 answers an identity of party type orgManager.
		assertEquals("u1:user,u5:user", run("", new OrgManagerPluginContext(), "<orgManager source=\"spec\" extract=\"1\"><orgs orgKey=\"hq,tech\" orgName=\"\"/></orgManager>"));
		assertEquals("o2:orgManager", run("startUser=u2", new OrgManagerPluginContext(), "{source:'start'}"));
	}

	@Test
	public void orgPropertyMembersWithoutDeleted() {
		// The json element holds the attribute pairs that the orgs must match; their members are
		// returned.
		assertEquals("u2:user,u3:user", run("", new OrgPropPluginContext(), "<orgProp orgType=\"org\"><json>{\"region\":\"north\"}</json></orgProp>"));
	}

	@Test
	public void positionsAndRoles() {
		assertEquals("p1:position,p2:position", run("startUser=u2", new PosPluginContext(), "{source:'start'}"));
		// The node source reads the executors of node Task1 in instance i1.
		assertEquals("p2:position", run("instanceId_=i1", new PosPluginContext(), "<pos source=\"node\"><nodes nodeId=\"Task1\" nodeName=\"\"/></pos>"));
		assertEquals("r1:role", run("", new RolePluginContext(), "{source:'spec',roleKey:'approver',roleName:'Approver'}"));
		assertEquals("r2:role", run("prevUser=u3", new RolePluginContext(), "<role source=\"prev\"/>"));
	}

	@Test
	public void superiorsAndSubordinates() {
		// Template for one setting: gradeRel (u, d or s in these tests), grade and principal.
		String settings = "{source:'start',settings:[{id:'1',gradeRel:'%s',grade:'%s',principal:'%s'}]}";
		// Walking up one grade from u3 with principal Y expects u2. Walking down one grade from u1
		// with principal N expects u2 and u5. Grade 0 with s from u4 expects u3.
		assertEquals("u2:user", run("startUser=u3", new UserGradePluginContext(), String.format(settings, "u", "1", "Y")));
		assertEquals("u2:user,u5:user", run("startUser=u1", new UserGradePluginContext(), String.format(settings, "d", "1", "N")));
		assertEquals("u3:user", run("startUser=u4", new UserGradePluginContext(), String.format(settings, "s", "0", "N")));
		// With a downward setting followed by an upward one, the expected result equals the single
		// upward case at 149 alone.
		assertEquals("u2:user", run("startUser=u3", new UserGradePluginContext(), "{source:'start',settings:[{id:'1',gradeRel:'d',grade:'1',principal:'N'},{id:'2',gradeRel:'u',grade:'1',principal:'Y'}]}"));
	}

	@Test
	public void rulesCombineByLogicAndFirstNonEmptyRuleWins() {
		// Parsed once and used in two rules below.
		AbstractUserCalcPluginContext members = context(new OrgPropPluginContext(), "<orgProp><json>{\"kind\":\"sales\"}</json></orgProp>");
		AbstractUserCalcPluginContext managers = context(new OrgManagerPluginContext(), "{source:'spec',orgKey:'sales',orgName:'',extract:'1',logicCal:'!'}");
		// With logicCal "!", the sales managers are taken out of the sales members, leaving u3 of
		// the two members u2 and u3 seen at 172.
		assertEquals("u3:user", run("", rule(members, managers)));
		AbstractUserCalcPluginContext tech = context(new OrgManagerPluginContext(), "{source:'spec',orgKey:'tech',orgName:'',extract:'1',logicCal:'&&'}");
		AbstractUserCalcPluginContext groups = context(new GroupPluginContext(), "{source:'start'}");
		// Members combined with "&&" and the tech managers give nothing, so the second rule
		// supplies the answer: the group of starter u5.
		assertEquals("g1:group", run("startUser=u5", rule(members, tech), rule(groups)));
		// An empty groupKey matches no group, and no rule is left, so the answer is "".
		assertEquals("", run("startUser=u5", rule(context(new GroupPluginContext(), "{source:'spec',groupKey:'',groupName:''}"))));
	}

	@Test
	public void runTakesTheRulesDirectlyAndDropsDeletedEmployees() {
		UserQueryPlugin plugin = spring.getBean(UserQueryPlugin.class);
		// Calls run with the rule list directly, skipping UserAssignPluginDefine. HashMap::new
		// supplies an empty variable map.
		List<BpmIdentity> found = plugin.run(HashMap::new, Arrays.asList(rule(context(new OrgPropPluginContext(), "<orgProp><json>{\"kind\":\"sales\"}</json></orgProp>"))));
		List<String> ids = new ArrayList<String>();
		found.forEach(identity -> ids.add(identity.getId()));
		assertEquals(Arrays.asList("u2", "u3"), ids);
		// An empty rule list answers an empty list rather than null.
		assertEquals(0, plugin.run(HashMap::new, new ArrayList<UserAssignRule>()).size());
	}

	@Test
	public void previewSkipsPreviousExecutor() {
		// isPreViewModel is a static flag that is cleared in finally. Without the remove, later
		// tests run on the same thread would still be in preview mode.
		AbstractUserCalcPlugin.isPreViewModel.set(true);
		try {
			// In preview, the prev source answers no one even though prevUser is set.
			assertEquals("", run("prevUser=u2", new PosPluginContext(), "{source:'prev'}"));
		} finally {
			AbstractUserCalcPlugin.isPreViewModel.remove();
		}
	}

	@Test
	public void failedLookupsThrowTheirCause() {
		assertThrows("用户[nobody] 不存在", () -> run("startUser=nobody", new LevelPluginContext(), "{source:'start',partyType:'org',mainPost:''}"));
		assertThrows("用户组[g9] 不存在", () -> run("grp=g9", new GroupPluginContext(), "{source:'var',executorVar:{source:'flowVar',name:'grp',executorType:'fixed'}}"));
		// Party type role is refused by the level context with the message "no supports party
		// type.".
		assertThrows("no supports party type.", () -> run("startUser=u1", new LevelPluginContext(), "{source:'start',partyType:'role',mainPost:''}"));
	}

	@Test
	public void businessObjectVariables() {
		// boVar name: a dotted name (order.org) reads a field of the instance's business object,
		// which is found through instanceId_.
		String config = "{source:'var',containsSub:false,executorVar:{source:'boVar',name:'%s',executorType:'fixed'}}";
		assertEquals("o4:org", run("instanceId_=i1", new OrgPluginContext(), String.format(config, "order.org")));
		// A name without a dot fails with a message quoting null. Without instanceId_, at 198, the
		// field data is empty and another message is raised.
		assertThrows("BO[null]数据 格式不合法", () -> run("instanceId_=i1", new OrgPluginContext(), String.format(config, "org")));
		assertThrows("审批人来源表单变量，其中关联的业务字段（属性）数据为空！", () -> run("", new OrgPluginContext(), String.format(config, "order.org")));
		// A flow variable holding a JSON array of {"id":...} objects yields each org. The JSON
		// must contain no spaces because of how run splits pairs.
		assertEquals("o2:org,o3:org", run("orgs=[{\"id\":\"o2\"},{\"id\":\"o3\"}]", new OrgPluginContext(),
				"{source:'var',containsSub:false,executorVar:{source:'flowVar',name:'orgs',executorType:'fixed'}}"));
	}
}
