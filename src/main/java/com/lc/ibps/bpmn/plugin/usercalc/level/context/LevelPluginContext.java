/*
 * Handles the design-time side of the participant level calculation: it renders a LevelDefine as a
 * short description and as XML, and rebuilds one from an XML element or a JSON object, while
 * getPluginClass names LevelPlugin as the runtime that executes it. The source value drives all
 * four: "spec" carries a level name and comma-separated level values, "node" carries a node id and
 * name, and other sources carry only the source, party type and main-post flag.
 */
package com.lc.ibps.bpmn.plugin.usercalc.level.context;

import com.jamesmurty.utils.XMLBuilder;
import com.lc.ibps.base.core.util.XmlUtil;
import com.lc.ibps.bpmn.api.plugin.context.IPluginParser;
import com.lc.ibps.bpmn.api.plugin.define.IBpmPluginDefine;
import com.lc.ibps.bpmn.api.plugin.runtime.IRuntimePlugin;
import com.lc.ibps.bpmn.plugin.core.context.AbstractUserCalcPluginContext;
import com.lc.ibps.bpmn.plugin.usercalc.level.def.LevelDefine;
import com.lc.ibps.bpmn.plugin.usercalc.level.runtime.LevelPlugin;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import net.sf.json.JSONObject;

import org.w3c.dom.Element;

/**
 * 等级计算插件的上下文类
 */
public class LevelPluginContext extends AbstractUserCalcPluginContext implements IPluginParser {

	private static final long serialVersionUID = -2669802156265608385L;

	@Override
	public String getDescription() {
		LevelDefine def = (LevelDefine) this.getBpmPluginDefine();
		String source = def.getSource();
		StringBuilder decri = new StringBuilder();
		// For example, a "spec" source with level name X reads "指定等级[X]"; "var" and unknown
		// sources give an empty description.
		if ("start".equals(source)) {
			decri.append("发起人");
		} else if ("prev".equals(source)) {
			decri.append("上一步执行人");
		} else if ("spec".equals(source)) {
			decri.append("指定等级");
			decri.append("[");
			decri.append(def.getLevelName());
			decri.append("]");
		}
		else if ("node".equals(source)) {
			decri.append("节点[").append(def.getNodeName()).append("]");
		}

		return decri.toString();
	}

	@Override
	public Class<? extends IRuntimePlugin<?, ?, ?>> getPluginClass() {
		return LevelPlugin.class;
	}

	@Override
	public String getTitle() {
		return "参与者等级";
	}

	@Override
	public String getPluginXml() {
		LevelDefine def = (LevelDefine) this.getBpmPluginDefine();
		String source = def.getSource();
		try {
			// The root element carries the namespace plus source, partyType, mainPost and the keys
			// of logicCal and extract, so both of those must be non-null here.
			XMLBuilder xmlBuilder = XMLBuilder.create("level").a("xmlns", "http://www.bpmhome.cn/bpm/plugins/userCalc/level").a("source", source).a("partyType", def.getPartyType()).a("mainPost", def.getMainPost()).a("logicCal", def.getLogicCal().getKey()).a("extract", def.getExtract().getKey());
			if ("spec".equals(source)) {
				xmlBuilder.e("levels").a("levelName", def.getLevelName()).a("levelValue", def.getLevelValue());
			}
			else if ("node".equals(source)) {
				// up() moves the builder back from the "nodes" child to the root element.
				xmlBuilder.e("nodes").a("nodeId", def.getNodeId()).a("nodeName", def.getNodeName()).up();
			}
			return xmlBuilder.asString();
		} catch (ParserConfigurationException e) {
			// Any of the three failures is printed and control falls through to return an empty
			// string.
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
		LevelDefine def = new LevelDefine();

		String source = element.getAttribute("source");
		def.setSource(source);
		def.setPartyType(element.getAttribute("partyType"));
		def.setMainPost(element.getAttribute("mainPost"));

		if ("spec".equals(def.getSource())) {
			// Level name and value sit on a nested "levels" child for "spec", and node id and name
			// on a "nodes" child for "node".
			Element levelEl = XmlUtil.getChildNodeByName(element, "levels");
			String levelName = levelEl.getAttribute("levelName");
			String levelValue = levelEl.getAttribute("levelValue");
			def.setLevelName(levelName);
			def.setLevelValue(levelValue);
		}
		else if ("node".equals(source)) {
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
		LevelDefine def = new LevelDefine();
		// In JSON the same fields sit flat on the plugin object instead of on nested children.
		String source = pluginJson.getString("source");
		def.setSource(source);
		def.setPartyType(pluginJson.getString("partyType"));
		def.setMainPost(pluginJson.getString("mainPost"));

		if ("spec".equals(source)) {
			def.setLevelName(pluginJson.getString("levelName"));
			def.setLevelValue(pluginJson.getString("levelValue"));
		}
		else if ("node".equals(source)) {
			String nodeId = pluginJson.getString("nodeId");
			String nodeName = pluginJson.getString("nodeName");
			def.setNodeId(nodeId);
			def.setNodeName(nodeName);
		}

		return def;
	}

}
