/*
 * Works out the task candidates for an organisation-grade rule in two stages. It first collects
 * organisations from the start user, the previous or current user, a list of aliases, or an
 * executor variable. With relations enabled, it then asks partyUserService for users tied to each
 * matching organisation by relation, grade and find strategy. Otherwise it returns the
 * organisations themselves as party identities. Any failed service result is rethrown as a
 * BaseException.
 */
package com.lc.ibps.bpmn.plugin.usercalc.orggrade.runtime;

import com.lc.ibps.api.base.model.User;
import com.lc.ibps.api.org.constant.PartyType;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.plugin.define.IBpmPluginDefine;
import com.lc.ibps.bpmn.api.plugin.session.BpmUserCalcPluginSession;
import com.lc.ibps.bpmn.plugin.core.runtime.AbstractUserCalcPlugin;
import com.lc.ibps.bpmn.plugin.usercalc.ExecutorVar;
import com.lc.ibps.bpmn.plugin.usercalc.UserCalcHelper;
import com.lc.ibps.bpmn.plugin.usercalc.orggrade.def.OrgGradePluginDefine;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.api.IPartyEntityService;
import com.lc.ibps.org.api.IPartyUserService;
import com.lc.ibps.org.party.persistence.entity.DefaultPartyUserPo;
import com.lc.ibps.org.party.persistence.entity.PartyEntityPo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

/**
 * 组织等级人员计算插件。
 */
public class OrgGradePlugin extends AbstractUserCalcPlugin {

	@Resource
	private IPartyUserService partyUserService;
	@Resource
	private IPartyEntityService partyEntityService;

