package com.lc.ibps.bpmn.plugin.core.runtime;

import com.lc.ibps.bpmn.api.plugin.define.IBpmExecutionPluginDefine;
import com.lc.ibps.bpmn.api.plugin.runtime.IRuntimePlugin;
import com.lc.ibps.bpmn.api.plugin.session.BpmExecutionPluginSession;

/**
 * 执行插件基类
 */
public abstract class AbstractBpmExecutionPlugin implements IRuntimePlugin<BpmExecutionPluginSession, IBpmExecutionPluginDefine, Void> {
}
