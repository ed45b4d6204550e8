package com.lc.ibps.bpmn.api.plugin.context;

/**
 * 插件配置解析：XML 或 JSON 配置转为定义，定义写回 XML
 */
public interface IPluginParser {
	/**
	 * Turns an XML or JSON config into the define.
	 */
	void parse(String config);

	String getPluginXml();
}
