/*
 * Describes, serializes and parses the configuration of the organization superior/subordinate
 * user-calculation plugin. A UserGradePluginDefine is built from XML in parseElement or from JSON
 * in parseJson. getPluginXml writes it back as a userGrade element, and getDescription and
 * getTitle give display text. The source value ("start", "prev" or "node") selects whose relatives
 * are computed, and only "node" carries the extra nodeId/nodeName pair. getPluginClass ties this
 * definition to UserGradePlugin, which evaluates the settings list at runtime.
 */
package com.lc.ibps.bpmn.plugin.usercalc.usergrade.context;

import com.jamesmurty.utils.XMLBuilder;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.XmlUtil;
import com.lc.ibps.bpmn.api.plugin.context.IPluginParser;
import com.lc.ibps.bpmn.api.plugin.define.IBpmPluginDefine;
import com.lc.ibps.bpmn.api.plugin.runtime.IRuntimePlugin;
import com.lc.ibps.bpmn.plugin.core.context.AbstractUserCalcPluginContext;
import com.lc.ibps.bpmn.plugin.usercalc.usergrade.def.UserGradePluginDefine;
import com.lc.ibps.bpmn.plugin.usercalc.usergrade.runtime.UserGradePlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 组织上下级类
 *
 */
@SuppressWarnings("unused")
public class UserGradePluginContext extends AbstractUserCalcPluginContext implements IPluginParser {

	@Override
	public String getDescription() {
		// Maps the source to a label: start gives the initiator label, prev the previous executor
		// label, and node the node name in brackets, e.g. a node named Approve gives 节点[Approve];
		// any other source leaves the buffer empty, so an empty string is returned.
		UserGradePluginDefine def =(UserGradePluginDefine)this.getBpmPluginDefine();

		String source = def.getSource();

		StringBuffer sb = new StringBuffer();

		if(	"start".equals(source)) {
			sb.append("发起人");
		}
		else if("prev".equals(source)){
			sb.append("上一步执行人");
		}
		else if("node".equals(source)){
			sb.append("节点[").append(def.getNodeName()).append("]");
		}
		return sb.toString();
	}

	@Override
	public String getTitle() {
		return "组织上下级";
	}

	@Override
	public Class<? extends IRuntimePlugin<?, ?, ?>> getPluginClass() {
		// Runtime class that evaluates the settings this context parses.
		return UserGradePlugin.class;
	}

