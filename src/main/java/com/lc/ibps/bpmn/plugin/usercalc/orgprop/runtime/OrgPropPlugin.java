/*
 * Resolves the users for an organization-attribute rule by handing the define's json string to the
 * party user service, which answers with a JSON array string. That array is turned into
 * DefaultPartyUserPo objects, reduced to user ids and converted into workflow identities. No
 * session variables are consulted.
 */
package com.lc.ibps.bpmn.plugin.usercalc.orgprop.runtime;

import com.lc.ibps.api.base.model.User;
import com.lc.ibps.api.org.engine.IPartyEngine;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.plugin.define.IBpmPluginDefine;
import com.lc.ibps.bpmn.api.plugin.session.BpmUserCalcPluginSession;
import com.lc.ibps.bpmn.plugin.core.runtime.AbstractUserCalcPlugin;
import com.lc.ibps.bpmn.plugin.usercalc.orgprop.def.OrgPropPluginDefine;
import com.lc.ibps.org.party.persistence.entity.DefaultPartyUserPo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Resource;

/**
 * 组织属性插件。
 */
public class OrgPropPlugin extends AbstractUserCalcPlugin {

	// spring
	@Resource
	private IPartyEngine orgEngine;

	public List<BpmIdentity> queryByPluginDef(BpmUserCalcPluginSession pluginSession, IBpmPluginDefine pluginDef) {
		List<BpmIdentity> list = new ArrayList<>();
		OrgPropPluginDefine orgPropDef = (OrgPropPluginDefine) pluginDef;
		List<DefaultPartyUserPo> defaultPartyUserPoList = DefaultPartyUserPo.fromJsonArrayString2(orgEngine.getPartyUserService().findByPartyAttrParamJson(orgPropDef.getJson()));
		List<User> userList = cast2User(defaultPartyUserPoList);
		List<String> users = new ArrayList<String>();
		for (User u : userList) {
			users.add(u.getUserId());
		}

		list.addAll(getBpmIdentityConverter().convertByUserIdList(users));

		return list;
	}

	/**
	 * Widens each DefaultPartyUserPo to User one element at a time, since a
	 * List<DefaultPartyUserPo> is not assignable to a List<User>; an empty input yields an
	 * immutable empty list.
	 */
	private List<User> cast2User(List<DefaultPartyUserPo> users) {
		if (BeanUtils.isEmpty(users)) {
			return Collections.emptyList();
		}
		List<User> res = new ArrayList<>();
		for (User user : users) {
			res.add(user);
		}
		return res;
	}

}
