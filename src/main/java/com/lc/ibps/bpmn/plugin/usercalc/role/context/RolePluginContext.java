/*
 * Describes, stores and reloads the settings of a participant-calculation plugin that picks people
 * by role, and points the engine at RolePlugin, the class that resolves those settings at run
 * time. The "source" value decides which extra fields travel with a definition: "spec" carries a
 * role key and role name, "node" carries a node id and node name, and "start" and "prev" carry no
 * extra fields. getPluginXml writes a definition as XML, and parseElement and parseJson rebuild a
 * RolePluginDefine from either form.
 */
package com.lc.ibps.bpmn.plugin.usercalc.role.context;

import com.jamesmurty.utils.XMLBuilder;
import com.lc.ibps.base.core.util.XmlUtil;
import com.lc.ibps.bpmn.api.plugin.context.IPluginParser;
import com.lc.ibps.bpmn.api.plugin.define.IBpmPluginDefine;
import com.lc.ibps.bpmn.plugin.core.context.AbstractUserCalcPluginContext;
import com.lc.ibps.bpmn.plugin.usercalc.role.def.RolePluginDefine;
import com.lc.ibps.bpmn.plugin.usercalc.role.runtime.RolePlugin;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import net.sf.json.JSONObject;

import org.w3c.dom.Element;

/**
 * <pre>
 * 描述：流程参与者计算插件--角色
 * </pre>
 */
public class RolePluginContext extends AbstractUserCalcPluginContext implements IPluginParser {

	@Override
	public String getDescription() {
		// Maps the source to a readable label; a source matching none of the four values gives an
		// empty string. For example, source "spec" with role name "Manager" gives "指定角色[Manager]".
		RolePluginDefine def = (RolePluginDefine) getBpmPluginDefine();
		String source = def.getSource();
		StringBuffer sb = new StringBuffer();
		if ("start".equals(source)) {// 发起人角色
			sb.append("发起人角色");
		} else if ("prev".equals(source)) {// 上一步执行人角色
			sb.append("上一步执行人角色");
		} else if ("spec".equals(source)) {// 指定角色
			sb.append("指定角色").append("[").append(def.getRoleName()).append("]");
		} else if ("node".equals(source)) {// 节点
			sb.append("节点").append("[").append(def.getNodeName()).append("]");
		}
		return sb.toString();
	}

	@Override
	public String getTitle() {
		return "角色";
	}

	@Override
	public Class<? extends RolePlugin> getPluginClass() {
		return RolePlugin.class;
	}

	@Override
	public String getPluginXml() {
		RolePluginDefine def = (RolePluginDefine) getBpmPluginDefine();
		String source = def.getSource();
		try {
			// The root element always carries the source and the keys of the logic-calculation and
			// extract settings; a child element is added only for the two sources that need one.
			XMLBuilder xmlBuilder = XMLBuilder.create("role")
					.a("xmlns", "http://www.bpm.example/bpm/plugins/userCalc/role")
					.a("source",source)
					.a("logicCal", def.getLogicCal().getKey())
					.a("extract", def.getExtract().getKey());
			// For "spec" and roleKey "a,b" this writes <roles roleKey="a,b" roleName="..."/>; the
			// runtime plugin later splits that key on commas and looks up each alias.
			if("spec".equals(source)){
				xmlBuilder.e("roles").a("roleKey", def.getRoleKey()).a("roleName", def.getRoleName());
			}else if("node".equals(source)){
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
		// Reached only when building or serialising the XML threw; the stack trace is printed and
		// the caller gets an empty string.
		return "";
	}
	

@Override
protected IBpmPluginDefine parseElement(Element element) {

		// Reads the same layout that getPluginXml writes: the source attribute on the root, then a
		// "roles" or "nodes" child whose attributes depend on the source. By the DOM standard,
		// getAttribute returns an empty string for an absent attribute.
		RolePluginDefine def = new RolePluginDefine();

		String source = element.getAttribute("source");

		def.setSource(source);

		if ("spec".equals(source)) {

			Element rolesEl = XmlUtil.getChildNodeByName(element, "roles");

			String roleKey = rolesEl.getAttribute("roleKey");

			String roleName = rolesEl.getAttribute("roleName");

			def.setRoleKey(roleKey);

			def.setRoleName(roleName);

		} else if ("node".equals(source)) {

			Element memberEl = XmlUtil.getChildNodeByName(element, "nodes");

			String nodeId = memberEl.getAttribute("nodeId");

			String nodeName = memberEl.getAttribute("nodeName");

			def.setNodeId(nodeId);

			def.setNodeName(nodeName);

		}

		return def;
	
}

@Override
protected IBpmPluginDefine parseJson(JSONObject pluginJson) {

	RolePluginDefine def = new RolePluginDefine();

	// The JSON form is flat, so the role and node fields sit beside source rather than in a child
	// object; json-lib's getString throws a JSONException when a key is absent.
	String source = pluginJson.getString("source");

	def.setSource(source);

	if ("spec".equals(source)) {


		String roleKey = pluginJson.getString("roleKey");

		String roleName = pluginJson.getString("roleName");

		def.setRoleKey(roleKey);

		def.setRoleName(roleName);

	} else if ("node".equals(source)) {


		String nodeId = pluginJson.getString("nodeId");

		String nodeName = pluginJson.getString("nodeName");

		def.setNodeId(nodeId);

		def.setNodeName(nodeName);

	}

	return def;

}

}
