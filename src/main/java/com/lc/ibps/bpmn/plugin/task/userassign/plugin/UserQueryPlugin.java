/*
 * Works out the identities assigned to a task from user-assignment rules. execute reads the rule
 * list from the plugin definition, while run is handed the rules directly. Both pass the rules to
 * UserAssignRuleQueryHelper.query and filter the result the same way: null entries are dropped,
 * and employee identities that IPartyUserService reports as deleted are removed. A failed deletion
 * check aborts the whole calculation with a BaseException. queryByPluginDef returns null.
 */
package com.lc.ibps.bpmn.plugin.task.userassign.plugin;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.node.UserAssignRule;
import com.lc.ibps.bpmn.api.plugin.define.IBpmPluginDefine;
import com.lc.ibps.bpmn.api.plugin.session.BpmUserCalcPluginSession;
import com.lc.ibps.bpmn.plugin.core.runtime.AbstractUserCalcPlugin;
import com.lc.ibps.bpmn.plugin.core.util.UserAssignRuleQueryHelper;
import com.lc.ibps.bpmn.plugin.task.userassign.def.UserAssignPluginDefine;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.api.IPartyUserService;

import java.util.ArrayList;
import java.util.List;

/**
 * 执行人（多个）计算插件
 *
 */
public class UserQueryPlugin extends AbstractUserCalcPlugin {

	public UserQueryPlugin() {}

	@SuppressWarnings("rawtypes")
	@Override
	public List<BpmIdentity> execute(BpmUserCalcPluginSession pluginSession, IBpmPluginDefine pluginDef) {
		List<BpmIdentity> identityList = new ArrayList<BpmIdentity>();
		List<UserAssignRule> userAssignRules = getUserAssignRules(pluginDef);
		// A definition that is not a UserAssignPluginDefine gives null rules, and an empty rule
		// list counts the same way; both return an empty, non-null list without running any query.
		if (BeanUtils.isEmpty(userAssignRules)) {
			return identityList;
		}
		List<BpmIdentity> bpmIdentities = UserAssignRuleQueryHelper.query(userAssignRules, pluginSession);
		if (BeanUtils.isNotEmpty(bpmIdentities)) {
			IPartyUserService partyUserService = AppUtil.getBean(IPartyUserService.class);
			for(BpmIdentity identity : bpmIdentities){
				if (identity == null) continue;
				// The service is called once per non-null identity, whatever its type, so a failed
				// call throws even for identities that would have been kept.
				APIResult<Boolean> userResult = partyUserService.isDeleted(identity.getId());
				if(!userResult.isSuccess()) throw new BaseException(userResult.getCause());
				// Only identities whose type is exactly "employee" and whose deleted flag is true
				// are skipped; any other type, such as an org, is kept regardless of the flag.
				if (BeanUtils.isNotEmpty(identity.getType()) && ("employee").equals(identity.getType()) && userResult.getData()) {
					continue;
				}else{
					identityList.add(identity);
				}
			}
		}
		return identityList;
	}
	
	@Override
	public List<BpmIdentity> run(BpmUserCalcPluginSession pluginSession,
			List<UserAssignRule> userAssignRules) {
		// Unlike execute, this passes the rules to the query helper without first checking whether
		// they are empty.
		List<BpmIdentity> bpmIdentities = UserAssignRuleQueryHelper.query(userAssignRules, pluginSession);
		List<BpmIdentity> identityList = new ArrayList<BpmIdentity>();
		if (BeanUtils.isNotEmpty(bpmIdentities)) {
			IPartyUserService partyUserService = AppUtil.getBean(IPartyUserService.class);
			for(BpmIdentity identity : bpmIdentities){
				if (identity == null) continue;
				APIResult<Boolean> userResult = partyUserService.isDeleted(identity.getId());
				if(!userResult.isSuccess()) throw new BaseException(userResult.getCause());
				if (BeanUtils.isNotEmpty(identity.getType()) && ("employee").equals(identity.getType()) && userResult.getData()) {
					continue;
				}else{
					identityList.add(identity);
				}
			}
		}
		return identityList;
	}
	
	/**
	 * 获取分配规则。
	 * 
	 * @return 分配规则列表
	 */
	private List<UserAssignRule> getUserAssignRules(IBpmPluginDefine pluginDef) {
		List<UserAssignRule> userAssignRules =null;
		// Rules come only from this definition subtype; execute treats the null returned for any
		// other type as having no rules.
		if(pluginDef instanceof UserAssignPluginDefine){
			UserAssignPluginDefine assignPluginDef = (UserAssignPluginDefine) pluginDef;
			userAssignRules = assignPluginDef.getRuleList();
		}
		return userAssignRules;
	}

	public List<BpmIdentity> queryByPluginDef(
			BpmUserCalcPluginSession pluginSession, IBpmPluginDefine pluginDef) {
		return null;
	}
	
}
