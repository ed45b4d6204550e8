/*
 * Pairs a parsed plugin define with the runtime plugin class used to look up its bean.
 */
package com.lc.ibps.bpmn.api.plugin.context;

import com.lc.ibps.bpmn.api.plugin.define.IBpmPluginDefine;
import com.lc.ibps.bpmn.api.plugin.runtime.IRuntimePlugin;

/**
 * 插件上下文：解析后的插件定义与运行时插件类
 */
public interface IPluginContext {
	IBpmPluginDefine getBpmPluginDefine();

	Class<? extends IRuntimePlugin<?, ?, ?>> getPluginClass();
}
