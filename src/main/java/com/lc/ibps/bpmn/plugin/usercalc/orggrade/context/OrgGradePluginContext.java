/*
 * Turns an organisation-grade user-calculation setting into an OrgGradePluginDefine and back
 * again. parseElement reads it from a stored orgGrade XML element and parseJson reads it from
 * JSON. Each reads the nested orgs or var data only when source is "spec" or "var". getPluginXml
 * writes the definition back as XML, and getDescription turns it into a short label. Both output
 * methods read the definition held by getBpmPluginDefine, so one must be set before they are
 * called. getPluginClass pairs the definition with OrgGradePlugin, which evaluates it at runtime.
 */
package com.lc.ibps.bpmn.plugin.usercalc.orggrade.context;

import com.jamesmurty.utils.XMLBuilder;
import com.lc.ibps.base.core.util.XmlUtil;
import com.lc.ibps.base.core.util.json.JsonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.plugin.context.IPluginParser;
import com.lc.ibps.bpmn.api.plugin.define.IBpmPluginDefine;
import com.lc.ibps.bpmn.api.plugin.runtime.IRuntimePlugin;
import com.lc.ibps.bpmn.plugin.core.context.AbstractUserCalcPluginContext;
import com.lc.ibps.bpmn.plugin.usercalc.ExecutorVar;
import com.lc.ibps.bpmn.plugin.usercalc.orggrade.def.OrgGradePluginDefine;
import com.lc.ibps.bpmn.plugin.usercalc.orggrade.runtime.OrgGradePlugin;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import net.sf.json.JSONObject;

import org.w3c.dom.Element;

/**
 * 组织等级人员计算插件的配置上下文。
 */
public class OrgGradePluginContext extends AbstractUserCalcPluginContext implements IPluginParser {

	@Override
	public String getDescription() {
		// The held definition must be an OrgGradePluginDefine, or this cast throws
		// ClassCastException.
		OrgGradePluginDefine def = (OrgGradePluginDefine) this.getBpmPluginDefine();

		String source = def.getSource();
		StringBuffer sb = new StringBuffer();
		// Picks the label prefix from source, and an unknown source adds none, so the text then
		// begins with the comma. For example, source "spec", orgName "test1,test2", relation
		// enabled with name "扩展字段关系" and grade 3 gives "指定用户组[test1,test2],指定关系:扩展字段关系,级别:3".
		if ("start".equals(source)) {
			sb.append("发起人");
		} else if ("prev".equals(source)) {
			sb.append("上一步执行人");
		} else if ("var".equals(source)) {
			// For source "var" the executor variable is dereferenced three times, so it must be
			// set.
			sb.append(def.getExecutorVar().getSource() + "[" + def.getExecutorVar().getExecutorType() + ":" + def.getExecutorVar().getName() + "]");
		} else if ("spec".equals(source)) {
			sb.append("指定用户组");
			sb.append("[");
			sb.append(def.getOrgName());
			sb.append("]");
		}

		if (def.isSupportRelation()) {
			sb.append(",指定关系:");
			sb.append(def.getRelationTypeName());
		}

		// Grade is always appended, whatever source was chosen.
		sb.append(",级别:" + def.getGrade());

		return sb.toString();
	}

	@Override
	public String getTitle() {
		return "组织等级";
	}

	@Override
	public Class<? extends IRuntimePlugin<?, ?, ?>> getPluginClass() {
		return OrgGradePlugin.class;
	}

