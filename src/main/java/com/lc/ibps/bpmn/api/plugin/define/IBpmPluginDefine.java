package com.lc.ibps.bpmn.api.plugin.define;

/**
 * 插件定义
 */
public interface IBpmPluginDefine {
}
