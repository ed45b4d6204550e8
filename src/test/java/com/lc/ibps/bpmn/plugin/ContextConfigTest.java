/*
 * Drives every participant context and the service context through a shared helper that parses a
 * config, writes it with getPluginXml, parses that XML in a fresh instance and compares the two
 * written strings. Assertions always read the define of the second parse, so a value passes only
 * if it survives writing and reparsing. Each test gives one XML and one JSON config, checking
 * source-specific fields and, where set, logicCal and extract.
 */
package com.lc.ibps.bpmn.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lc.ibps.bpmn.api.constant.ExtractType;
import com.lc.ibps.bpmn.api.constant.LogicType;
import com.lc.ibps.bpmn.plugin.core.context.AbstractBpmPluginContext;
import com.lc.ibps.bpmn.plugin.core.plugindef.AbstractUserCalcPluginDefine;
import com.lc.ibps.bpmn.plugin.execution.service.context.ServicePluginContext;
import com.lc.ibps.bpmn.plugin.execution.service.def.ServicePluginDefine;
import com.lc.ibps.bpmn.plugin.execution.service.def.ServicePluginExecutionDefine;
import com.lc.ibps.bpmn.plugin.usercalc.group.context.GroupPluginContext;
import com.lc.ibps.bpmn.plugin.usercalc.group.def.GroupPluginDefine;
import com.lc.ibps.bpmn.plugin.usercalc.level.context.LevelPluginContext;
import com.lc.ibps.bpmn.plugin.usercalc.level.def.LevelDefine;
import com.lc.ibps.bpmn.plugin.usercalc.org.context.OrgPluginContext;
import com.lc.ibps.bpmn.plugin.usercalc.org.def.OrgPluginDefine;
import com.lc.ibps.bpmn.plugin.usercalc.orggrade.context.OrgGradePluginContext;
import com.lc.ibps.bpmn.plugin.usercalc.orggrade.def.OrgGradePluginDefine;
import com.lc.ibps.bpmn.plugin.usercalc.orgmanager.context.OrgManagerPluginContext;
import com.lc.ibps.bpmn.plugin.usercalc.orgmanager.def.OrgManagerPluginDefine;
import com.lc.ibps.bpmn.plugin.usercalc.orgprop.context.OrgPropPluginContext;
import com.lc.ibps.bpmn.plugin.usercalc.orgprop.def.OrgPropPluginDefine;
import com.lc.ibps.bpmn.plugin.usercalc.pos.context.PosPluginContext;
import com.lc.ibps.bpmn.plugin.usercalc.pos.def.PosPluginDefine;
import com.lc.ibps.bpmn.plugin.usercalc.role.context.RolePluginContext;
import com.lc.ibps.bpmn.plugin.usercalc.role.def.RolePluginDefine;
import com.lc.ibps.bpmn.plugin.usercalc.usergrade.context.UserGradePluginContext;
import com.lc.ibps.bpmn.plugin.usercalc.usergrade.def.UserGradePluginDefine;

import org.junit.Test;

/**
 * Each context's config job: XML and JSON parse to the define, and getPluginXml() writes XML that
 * parses back to the same values.
 */
public class ContextConfigTest {

	/** Parses the config, then checks that the written XML parses back to the same XML. */
	@SuppressWarnings("unchecked")
	private static <T> T parse(AbstractBpmPluginContext context, String config) throws Exception {
		// parse takes either XML or JSON text, as the configs below show, and fills this context's
		// define.
		context.parse(config);
		// A fresh instance of the same class, made through its no-argument constructor, so the
		// reparse starts from no earlier state.
		AbstractBpmPluginContext again = context.getClass().getDeclaredConstructor().newInstance();
		again.parse(context.getPluginXml());
		// Equal text means the written XML reads back into a define that writes the same XML
		// again.
		assertEquals(context.getPluginXml(), again.getPluginXml());
		// Returns the reparsed define, unchecked-cast to whatever type the caller assigns it to; a
		// mismatch fails with ClassCastException at that assignment.
		return (T) again.getBpmPluginDefine();
	}

	@Test
	public void groupSpecAndVar() throws Exception {
		// The escaped &amp;&amp; reads as && inside the attribute, which maps to LogicType.AND,
		// and extract 1 maps to EXACT_EXACT_USER.
		GroupPluginDefine def = parse(new GroupPluginContext(),
				"<group source=\"spec\" logicCal=\"&amp;&amp;\" extract=\"1\"><groups groupKey=\"g1,g2\" groupName=\"Team\"/></group>");
		assertEquals("g1,g2", def.getGroupKey());
		assertEquals(LogicType.AND, def.getLogicCal());
		assertEquals(ExtractType.EXACT_EXACT_USER, def.getExtract());
		// Keys unquoted and strings single-quoted; executorVar has no value or valType, and
		// logicCal ! maps to EXCLUDE.
		def = parse(new GroupPluginContext(), "{source:'var',executorVar:{source:'flowVar',name:'team',executorType:'fixed'},logicCal:'!'}");
		assertEquals("team", def.getVar().getName());
		assertEquals(LogicType.EXCLUDE, def.getLogicCal());
	}

