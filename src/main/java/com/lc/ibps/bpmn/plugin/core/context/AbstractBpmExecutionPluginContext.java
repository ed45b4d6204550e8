package com.lc.ibps.bpmn.plugin.core.context;

import com.lc.ibps.bpmn.api.constant.EventType;

import java.util.List;

/**
 * 执行插件上下文基类
 */
public abstract class AbstractBpmExecutionPluginContext extends AbstractBpmPluginContext {

	/** The engine events the plugin runs on. */
	public abstract List<EventType> getEventTypeList();

	/** The define as JSON. */
	public abstract String getJson();
}
