package com.lc.ibps.bpmn.plugin.core.context;

import com.lc.ibps.base.core.util.XmlUtil;
import com.lc.ibps.bpmn.api.plugin.context.IPluginContext;
import com.lc.ibps.bpmn.api.plugin.define.IBpmPluginDefine;

import org.w3c.dom.Element;

/**
 * 插件上下文基类：解析配置并持有插件定义。以 "<" 开头的配置按 XML 解析，其余按 JSON 解析。
 */
public abstract class AbstractBpmPluginContext implements IPluginContext {

	private IBpmPluginDefine bpmPluginDefine;

	@Override
	public IBpmPluginDefine getBpmPluginDefine() {
		return bpmPluginDefine;
	}

	public void parse(String config) {
		// Trimming first lets an indented XML config still start with "<". A null config throws
		// NullPointerException.
		String text = config.trim();
		// Each parse replaces any define held from an earlier call.
		bpmPluginDefine = text.startsWith("<") ? parseXml(XmlUtil.getRootElement(text)) : parseJson(text);
	}

	/** Reads the root element of an XML config; user-calc contexts add their common attributes. */
	protected IBpmPluginDefine parseXml(Element root) {
		return parseElement(root);
	}

	protected abstract IBpmPluginDefine parseElement(Element element);

	protected abstract IBpmPluginDefine parseJson(String json);

	public abstract String getPluginXml();

	public abstract String getTitle();
}