	@Test
	public void commonKeysMissingOrUnknownKeepDefaults() throws Exception {
		// An unknown logicCal such as xor leaves OR, and a missing extract leaves EXACT_NOEXACT,
		// the values expected as defaults.
		AbstractUserCalcPluginDefine def = parse(new PosPluginContext(), "<pos source=\"start\" logicCal=\"xor\"/>");
		assertEquals(LogicType.OR, def.getLogicCal());
		assertEquals(ExtractType.EXACT_NOEXACT, def.getExtract());
		// Extract 9 matches no key, so EXACT_NOEXACT stays.
		def = parse(new PosPluginContext(), "{source:'start',extract:'9'}");
		assertEquals(ExtractType.EXACT_NOEXACT, def.getExtract());
	}

	@Test
	public void levelSpecAndNode() throws Exception {
		// levelValue 1,2 comes from the levels child and stays unsplit.
		LevelDefine def = parse(new LevelPluginContext(), "<level source=\"spec\" partyType=\"org\" mainPost=\"Y\"><levels levelName=\"L1\" levelValue=\"1,2\"/></level>");
		assertEquals("1,2", def.getLevelValue());
		assertEquals("org", def.getPartyType());
		def = parse(new LevelPluginContext(), "{source:'node',partyType:'position',mainPost:'N',nodeId:'Task1',nodeName:'Audit'}");
		assertEquals("Task1", def.getNodeId());
		assertEquals("N", def.getMainPost());
	}

	@Test
	public void orgVarAndSpec() throws Exception {
		// The empty value attribute and the text true for containsSub must both come back
		// unchanged after the write and reparse.
		OrgPluginDefine def = parse(new OrgPluginContext(), "<org source=\"var\" containsSub=\"true\" extract=\"1\">"
				+ "<executorVar source=\"flowVar\" name=\"dept\" value=\"\" executorType=\"org\" valType=\"orgId\"/></org>");
		assertEquals("orgId", def.getExecutorVar().getValType());
		assertTrue(def.isContainsSub());
		assertEquals(ExtractType.EXACT_EXACT_USER, def.getExtract());
		def = parse(new OrgPluginContext(), "{source:'spec',orgKey:'sales',orgName:'Sales',containsSub:false}");
		assertEquals("sales", def.getOrgKey());
	}

	@Test
	public void orgGradeVarAndStrategy() throws Exception {
		// Here the variable child is named var, not executorVar as in the org config, and
		// findStrategy CLEARLY replaces the DIRECT initial value.
		OrgGradePluginDefine def = parse(new OrgGradePluginContext(), "<orgGrade orgType=\"org\" source=\"var\" grade=\"3\" supportRelation=\"true\" "
				+ "relationType=\"leader\" relationTypeName=\"Leader\" findStrategy=\"CLEARLY\" logicCal=\"&amp;&amp;\" extract=\"1\">"
				+ "<var source=\"flowVar\" name=\"variable\" executorType=\"user\" valType=\"userId\"/></orgGrade>");
		assertEquals("leader", def.getRelationType());
		assertEquals("CLEARLY", def.getFindStrategy());
		assertEquals("variable", def.getExecutorVar().getName());
		assertEquals(LogicType.AND, def.getLogicCal());
		// No findStrategy key is given, so the DIRECT initial value must remain after the round
		// trip.
		def = parse(new OrgGradePluginContext(), "{orgType:'org',source:'spec',orgAlias:'sales',orgName:'Sales',grade:'1',supportRelation:true,relationType:'leader'}");
		assertEquals("sales", def.getOrgAlias());
		assertEquals("DIRECT", def.getFindStrategy());
	}

	@Test
	public void orgManagerNodeAndSpec() throws Exception {
		OrgManagerPluginDefine def = parse(new OrgManagerPluginContext(), "<orgManager source=\"node\" extract=\"1\"><nodes nodeId=\"Task1\" nodeName=\"Audit\"/></orgManager>");
		assertEquals("Audit", def.getNodeName());
		// Several org keys stay one unsplit string.
		def = parse(new OrgManagerPluginContext(), "{source:'spec',orgKey:'hq,sales',orgName:'HQ'}");
		assertEquals("hq,sales", def.getOrgKey());
	}