	@Override
	public List<BpmIdentity> queryByPluginDef(BpmUserCalcPluginSession pluginSession, IBpmPluginDefine pluginDef) {
		List<BpmIdentity> list = new ArrayList<BpmIdentity>();
		OrgGradePluginDefine def = (OrgGradePluginDefine) pluginDef;
		Map<String, Object> vars = pluginSession.getVariables();
		String source = def.getSource();
		String orgType = def.getOrgType();
		// Without an organisation type no lookup runs and the result is an empty list.
		if (StringUtil.isEmpty(orgType)) {
			return list;
		}

		List<PartyEntityPo> orgs = new ArrayList<PartyEntityPo>();
		if ("start".equals(source)) { // 发起人
			// The startUser process variable is cast to String, so it must hold the user id as
			// text.
			String startId = (String) vars.get("startUser");
			APIResult<List<PartyEntityPo>> orgResult = partyEntityService.findByUserIdPartyType(startId, PartyType.ORG.getValue());
			if (orgResult.isFailed()) {
				throw new BaseException(orgResult.getCause());
			}
			orgs = orgResult.getData();
		} else if ("prev".equals(source)) { // 上一步执行人
			String userId = null;
			// In preview mode the thread-local flag is set, no lookup runs, orgs stays empty, and
			// so the result is empty.
			if (AbstractUserCalcPlugin.isPreViewModel.get() == null) {// 如果不是“预览模式”下
				// The previous user is preferred, and curUser must be present when prevUser is
				// absent, because its value is dereferenced.
				if (vars.containsKey("prevUser")) {
					userId = vars.get("prevUser").toString();
				} else {
					userId = vars.get("curUser").toString();
				}
				APIResult<List<PartyEntityPo>> orgResult = partyEntityService.findByUserIdPartyType(userId, PartyType.ORG.getValue());
				if (orgResult.isFailed()) {
					throw new BaseException(orgResult.getCause());
				}
				orgs = orgResult.getData();
			}
		} else if ("spec".equals(source)) { // 指定用户组
			String orgAlias = def.getOrgAlias();
			// The aliases are split on commas, and blank pieces are skipped, so "a,,b" looks up
			// only "a" and "b". An alias with no matching organisation is dropped quietly.
			String[] orgAliasArr = orgAlias.split(",");
			PartyEntityPo org = null;
			for (String orgAlias_ : orgAliasArr) {
				if (StringUtil.isNotEmpty(orgAlias_)) {
					APIResult<PartyEntityPo> orgResult = partyEntityService.getByAliasPartyType(orgAlias_, PartyType.ORG.getValue());
					if (orgResult.isFailed()) {
						throw new BaseException(orgResult.getCause());
					}
					org = orgResult.getData();
					if (org != null) {
						orgs.add(org);
					}
				}
			}
		} else if ("var".equals(source)) { // 变量
			ExecutorVar executorVar = def.getExecutorVar();
			UserCalcHelper uch = new UserCalcHelper();
			List<String> pks = uch.getCalcsPKByExecutor(executorVar, pluginSession);
			for (String pk : pks) {
				// The executor type is checked for each key. A user key adds all of that user's
				// organisations, and any other key is read as an organisation alias.
				if ("user".equals(executorVar.getExecutorType())) {// 当变量执行者类型为用户时，转换得到组织实体集合赋值给orgs
					APIResult<List<PartyEntityPo>> orgResult = partyEntityService.findByUserIdPartyType(pk, PartyType.ORG.getValue());
					if (orgResult.isFailed()) {
						throw new BaseException(orgResult.getCause());
					}
					if (BeanUtils.isNotEmpty(orgResult.getData())) {
						orgs.addAll(orgResult.getData());
					}
				} else {// 当变量执行者类型为组时，直接赋值给orgs
					APIResult<PartyEntityPo> orgResult = partyEntityService.getByAlias(pk);
					if (orgResult.isFailed()) {
						throw new BaseException(orgResult.getCause());
					}
					PartyEntityPo g = orgResult.getData();
					// Only this branch filters by orgType while collecting. Organisations from the
					// other sources are filtered later, and only when relations are enabled.
					if (g != null && g.getIdentityType().equals(orgType)) {
						orgs.add(g);
					}
				}
			}
		}

		// 查询人员
		if (def.isSupportRelation()) {// 支持获取组织人员
			List<DefaultPartyUserPo> users = new ArrayList<DefaultPartyUserPo>();
			for (PartyEntityPo org : orgs) {
				// Organisations whose identity type differs from the configured orgType add no
				// users.
				if (org.getIdentityType().equals(def.getOrgType())) {
					APIRequest request = new APIRequest();
					request.addParameters("path", org.getPath());
					request.addParameters("relationType", def.getRelationType());
					request.addParameters("grade", def.getGrade());
					request.addParameters("strategy", def.getFindStrategy());
					// The service receives the organisation path plus relation type, grade and
					// strategy as request parameters.
					APIResult<List<DefaultPartyUserPo>> userResult = partyUserService.findByPartyGradeRel(request);// 通过用户组和关系查找用户
					if (userResult.isFailed()) {
						throw new BaseException(userResult.getCause());
					}
					if (BeanUtils.isNotEmpty(userResult.getData())) {
						users.addAll(userResult.getData());
					}
				}
			}
			// Users are not deduplicated, so a user reached through two organisations appears
			// twice in this list.
			List<String> usersList = new ArrayList<String>();
			for (User u : users) {
				usersList.add(u.getUserId());
			}
			list = getBpmIdentityConverter().convertByUserIdList(usersList);
		} else {// 不支持获取组织人员
			// Without relation lookup every collected organisation becomes a "party" identity,
			// whatever its identity type.
			List<Map<String, String>> gs = new ArrayList<Map<String, String>>();
			for (PartyEntityPo org : orgs) {
				Map<String, String> rs = new HashMap<String, String>();
				rs.put("id", org.getId());
				rs.put("name", org.getName());
				rs.put("type", "party");
				rs.put("partyType", org.getIdentityType());
				gs.add(rs);
			}
			list.addAll(getBpmIdentityConverter().convertByMapList(gs));
		}
		return list;
	}

}