	@Override
	public String getPluginXml() {
		UserGradePluginDefine def =(UserGradePluginDefine)this.getBpmPluginDefine();
		String source=def.getSource();
		try {
			// Root attributes are source plus the keys of the calculation mode and extraction
			// strategy; getLogicCal() and getExtract() must be non-null here or the call fails
			// before any XML is produced.
			XMLBuilder xmlBuilder = XMLBuilder.create("userGrade").a("xmlns", "http://www.workflow-plugins.example/bpm/plugins/userCalc/userGrade")
					.a("source", source)
					//计算方式
					.a("logicCal", def.getLogicCal().getKey())
					//提取策略
					.a("extract", def.getExtract().getKey())
					;

			//上下级
			List<Map<String, String>> settings = def.getSettings();
			// With no settings the settings element is left out, and parseElement reads that back
			// as an empty list.
			if(BeanUtils.isNotEmpty(settings)){
				// settingsBuilder stays on the settings element, so each e("setting") adds a
				// sibling under it rather than nesting, while xmlBuilder still points at the root.
				XMLBuilder settingsBuilder = xmlBuilder.e("settings");
				for(Map<String, String> setting : settings){
					settingsBuilder.e("setting")
					.a(UserGradePluginDefine.SETTING_ID, setting.get(UserGradePluginDefine.SETTING_ID))
					.a(UserGradePluginDefine.SETTING_GRADEREL, setting.get(UserGradePluginDefine.SETTING_GRADEREL))
					.a(UserGradePluginDefine.SETTING_GRADE, setting.get(UserGradePluginDefine.SETTING_GRADE))
					.a(UserGradePluginDefine.SETTING_PRINCIPAL, setting.get(UserGradePluginDefine.SETTING_PRINCIPAL))
					;
				}
			}
			// nodes becomes a child of the root after settings, which is where parseElement looks
			// for it.
			if ("node".equals(source)) {
				xmlBuilder.e("nodes").a("nodeId", def.getNodeId())
						.a("nodeName", def.getNodeName()).up();
			}

			return xmlBuilder.asString();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (FactoryConfigurationError e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		}

		// Reached only after one of the caught XML errors; the stack trace is printed and the
		// caller gets an empty string instead of an exception.
		return "";
	}



	@Override
	protected IBpmPluginDefine parseElement(Element element) {

		UserGradePluginDefine def =new UserGradePluginDefine();

		// DOM getAttribute returns an empty string for a missing attribute, so such a source
		// matches none of the later branches.
		String source =element.getAttribute("source");
		def.setSource(source);
		Element settingsEl = XmlUtil.getChildNodeByName(element, "settings");

		List<Map<String, String>> rs = new ArrayList<Map<String,String>>();

		// A missing settings child leaves rs empty rather than null, so the runtime loops over the
		// settings can iterate without a null check.
		if(BeanUtils.isNotEmpty(settingsEl)){
			// Every element child of settings is a setting element with all four SETTING_*
			// attributes present; text between them is skipped.
			NodeList nodelist = settingsEl.getChildNodes();
			for (int ix = 0; ix < nodelist.getLength(); ix++) {
				Node node = nodelist.item(ix);
				if (node.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}

				NamedNodeMap nnm = node.getAttributes();
				Map<String, String> m = new HashMap<String, String>();

				// getNamedItem returns null for an absent attribute, so a setting lacking any of
				// the four attributes throws NullPointerException here.
				m.put(UserGradePluginDefine.SETTING_ID, nnm.getNamedItem(UserGradePluginDefine.SETTING_ID).getNodeValue());
				m.put(UserGradePluginDefine.SETTING_GRADEREL, nnm.getNamedItem(UserGradePluginDefine.SETTING_GRADEREL).getNodeValue());
				m.put(UserGradePluginDefine.SETTING_GRADE, nnm.getNamedItem(UserGradePluginDefine.SETTING_GRADE).getNodeValue());
				m.put(UserGradePluginDefine.SETTING_PRINCIPAL, nnm.getNamedItem(UserGradePluginDefine.SETTING_PRINCIPAL).getNodeValue());

				rs.add(m);
			}
		}

		def.setSettings(rs);

		// For source node the nodes child is required; without it memberEl is null and reading its
		// attributes fails.
		if ("node".equals(source)) {
			// node信息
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
		UserGradePluginDefine def =new UserGradePluginDefine();

		// json-lib getString and getJSONArray throw when the key is missing, so source and a
		// settings array, possibly empty, are mandatory in the JSON.
		String source =pluginJson.getString("source");
		def.setSource(source);
		JSONArray tmpsets =pluginJson.getJSONArray("settings");
		List<Map<String, String>> settings = new ArrayList<Map<String, String>>();
		for(int ix=0;ix<tmpsets.size();ix++){
			JSONObject itm =tmpsets.getJSONObject(ix);

			Map<String, String> map = new HashMap<String, String>();
			// Each array item must carry all four setting keys; values are stored as strings, so
			// grade stays text until the runtime parses it.
			map.put(UserGradePluginDefine.SETTING_ID , itm.getString(UserGradePluginDefine.SETTING_ID));
			map.put(UserGradePluginDefine.SETTING_GRADEREL , itm.getString(UserGradePluginDefine.SETTING_GRADEREL));
			map.put(UserGradePluginDefine.SETTING_GRADE , itm.getString(UserGradePluginDefine.SETTING_GRADE));
			map.put(UserGradePluginDefine.SETTING_PRINCIPAL , itm.getString(UserGradePluginDefine.SETTING_PRINCIPAL));

			settings.add(map);
		}
		def.setSettings(settings);

		// 源节点
		if ("node".equals(source)) {
			// Here nodeId and nodeName are read from the top-level object, not from a nested nodes
			// element as in the XML form.
			String nodeId = pluginJson.getString("nodeId");
			String nodeName = pluginJson.getString("nodeName");

			def.setNodeId(nodeId);
			def.setNodeName(nodeName);
		}

		return def;
	}

}
