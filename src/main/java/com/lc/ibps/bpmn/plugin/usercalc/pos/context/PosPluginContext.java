/*
 * Translates a position-based user-calculation rule between XML, JSON and PosPluginDefine, and
 * names PosPlugin as its runtime. The source value drives every method: spec carries a position
 * key and name, node carries a node id and name, and start and prev carry nothing beyond the
 * source itself. Writing and parsing must handle the same source values, because a branch missing
 * on one side drops those fields on a round trip.
 */
package com.lc.ibps.bpmn.plugin.usercalc.pos.context;

import com.jamesmurty.utils.XMLBuilder;
import com.lc.ibps.base.core.util.XmlUtil;
import com.lc.ibps.bpmn.api.plugin.context.IPluginParser;
import com.lc.ibps.bpmn.api.plugin.define.IBpmPluginDefine;
import com.lc.ibps.bpmn.plugin.core.context.AbstractUserCalcPluginContext;
import com.lc.ibps.bpmn.plugin.usercalc.pos.def.PosPluginDefine;
import com.lc.ibps.bpmn.plugin.usercalc.pos.runtime.PosPlugin;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import net.sf.json.JSONObject;

import org.w3c.dom.Element;

/**
 * 岗位插件解析类
 */
public class PosPluginContext extends AbstractUserCalcPluginContext implements IPluginParser {
	@Override
	public String getDescription() {
		PosPluginDefine def = (PosPluginDefine) getBpmPluginDefine();
		String source = def.getSource();
		StringBuffer sb = new StringBuffer();

		// Builds the readable label from source; for example, spec with posName Manager gives
		// 指定岗位[Manager]. A source outside the four known values gives an empty string.
		if ("start".equals(source)) {
			sb.append("发起人岗位");
		} else if ("prev".equals(source)) {
			sb.append("上一步执行人岗位");
		} else if ("spec".equals(source)) {
			sb.append("指定岗位");
			sb.append("[");
			sb.append(def.getPosName());
			sb.append("]");
		} else if ("node".equals(source)) {
			sb.append("节点[").append(def.getNodeName()).append("]");
		}
		return sb.toString();
	}

	@Override
	public String getTitle() {
		return "岗位";
	}

	@Override
	public Class<? extends PosPlugin> getPluginClass() {
		return PosPlugin.class;
	}

	@Override
	public String getPluginXml() {
		PosPluginDefine def = (PosPluginDefine) getBpmPluginDefine();

		String source = def.getSource();

		try {
			XMLBuilder xmlBuilder = XMLBuilder.create("pos").a("xmlns", "http://www.workflow.example/bpm/plugins/userCalc/pos").a("source", source).a("logicCal", def.getLogicCal().getKey())
					.a("extract", def.getExtract().getKey());
			// Child elements are added only for spec and node; start and prev are fully described
			// by the root attributes.
			if ("spec".equals(source)) {
				xmlBuilder.e("positions").a("posKey", def.getPosKey()).a("posName", def.getPosName());
			} else if ("node".equals(source)) {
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
		PosPluginDefine def = new PosPluginDefine();

		String source = element.getAttribute("source");
		def.setSource(source);
		// Mirrors getPluginXml: the positions or nodes child is read only for the matching source,
		// and the define's other fields stay unset otherwise.
		if ("spec".equals(source)) {
			Element posEl = XmlUtil.getChildNodeByName(element, "positions");
			String posKey = posEl.getAttribute("posKey");
			String posName = posEl.getAttribute("posName");
			def.setPosKey(posKey);
			def.setPosName(posName);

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
		PosPluginDefine def = new PosPluginDefine();

		// JSONObject.getString from json-lib throws when a key is absent, so source must be
		// present, and so must the key and name pair for spec or node.
		String source = pluginJson.getString("source");
		def.setSource(source);
		if ("spec".equals(source)) {
			String posKey = pluginJson.getString("posKey");
			String posName = pluginJson.getString("posName");
			def.setPosKey(posKey);
			def.setPosName(posName);

		} else if ("node".equals(source)) {
			String nodeId = pluginJson.getString("nodeId");
			String nodeName = pluginJson.getString("nodeName");
			def.setNodeId(nodeId);
			def.setNodeName(nodeName);
		}

		return def;
	}

}
