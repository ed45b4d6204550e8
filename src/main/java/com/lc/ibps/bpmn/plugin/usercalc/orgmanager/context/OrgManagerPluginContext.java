/*
 * Converts the configuration of the organization-manager user-calculation plugin between three
 * forms: a readable label, an XML fragment, and a definition object built from XML or JSON. Every
 * method branches on the same source value ("start", "prev", "var", "spec" or "node"), and each
 * source carries its own extra fields. These are an organization key and name, an executor
 * variable, or a node id and name. getPluginXml writes those fields, and parseElement reads them
 * back from the same element and attribute names. The runtime class returned by getPluginClass is
 * the one that consumes the resulting definition.
 */
package com.lc.ibps.bpmn.plugin.usercalc.orgmanager.context;

import com.jamesmurty.utils.XMLBuilder;
import com.lc.ibps.base.core.util.XmlUtil;
import com.lc.ibps.bpmn.api.plugin.context.IPluginParser;
import com.lc.ibps.bpmn.api.plugin.define.IBpmPluginDefine;
import com.lc.ibps.bpmn.plugin.core.context.AbstractUserCalcPluginContext;
import com.lc.ibps.bpmn.plugin.usercalc.ExecutorVar;
import com.lc.ibps.bpmn.plugin.usercalc.orgmanager.def.OrgManagerPluginDefine;
import com.lc.ibps.bpmn.plugin.usercalc.orgmanager.runtime.OrgManagerPlugin;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import net.sf.json.JSONObject;

import org.w3c.dom.Element;

/**
 * 组织负责人插件的上下文
 */
public class OrgManagerPluginContext extends AbstractUserCalcPluginContext implements IPluginParser {
	@Override
	public String getDescription() {
		// The label is assembled per source; an unrecognized or null source matches no branch and
		// yields an empty string.
		OrgManagerPluginDefine def=(OrgManagerPluginDefine)getBpmPluginDefine();
		String source=def.getSource();
		
		StringBuffer sb = new StringBuffer();
		
		if("start".equals(source)){
			sb.append("发起人组织");	
			
		}else if("prev".equals(source)){
			sb.append("上一步执行人组织");

		}else if("var".equals(source)){
			// This branch takes its name from getVar(), while the XML and parsers fill the
			// executor variable through setExecutorVar/getExecutorVar.
			sb.append("组织变量[" + def.getVar().getName() + "]");

		}else if("spec".equals(source)){
			sb.append("指定组织");
			sb.append("[");
			sb.append(def.getOrgName());
			sb.append("]");
			
		}else if("node".equals(source)){
			sb.append("节点[").append(def.getNodeName()).append("]");
		}

		return sb.toString();
	}

	@Override
	public String getTitle() {
		return "组织负责人";
	}

	@Override
	public Class<? extends OrgManagerPlugin> getPluginClass() {
		return OrgManagerPlugin.class;
	}
	
	@Override
	public String getPluginXml() {
		OrgManagerPluginDefine def=(OrgManagerPluginDefine)getBpmPluginDefine();
		String source=def.getSource();
		try {
			// The root always carries source, logicCal and extract as attributes; getLogicCal()
			// and getExtract() must be non-null or getKey() fails. The "start" and "prev" sources
			// add no child element.
			XMLBuilder xmlBuilder = XMLBuilder.create("orgManager")
					.a("xmlns", "http://plugins.example/bpm/plugins/userCalc/orgManager").a("source", source)
					.a("logicCal", def.getLogicCal().getKey()).a("extract", def.getExtract().getKey());

			if ("spec".equals(source)) {
				xmlBuilder.e("orgs").a("orgKey", def.getOrgKey()).a("orgName", def.getOrgName());
			} else if ("var".equals(source)) {
				xmlBuilder.e("executorVar").a("source", def.getExecutorVar().getSource()).a("name", def.getExecutorVar().getName())
						.a("value", def.getExecutorVar().getValue()).a("executorType", def.getExecutorVar().getExecutorType())
						.a("valType", def.getExecutorVar().getValType()).up();
			} else if ("node".equals(source)) {// 引用指定节点
				xmlBuilder.e("nodes").a("nodeId", def.getNodeId()).a("nodeName", def.getNodeName()).up();
			}

			return xmlBuilder.asString();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (FactoryConfigurationError e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		}
		return "";
	}

	@Override
	protected IBpmPluginDefine parseElement(Element element) {
		OrgManagerPluginDefine def = new OrgManagerPluginDefine();
		
		// For "start" and "prev" the returned definition has only source set, because neither
		// source carries further data.
		String source = element.getAttribute("source");
		def.setSource(source);
		
		if("spec".equals(source)){
			Element orgsEl = XmlUtil.getChildNodeByName(element, "orgs");
			String orgAlias=orgsEl.getAttribute("orgKey");
			String orgName=orgsEl.getAttribute("orgName");
			def.setOrgKey(orgAlias);
			def.setOrgName(orgName);
			
		}else if("var".equals(source)){
			Element varEl = XmlUtil.getChildNodeByName(element, "executorVar");
			String varSource = varEl.getAttribute("source");
			String valType = varEl.getAttribute("valType");
			String executorType = varEl.getAttribute("executorType");
			String name = varEl.getAttribute("name");
			String value = varEl.getAttribute("value");
			
			// The ExecutorVar constructor takes its arguments in the order source, name,
			// executorType, valType, value, which differs from the order the attributes are read
			// in.
			ExecutorVar executorVar=new ExecutorVar(varSource, name, executorType, valType, value);
			def.setExecutorVar(executorVar);
			
		}else if("node".equals(source)){
			Element memberEl = XmlUtil.getChildNodeByName(element, "nodes");
			String nodeId=memberEl.getAttribute("nodeId");
			String nodeName=memberEl.getAttribute("nodeName");
			def.setNodeId(nodeId);
			def.setNodeName(nodeName);
		}
		
		return def;
	}

	@Override
	protected IBpmPluginDefine parseJson(JSONObject pluginJson) {
		OrgManagerPluginDefine def = new OrgManagerPluginDefine();
		// Unlike the XML form, the JSON form keeps the organization and node fields flat on the
		// top-level object rather than in nested orgs/nodes children. Only executorVar is a nested
		// object.
		String source = pluginJson.getString("source");
		def.setSource(source);
		
		if("spec".equals(source)){
			String orgAlias = pluginJson.getString("orgKey");
			String orgName = pluginJson.getString("orgName");
			
			def.setOrgKey(orgAlias);
			def.setOrgName(orgName);
		}else if("var".equals(source)){
			JSONObject var =  pluginJson.getJSONObject("executorVar");
			// json-lib's toBean copies matching JSON keys onto ExecutorVar's bean properties, so
			// the keys must match its property names.
			ExecutorVar	executorVar=(ExecutorVar)JSONObject.toBean(var,ExecutorVar.class); 
			
			def.setExecutorVar(executorVar);
		}else if("node".equals(source)){
			String nodeId = pluginJson.getString("nodeId");
			String nodeName = pluginJson.getString("nodeName");
			def.setNodeId(nodeId);
			def.setNodeName(nodeName);
		}
		
		return def;
	}
}
