package com.lc.ibps.bpmn.api.plugin.runtime;

import com.lc.ibps.bpmn.api.plugin.define.IBpmPluginDefine;

/**
 * 运行时插件：引擎按会话与插件定义执行
 *
 * @param <S> 会话
 * @param <D> 插件定义
 * @param <R> 结果
 */
public interface IRuntimePlugin<S, D extends IBpmPluginDefine, R> {
	/**
	 * S carries the engine state and D the parsed config; R is what the run answers.
	 */
	R execute(S pluginSession, D pluginDef);
}
