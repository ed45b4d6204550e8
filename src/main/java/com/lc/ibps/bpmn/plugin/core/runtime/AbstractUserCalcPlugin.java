package com.lc.ibps.bpmn.plugin.core.runtime;

import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentityConverter;
import com.lc.ibps.bpmn.api.model.node.UserAssignRule;
import com.lc.ibps.bpmn.api.plugin.define.IBpmPluginDefine;
import com.lc.ibps.bpmn.api.plugin.runtime.IRuntimePlugin;
import com.lc.ibps.bpmn.api.plugin.session.BpmUserCalcPluginSession;
import com.lc.ibps.bpmn.plugin.core.util.UserAssignRuleQueryHelper;

import java.util.List;

import javax.annotation.Resource;

/**
 * 人员计算插件基类
 */
public abstract class AbstractUserCalcPlugin implements IRuntimePlugin<BpmUserCalcPluginSession, IBpmPluginDefine, List<BpmIdentity>> {

	/** Set by the engine while it previews a flow: there is no previous executor then. */
	public static final ThreadLocal<Boolean> isPreViewModel = new ThreadLocal<Boolean>();

	/**
	 * Injected by name; subclasses reach it through getBpmIdentityConverter.
	 */
	@Resource
	private BpmIdentityConverter bpmIdentityConverter;

	@Override
	public List<BpmIdentity> execute(BpmUserCalcPluginSession pluginSession, IBpmPluginDefine pluginDef) {
		// Runs only this one define; combining across contexts happens in run.
		return queryByPluginDef(pluginSession, pluginDef);
	}

	/** Runs the assignment rules: the first rule that yields identities gives the answer. */
	public List<BpmIdentity> run(BpmUserCalcPluginSession pluginSession, List<UserAssignRule> userAssignRules) {
		// The helper fetches each plugin bean through AppUtil, so AppUtil must be registered in
		// Spring.
		return UserAssignRuleQueryHelper.query(userAssignRules, pluginSession);
	}

	protected abstract List<BpmIdentity> queryByPluginDef(BpmUserCalcPluginSession pluginSession, IBpmPluginDefine pluginDef);

	protected BpmIdentityConverter getBpmIdentityConverter() {
		return bpmIdentityConverter;
	}
}