	@Override
	public String getPluginXml() {
		OrgGradePluginDefine def = (OrgGradePluginDefine) this.getBpmPluginDefine();

		// The flag is written as the literal text "true" or "false" because parseElement treats
		// only an exact "true" as enabled.
		String supportRelation = def.isSupportRelation() ? "true" : "false";
		String source = def.getSource();
		try {
			// getLogicCal() and getExtract() are dereferenced for their keys, so both must be set
			// before serialising.
			XMLBuilder xmlBuilder = XMLBuilder.create("orgGrade")//
					.a("xmlns", "http://plugins.example/bpm/plugins/userCalc/orgGrade")//
					.a("orgType", def.getOrgType())//
					.a("source", source)//
					.a("grade", def.getGrade())//
					.a("supportRelation", supportRelation)//
					.a("relationType", def.getRelationType())//
					.a("relationTypeName", def.getRelationTypeName())//
					.a("findStrategy", def.getFindStrategy())//
					.a("logicCal", def.getLogicCal().getKey())//
					.a("extract", def.getExtract().getKey());
			// At most one child element is written, and which one depends on source, the same rule
			// both parsers use when reading.
			if ("spec".equals(source)) {
				xmlBuilder.e("orgs")//
						.a("orgAlias", def.getOrgAlias())//
						.a("orgName", def.getOrgName());
			} else if ("var".equals(source)) {
				xmlBuilder.e("var")//
						.a("source", def.getExecutorVar().getSource())//
						.a("name", def.getExecutorVar().getName())//
						.a("value", def.getExecutorVar().getValue())//
						.a("executorType", def.getExecutorVar().getExecutorType())//
						.a("valType", def.getExecutorVar().getValType())//
						.up();
			}
			return xmlBuilder.asString();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (FactoryConfigurationError e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		}
		// Builder and transformer failures are only printed, so callers receive an empty string
		// instead of an exception.
		return "";
	}

	/**
	 * xml转换对象。
	 * 
	 * <pre>
	 * 	 <orgGrade xmlns="http://plugins.example/bpm/plugins/userCalc/orgGrade" 
	 *     orgType="orgLeader" 
	 *     source="var" 
	 *     grade="3" 
	 *     supportRelation="true" 
	 *     relationType="extFieldRel" 
	 *     relationTypeName="扩展字段关系" 
	 *     findStrategy="CLEARLY"
	 *     logicCal="&&"
	 *     extract="1"
	 *   >
	 *     <orgs orgAlias="test1,test2" orgName="test1,test2"></orgs>
	 *     <var source="org" name="variable" executorType="user" valType="text" ></var>
	 *   </orgGrade>
	 * </pre>
	 * 
	 * @param element
	 */
	@Override
	protected IBpmPluginDefine parseElement(Element element) {
		OrgGradePluginDefine def = new OrgGradePluginDefine();
		// DOM getAttribute returns an empty string for a missing attribute, so absent values
		// arrive as "" rather than null.
		String orgType = element.getAttribute("orgType");
		String source = element.getAttribute("source");
		String grade = element.getAttribute("grade");
		String supportRelationType = element.getAttribute("supportRelation");
		String relationType = element.getAttribute("relationType");
		String findStrategy = element.getAttribute("findStrategy");
		String relationTypeName = element.getAttribute("relationTypeName");

		def.setOrgType(orgType);
		def.setSource(source);
		def.setGrade(grade);
		// Unlike parseJson, the relation name is kept even when relations are disabled.
		def.setRelationTypeName(relationTypeName);

		// Any value other than exactly "true", such as "TRUE" or an empty string, disables
		// relation lookup.
		boolean blnSupportRelation = "true".equals(supportRelationType);
		def.setSupportRelation(blnSupportRelation);
		if (blnSupportRelation) {
			def.setRelationType(relationType);
		}

		// An empty strategy is not set, so the define keeps whatever it starts with.
		if (StringUtil.isNotEmpty(findStrategy)) {
			def.setFindStrategy(findStrategy);
		}

		if ("spec".equals(source)) {
			// Its attributes are read with no null check, so a spec-source element must contain an
			// orgs child.
			Element orgsEl = XmlUtil.getChildNodeByName(element, "orgs");
			String orgAlias = orgsEl.getAttribute("orgAlias");
			String orgName = orgsEl.getAttribute("orgName");
			def.setOrgAlias(orgAlias);
			def.setOrgName(orgName);
		}

		if ("var".equals(source)) {
			Element varEl = XmlUtil.getChildNodeByName(element, "var");
			String varSource = varEl.getAttribute("source");
			String valType = varEl.getAttribute("valType");
			String executorType = varEl.getAttribute("executorType");
			String name = varEl.getAttribute("name");
			String value = varEl.getAttribute("value");
			// Constructor order is source, name, executorType, valType, value, which differs from
			// the order the attributes are read in.
			ExecutorVar executorVar = new ExecutorVar(varSource, name, executorType, valType, value);
			def.setExecutorVar(executorVar);
		}

		return def;
	}

	/**
	 * json数据转换对象。
	 * 
	 * <pre>
	 * {
	 * 	orgType:"orgLeader",
	 *  source:'start',
	 *  orgAlias:"",
	 *  orgName:"",
	 *  grade:"1",
	 *  supportRelation:true,
	 *  relationType:'boss',
	 *  relationTypeName:'系统管理员',
	 *  findStrategy:'DIRECT',
	 *  var:{
	 *  	"source":"org",
	 *  	"name":"manager",
	 *  	"executorType":"user",
	 *  	"valType":"text"
	 *  }
	 *  logicCal:"&&",
	 *  extract:"1"
	 * }
	 * </pre>
	 * 
	 * @param pluginJson
	 */
	@Override
	protected IBpmPluginDefine parseJson(JSONObject pluginJson) {
		OrgGradePluginDefine def = new OrgGradePluginDefine();
		String orgType = JsonUtil.getString(pluginJson, "orgType");
		String source = JsonUtil.getString(pluginJson, "source");
		String grade = JsonUtil.getString(pluginJson, "grade");
		// Parses the flag with JsonUtil.getBoolean, while the XML path compares the text with
		// "true".
		boolean supportRelation = JsonUtil.getBoolean(pluginJson, "supportRelation");
		String relationType = JsonUtil.getString(pluginJson, "relationType");
		String relationTypeName = JsonUtil.getString(pluginJson, "relationTypeName");
		String findStrategy = JsonUtil.getString(pluginJson, "findStrategy");

		def.setOrgType(orgType);
		def.setSource(source);
		def.setGrade(grade);
		def.setSupportRelation(supportRelation);
		// Relation type, relation name and find strategy are taken only when relations are
		// enabled, so with the flag off they stay unset here.
		if (supportRelation) {
			def.setRelationType(relationType);
			def.setRelationTypeName(relationTypeName);
			if (StringUtil.isNotEmpty(findStrategy)) {
				def.setFindStrategy(findStrategy);
			}
		}
		if ("spec".equals(source)) {
			String orgAlias = JsonUtil.getString(pluginJson, "orgAlias");
			String orgName = JsonUtil.getString(pluginJson, "orgName");
			def.setOrgAlias(orgAlias);
			def.setOrgName(orgName);
		}
		if ("var".equals(source)) {
			JSONObject var = pluginJson.getJSONObject("var");
			// json-lib copies the var object's keys onto ExecutorVar's bean properties by name.
			ExecutorVar executorVar = (ExecutorVar) JSONObject.toBean(var, ExecutorVar.class);
			def.setExecutorVar(executorVar);
		}

		return def;
	}

}
