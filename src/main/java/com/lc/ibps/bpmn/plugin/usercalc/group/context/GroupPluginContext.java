/*
 * Configures the user-group participant plugin: it reads a group XML element or a JSON object into
 * a GroupPluginDefine, writes that define back as XML, and gives the designer a title and a
 * one-line description. The source value picks which settings matter: spec keeps group key and
 * name, var keeps an ExecutorVar, node keeps node id and name, while start and prev keep nothing
 * more. The parse methods and getPluginXml must use the same element and attribute names, or
 * written XML will not parse back to the same define.
 */
package com.lc.ibps.bpmn.plugin.usercalc.group.context;

import com.jamesmurty.utils.XMLBuilder;
import com.lc.ibps.base.core.util.XmlUtil;
import com.lc.ibps.bpmn.api.plugin.context.IPluginParser;
import com.lc.ibps.bpmn.api.plugin.define.IBpmPluginDefine;
import com.lc.ibps.bpmn.plugin.core.context.AbstractUserCalcPluginContext;
import com.lc.ibps.bpmn.plugin.usercalc.ExecutorVar;
import com.lc.ibps.bpmn.plugin.usercalc.group.def.GroupPluginDefine;
import com.lc.ibps.bpmn.plugin.usercalc.group.runtime.GroupPlugin;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import net.sf.json.JSONObject;

import org.w3c.dom.Element;

/**
 * 用户组插件的上下文
 */
public class GroupPluginContext extends AbstractUserCalcPluginContext implements IPluginParser {

	@Override
	public String getDescription() {
		GroupPluginDefine def = (GroupPluginDefine) getBpmPluginDefine();
		String source = def.getSource();
		StringBuffer sb = new StringBuffer();
		// A source outside the five known values leaves the description empty.
		if ("start".equals(source)) {
			sb.append("发起人用户组");
		} else if ("prev".equals(source)) {
			sb.append("上一步执行人用户组");
		} else if ("var".equals(source)) {
			sb.append("用户组变量[").append(def.getVar().getName()).append("]");
		} else if ("spec".equals(source)) {
			sb.append("指定用户组[").append(def.getGroupName()).append("]");
		} else if ("node".equals(source)) {
			sb.append("节点[").append(def.getNodeName()).append("]");
		}
		return sb.toString();
	}

	@Override
	public String getTitle() {
		return "用户组";
	}

	@Override
	public Class<? extends GroupPlugin> getPluginClass() {
		return GroupPlugin.class;
	}

	@Override
	public String getPluginXml() {
		GroupPluginDefine def = (GroupPluginDefine) getBpmPluginDefine();
		String source = def.getSource();
		try {
			// The root always carries source, logicCal and extract whatever the source; each
			// getKey() is the text that parsing maps back to the same enum value, as the
			// round-trip test checks.
			XMLBuilder xmlBuilder = XMLBuilder.create("group").a("xmlns", "http://www.workflow.example/bpm/plugins/userCalc/group").a("source", source)
					.a("logicCal", def.getLogicCal().getKey()).a("extract", def.getExtract().getKey());
			// At most one child element is added, chosen by source; start and prev write the root
			// alone.
			if ("spec".equals(source)) {
				xmlBuilder.e("groups").a("groupKey", def.getGroupKey()).a("groupName", def.getGroupName());
			} else if ("var".equals(source)) {
				ExecutorVar executorVar = def.getExecutorVar();
				xmlBuilder.e("executorVar").a("source", executorVar.getSource()).a("name", executorVar.getName()).a("value", executorVar.getValue())
						.a("executorType", executorVar.getExecutorType()).a("valType", executorVar.getValType());
			} else if ("node".equals(source)) {
				xmlBuilder.e("nodes").a("nodeId", def.getNodeId()).a("nodeName", def.getNodeName());
			}
			return xmlBuilder.asString();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (FactoryConfigurationError e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		}
		// Reached only when building or serialising the XML failed, so callers get an empty string
		// rather than null.
		return "";
	}

	@Override
	protected IBpmPluginDefine parseElement(Element element) {
		GroupPluginDefine def = new GroupPluginDefine();
		// DOM getAttribute returns an empty string for an absent attribute, so a missing source
		// matches no branch and only the empty source is set.
		String source = element.getAttribute("source");
		def.setSource(source);
		if ("spec".equals(source)) {
			Element groupsEl = XmlUtil.getChildNodeByName(element, "groups");
			// groupKey may hold several comma-separated keys, such as g1,g2, and is stored
			// unsplit.
			def.setGroupKey(groupsEl.getAttribute("groupKey"));
			def.setGroupName(groupsEl.getAttribute("groupName"));
		} else if ("var".equals(source)) {
			Element varEl = XmlUtil.getChildNodeByName(element, "executorVar");
			def.setExecutorVar(new ExecutorVar(varEl.getAttribute("source"), varEl.getAttribute("name"), varEl.getAttribute("executorType"),
					varEl.getAttribute("valType"), varEl.getAttribute("value")));
		} else if ("node".equals(source)) {
			Element nodesEl = XmlUtil.getChildNodeByName(element, "nodes");
			def.setNodeId(nodesEl.getAttribute("nodeId"));
			def.setNodeName(nodesEl.getAttribute("nodeName"));
		}
		return def;
	}

	@Override
	protected IBpmPluginDefine parseJson(JSONObject pluginJson) {
		GroupPluginDefine def = new GroupPluginDefine();
		// json-lib getString throws JSONException when the key is absent, so every JSON config
		// must carry a source.
		String source = pluginJson.getString("source");
		def.setSource(source);
		if ("spec".equals(source)) {
			def.setGroupKey(pluginJson.getString("groupKey"));
			def.setGroupName(pluginJson.getString("groupName"));
		} else if ("var".equals(source)) {
			// toBean builds the ExecutorVar through its setters; keys missing from the object,
			// such as value and valType, stay null.
			def.setExecutorVar((ExecutorVar) JSONObject.toBean(pluginJson.getJSONObject("executorVar"), ExecutorVar.class));
		} else if ("node".equals(source)) {
			def.setNodeId(pluginJson.getString("nodeId"));
			def.setNodeName(pluginJson.getString("nodeName"));
		}
		return def;
	}
}
