package com.lc.ibps.bpmn.api.plugin.define;

/**
 * 执行插件定义
 */
public interface IBpmExecutionPluginDefine extends IBpmPluginDefine {
}
