/*
 * Adds the shared logicCal and extract settings on top of each subclass's own parsing. On both the
 * XML and the JSON path, the subclass builds its define first. The raw setting strings then go to
 * setCommon, which replaces a default only on an exact key match.
 */
package com.lc.ibps.bpmn.plugin.core.context;

import com.lc.ibps.base.core.util.json.JsonUtil;
import com.lc.ibps.bpmn.api.constant.ExtractType;
import com.lc.ibps.bpmn.api.constant.LogicType;
import com.lc.ibps.bpmn.api.plugin.define.IBpmPluginDefine;
import com.lc.ibps.bpmn.plugin.core.plugindef.AbstractUserCalcPluginDefine;

import net.sf.json.JSONObject;

import org.w3c.dom.Element;

/**
 * 人员计算插件上下文基类。插件只解析各自的配置，计算方式 logicCal 与提取策略 extract 在此读取：
 * XML 取根元素的同名属性，JSON 取同名键；缺少或未知的值保留定义的默认值。
 */
public abstract class AbstractUserCalcPluginContext extends AbstractBpmPluginContext {

	public abstract String getDescription();

	protected abstract IBpmPluginDefine parseJson(JSONObject pluginJson);

	@Override
	protected IBpmPluginDefine parseXml(Element root) {
		// DOM getAttribute gives an empty string for a missing attribute, which matches no key, so
		// the defaults stay.
		return setCommon(parseElement(root), root.getAttribute("logicCal"), root.getAttribute("extract"));
	}

	@Override
	protected IBpmPluginDefine parseJson(String json) {
		JSONObject pluginJson = JSONObject.fromObject(json);
		return setCommon(parseJson(pluginJson), JsonUtil.getString(pluginJson, "logicCal"), JsonUtil.getString(pluginJson, "extract"));
	}

	private IBpmPluginDefine setCommon(IBpmPluginDefine pluginDef, String logicCal, String extract) {
		// Every subclass define must extend AbstractUserCalcPluginDefine, or this cast throws.
		AbstractUserCalcPluginDefine def = (AbstractUserCalcPluginDefine) pluginDef;
		for (LogicType logicType : LogicType.values()) {
			// logicCal "&&" sets AND, while "and" or "AND" matches nothing and leaves OR.
			if (logicType.getKey().equals(logicCal)) {
				def.setLogicCal(logicType);
			}
		}
		for (ExtractType extractType : ExtractType.values()) {
			if (extractType.getKey().equals(extract)) {
				def.setExtract(extractType);
			}
		}
		return def;
	}
}