	@Test
	public void orgPropJsonChildAndDescription() throws Exception {
		// Kept in a variable because getDescription is then asked of this same context, which
		// parse has already filled.
		OrgPropPluginContext context = new OrgPropPluginContext();
		// The filter is the text content of a json child rather than an attribute, so its quotes
		// need no XML escaping.
		OrgPropPluginDefine def = parse(context, "<orgProp description=\"North\" orgType=\"org\" orgTypeName=\"Org\"><json>{\"region\":\"north\"}</json></orgProp>");
		assertEquals("{\"region\":\"north\"}", def.getJson());
		assertEquals("North", context.getDescription());
		// In JSON the filter is a nested string with escaped quotes, and the unescaped && maps to
		// AND.
		def = parse(new OrgPropPluginContext(), "{json:'{\"kind\":\"tech\"}',orgType:'org',orgTypeName:'Org',description:'Tech',logicCal:'&&'}");
		assertEquals("{\"kind\":\"tech\"}", def.getJson());
		assertEquals(LogicType.AND, def.getLogicCal());
	}

	@Test
	public void posAndRole() throws Exception {
		PosPluginDefine pos = parse(new PosPluginContext(), "<pos source=\"spec\"><positions posKey=\"salesClerk\" posName=\"Clerk\"/></pos>");
		assertEquals("salesClerk", pos.getPosKey());
		pos = parse(new PosPluginContext(), "{source:'node',nodeId:'Task1',nodeName:'Audit'}");
		assertEquals("Task1", pos.getNodeId());
		// The role reads its node from a nodes child, and logicCal ! maps to EXCLUDE.
		RolePluginDefine role = parse(new RolePluginContext(), "<role source=\"node\" logicCal=\"!\"><nodes nodeId=\"Task1\" nodeName=\"Audit\"/></role>");
		assertEquals("Task1", role.getNodeId());
		assertEquals(LogicType.EXCLUDE, role.getLogicCal());
		role = parse(new RolePluginContext(), "{source:'spec',roleKey:'approver',roleName:'Approver'}");
		assertEquals("approver", role.getRoleKey());
	}

	@Test
	public void userGradeSettings() throws Exception {
		// The newlines and spaces between setting elements must be skipped so that exactly two
		// settings come back, in document order.
		UserGradePluginDefine def = parse(new UserGradePluginContext(), "<userGrade source=\"start\"><settings>\n  "
				+ "<setting id=\"1\" gradeRel=\"u\" grade=\"1\" principal=\"Y\"/>\n  <setting id=\"2\" gradeRel=\"d\" grade=\"1\" principal=\"N\"/>\n</settings></userGrade>");
		assertEquals(2, def.getSettings().size());
		// Index 1 is the second setting, whose gradeRel d must survive the round trip.
		assertEquals("d", def.getSettings().get(1).get(UserGradePluginDefine.SETTING_GRADEREL));
		// In JSON the settings are an array of string maps; grade 0 with gradeRel s is kept as
		// text.
		def = parse(new UserGradePluginContext(), "{source:'node',nodeId:'Task1',nodeName:'Audit',settings:[{id:'1',gradeRel:'s',grade:'0',principal:'N'}]}");
		assertEquals("s", def.getSettings().get(0).get(UserGradePluginDefine.SETTING_GRADEREL));
		assertEquals("Task1", def.getNodeId());
	}

	@Test
	public void serviceSettingsAndTypeBySuffix() throws Exception {
		// Two service settings: a POST with one required fixed input, and a call whose URL ends in
		// a WSDL query.
		ServicePluginDefine def = parse(new ServicePluginContext(), "{\"service\":{\"settings\":["
				+ "{\"url\":\"http://127.0.0.1:1/x\",\"method\":\"POST\",\"ignoreException\":\"N\",\"inputParams\":[{\"name\":\"a\",\"type\":\"fixed\",\"required\":\"Y\",\"value\":\"1\"}],\"output\":\"\"},"
				+ "{\"url\":\"http://127.0.0.1:1/ws?WSDL\",\"method\":\"getApprover\",\"ignoreException\":\"Y\",\"output\":\"[{\\\"name\\\":\\\"return\\\",\\\"value\\\":\\\"approver\\\"}]\"}]}}");
		ServicePluginExecutionDefine rest = def.getExecutionDefines().get(0);
		// The type is told from the URL, so the first setting, with no WSDL suffix, reads restful.
		assertEquals("restful", rest.getServiceType());
		assertEquals("1", rest.getInputParams().get(0).getValue());
		ServicePluginExecutionDefine ws = def.getExecutionDefines().get(1);
		assertEquals("webservice", ws.getServiceType());
		// output is JSON array text kept as a string; the backslashes in the Java literal leave
		// plain quotes in the stored value.
		assertEquals("[{\"name\":\"return\",\"value\":\"approver\"}]", ws.getOutput());
	}
}
