/*
 * Translates an organization user-calculation setting between three forms: an XML element, a JSON
 * object and a readable description. parseElement and parseJson each build an OrgPluginDefine
 * whose source value (start, prev, var, spec or node) decides which extra fields are filled.
 * getPluginXml writes the define back as XML, and getDescription renders it as text. Both output
 * methods read the define held by the base context, so one must be parsed or set before they are
 * called. A source outside the five known values adds no source-specific detail.
 */
package com.lc.ibps.bpmn.plugin.usercalc.org.context;

import com.jamesmurty.utils.XMLBuilder;
import com.lc.ibps.base.core.util.XmlUtil;
import com.lc.ibps.bpmn.api.plugin.context.IPluginParser;
import com.lc.ibps.bpmn.api.plugin.define.IBpmPluginDefine;
import com.lc.ibps.bpmn.api.plugin.runtime.IRuntimePlugin;
import com.lc.ibps.bpmn.plugin.core.context.AbstractUserCalcPluginContext;
import com.lc.ibps.bpmn.plugin.usercalc.ExecutorVar;
import com.lc.ibps.bpmn.plugin.usercalc.org.def.OrgPluginDefine;
import com.lc.ibps.bpmn.plugin.usercalc.org.runtime.OrgPlugin;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import net.sf.json.JSONObject;

import org.w3c.dom.Element;

/**
 * 组织的插件解析容器。
 *
 */
public class OrgPluginContext extends AbstractUserCalcPluginContext implements IPluginParser {
	
	/**
	 * Builds a label from the source kind plus its detail, such as the variable name, org name or
	 * node name in brackets. The sub-organization suffix is appended after any source, so spec
	 * with containsSub true yields the spec label, then [name], then the suffix. An unknown source
	 * gives only the suffix, or an empty string.
	 */
	@Override
	public String getDescription() {
		OrgPluginDefine def = (OrgPluginDefine) getBpmPluginDefine();
		String source = def.getSource();
		StringBuffer sb = new StringBuffer();
		if ("start".equals(source)) {
			sb.append("发起人");
		} else if ("prev".equals(source)) {
			sb.append("上一步执行人");
		} else if("var".equals(source)){
			sb.append("组织变量["+def.getVar().getName()+"]");
		}else if ("spec".equals(source)) {
			sb.append("指定用户组织");
			sb.append("[");
			sb.append(def.getOrgName());
			sb.append("]");
		}else if ("node".equals(source)) {
			sb.append("节点[")
			.append(def.getNodeName())
			.append("]");
		}
		if(def.isContainsSub()){
			sb.append("包含其子组织");
		}
		return sb.toString();
	}
	
	@Override
	public String getTitle() {
		return "组织";
	}

	@Override
	public Class<? extends IRuntimePlugin<?, ?, ?>> getPluginClass() {
		return OrgPlugin.class;
	}

	@Override
	public String getPluginXml() {
		OrgPluginDefine def = (OrgPluginDefine) getBpmPluginDefine();
		String source = def.getSource();
		// The flag is written as the literal text true or false, which parseElement compares
		// against with equals.
		String containsSub = def.isContainsSub() ? "true":"false";
		try {
			XMLBuilder xmlBuilder = XMLBuilder.create("org").a("xmlns", "http://www.workflow.example/bpm/plugins/userCalc/org")
					.a("source", source)
					.a("containsSub", containsSub)
					.a("logicCal", def.getLogicCal().getKey())
					.a("extract", def.getExtract().getKey());
			// Only the child element matching the source is written; start and prev need nothing
			// beyond the root attributes.
			if ("spec".equals(source)) {
				xmlBuilder.e("orgs")
					.a("orgKey", def.getOrgKey())
					.a("orgName", def.getOrgName());
			} else if ("var".equals(source)) {
				xmlBuilder.e("executorVar")
					.a("source",def.getExecutorVar().getSource())
					.a("name",def.getExecutorVar().getName())
					.a("value",def.getExecutorVar().getValue())
					.a("executorType",def.getExecutorVar().getExecutorType())
					.a("valType",def.getExecutorVar().getValType())
					.up();
			}else if ("node".equals(source)) {
				xmlBuilder.e("nodes")
					.a("nodeId", def.getNodeId())
					.a("nodeName", def.getNodeName())
					.up();
			}
			// asString is called on the root builder, so the serialized text includes the root and
			// whichever child was added.
			return xmlBuilder.asString();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (FactoryConfigurationError e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		}
		// Any builder or serialization failure is printed and reported as an empty string rather
		// than thrown.
		return "";
	}

	@Override
	protected IBpmPluginDefine parseElement(Element element) {
		OrgPluginDefine def=new OrgPluginDefine();
		String source = element.getAttribute("source");
		String containsSub = element.getAttribute("containsSub");
		def.setSource(source);
		// Any attribute value other than exactly true, including a missing attribute, leaves
		// containsSub false.
		def.setContainsSub("true".equals(containsSub));
		if ("spec".equals(def.getSource())) {
			// The child element for the chosen source is looked up by name; the start and prev
			// sources read nothing beyond source and containsSub.
			Element groupEl = XmlUtil.getChildNodeByName(element, "orgs");
			String orgAlias = groupEl.getAttribute("orgKey");
			String orgName = groupEl.getAttribute("orgName");
			def.setOrgKey(orgAlias);
			def.setOrgName(orgName);
		} else if ("var".equals(source)) {
			Element varEl = XmlUtil.getChildNodeByName(element, "executorVar");
			String varSource = varEl.getAttribute("source");
			String valType = varEl.getAttribute("valType");
			String executorType = varEl.getAttribute("executorType");
			String name = varEl.getAttribute("name");
			String value = varEl.getAttribute("value");
			ExecutorVar executorVar=new ExecutorVar(varSource,name,executorType,valType,value);
			def.setExecutorVar(executorVar);
		}else if ("node".equals(source)) {
			Element memberEl=XmlUtil.getChildNodeByName(element, "nodes");
			String nodeId=memberEl.getAttribute("nodeId");
			String nodeName=memberEl.getAttribute("nodeName");
			def.setNodeId(nodeId);
			def.setNodeName(nodeName);
		}
		return def;
	}

	@Override
	protected IBpmPluginDefine parseJson(JSONObject pluginJson) {
		OrgPluginDefine def=new OrgPluginDefine();
		String source = pluginJson.getString("source");
		def.setSource(source);
		if ("spec".equals(source)) {
			String orgAlias= pluginJson.getString("orgKey");
			String orgName= pluginJson.getString("orgName");
			def.setOrgKey(orgAlias);
			def.setOrgName(orgName);
		} else if ("var".equals(source)) {
			JSONObject var = pluginJson.getJSONObject("executorVar");
			// The nested executorVar object is mapped onto ExecutorVar by property name through
			// json-lib bean conversion.
			ExecutorVar executorVar=(ExecutorVar) JSONObject.toBean(var, ExecutorVar.class);
			def.setExecutorVar(executorVar);
		}else if ("node".equals(source)) {
			String nodeId = pluginJson.getString("nodeId");
			String nodeName = pluginJson.getString("nodeName");
			def.setNodeId(nodeId);
			def.setNodeName(nodeName);
		}
		// containsSub is read for every source, after the source-specific fields; json-lib
		// getBoolean throws if the key is absent or not a boolean.
		boolean containsSub= pluginJson.getBoolean("containsSub");
		def.setContainsSub(containsSub);
		return def;
	}

}
