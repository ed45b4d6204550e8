package com.lc.ibps.bpmn.plugin.core.util;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.node.UserAssignRule;
import com.lc.ibps.bpmn.api.plugin.context.IPluginContext;
import com.lc.ibps.bpmn.api.plugin.session.BpmUserCalcPluginSession;
import com.lc.ibps.bpmn.plugin.core.plugindef.AbstractUserCalcPluginDefine;
import com.lc.ibps.bpmn.plugin.core.runtime.AbstractUserCalcPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * 人员分配规则的计算
 */
public class UserAssignRuleQueryHelper {

	/**
	 * Rules run in list order. In a rule each context's plugin bean runs on its define, and the
	 * results combine by that define's logicCal: OR adds identities not yet held, AND keeps those
	 * also found now, EXCLUDE removes those found now. The first rule that yields identities is
	 * the answer; none gives an empty list.
	 */
	public static List<BpmIdentity> query(List<UserAssignRule> rules, BpmUserCalcPluginSession pluginSession) {
		for (UserAssignRule rule : rules) {
			// A fresh list for each rule, so an empty rule leaves nothing behind for the next.
			List<BpmIdentity> identities = new ArrayList<BpmIdentity>();
			for (IPluginContext context : rule.getCalcPluginContextList()) {
				// Both casts require user-calc types; any other define or bean throws
				// ClassCastException.
				AbstractUserCalcPluginDefine def = (AbstractUserCalcPluginDefine) context.getBpmPluginDefine();
				AbstractUserCalcPlugin plugin = (AbstractUserCalcPlugin) AppUtil.getBean(context.getPluginClass());
				List<BpmIdentity> found = plugin.execute(pluginSession, def);
				// E.g. found A,B, then AND with B,C gives B, then EXCLUDE with B gives empty. AND
				// or EXCLUDE on the first context starts from empty and keeps nothing.
				switch (def.getLogicCal()) {
				case AND:
					identities.retainAll(found);
					break;
				case EXCLUDE:
					identities.removeAll(found);
					break;
				default:
					for (BpmIdentity identity : found) {
						// contains uses BpmIdentity.equals, so only id and type mark duplicates;
						// first-seen order is kept.
						if (!identities.contains(identity)) {
							identities.add(identity);
						}
					}
				}
			}
			// An empty result falls through to the next rule.
			if (!identities.isEmpty()) {
				return identities;
			}
		}
		return new ArrayList<BpmIdentity>();
	}
}
