package com.lc.ibps.bpmn.plugin.core.plugindef;

import com.lc.ibps.bpmn.api.plugin.define.IBpmExecutionPluginDefine;

/**
 * 执行插件定义基类
 */
public abstract class AbstractBpmExecutionPluginDefine implements IBpmExecutionPluginDefine {
}
