/*
 * Works out which users or organizations should receive a task, based on an organization-manager
 * definition. getOrgs first resolves a list of organizations from the configured source. That
 * source is the start user, the previous or current user, an executor variable, fixed aliases, or
 * the last approver of a given node. queryByPluginDef then chooses between two outputs. One
 * expands each organization into its manager users, removing duplicates. The other returns the
 * organizations themselves as identities of party type "orgManager". Each lookup against the
 * injected party services throws BaseException when the service reports failure, so a single
 * failed call aborts the whole calculation.
 */
package com.lc.ibps.bpmn.plugin.usercalc.orgmanager.runtime;

import com.lc.ibps.api.base.model.PartyEntity;
import com.lc.ibps.api.org.constant.PartyRelType;
import com.lc.ibps.api.org.constant.PartyType;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.bpmn.api.constant.ExtractType;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.task.IBpmTaskApproval;
import com.lc.ibps.bpmn.api.plugin.define.IBpmPluginDefine;
import com.lc.ibps.bpmn.api.plugin.session.BpmUserCalcPluginSession;
import com.lc.ibps.bpmn.api.service.BpmApprovalService;
import com.lc.ibps.bpmn.plugin.core.runtime.AbstractUserCalcPlugin;
import com.lc.ibps.bpmn.plugin.usercalc.ExecutorVar;
import com.lc.ibps.bpmn.plugin.usercalc.UserCalcHelper;
import com.lc.ibps.bpmn.plugin.usercalc.orgmanager.def.OrgManagerPluginDefine;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.api.IPartyEntityService;
import com.lc.ibps.org.api.IPartyOrgService;
import com.lc.ibps.org.api.IPartyUserService;
import com.lc.ibps.org.party.persistence.entity.DefaultPartyUserPo;
import com.lc.ibps.org.party.persistence.entity.PartyEntityPo;
import com.lc.ibps.org.party.persistence.entity.PartyOrgPo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 组织负责人
 */
public class OrgManagerPlugin extends AbstractUserCalcPlugin {

	/**
	 * Used only by the "node" source to read the approval history of a process instance.
	 */
	@Resource
	private BpmApprovalService bpmApprovalService;

	@Autowired
	private IPartyUserService partyUserService;

	@Autowired
	private IPartyOrgService partyOrgService;

	@Autowired
	private IPartyEntityService partyEntityService;

	@Override
	public List<BpmIdentity> queryByPluginDef(BpmUserCalcPluginSession pluginSession, IBpmPluginDefine pluginDef) {
		OrgManagerPluginDefine def = (OrgManagerPluginDefine) pluginDef;
		List<PartyEntityPo> list = getOrgs(def, pluginSession);
		ExtractType extractType = def.getExtract();
		// Only the EXACT_EXACT_USER extract key resolves to individual manager users; every other
		// extract type returns organization-level identities.
		if (extractType.getKey().equals(ExtractType.EXACT_EXACT_USER.getKey())) {
			return getBpmIdentitys(list);
		}
		return getIdentity(list);
	}

	/**
	 * 封装组织负责人的人员信息
	 * 
	 * @param list 组织列表
	 * @return 去重后的负责人身份列表
	 */
	private List<BpmIdentity> getBpmIdentitys(List<PartyEntityPo> list) {
		// A List with contains() removes duplicates while keeping first-seen order. For example, a
		// user who manages two resolved organizations is added once.
		List<String> users = new ArrayList<>();
		for (PartyEntity entity : list) {
			// Managers are looked up by the organization's alias, not its id, through the
			// ORG_MANAGER relation type.
			APIResult<List<DefaultPartyUserPo>> usersResult = partyUserService.findByPartyRelation(entity.getAlias(),
					PartyType.ORG.getValue(), PartyRelType.ORG_MANAGER.key());
			if (usersResult.isSuccess()) {
				List<DefaultPartyUserPo> userPos = usersResult.getData();
				if (BeanUtils.isNotEmpty(userPos)) {
					for (int idx = 0; idx < userPos.size(); idx++) {
						DefaultPartyUserPo user = userPos.get(idx);
						if (!BeanUtils.isEmpty(user)) {
							String uid = user.getUserId();
							if (!users.contains(uid)) {
								users.add(uid);
							}
						}
					}
				}
			} else {
				throw new BaseException(usersResult.getCause());
			}
		}

		return this.getBpmIdentityConverter().convertByUserIdList(users);
	}

	/**
	 * 获取组织
	 * 
	 * @param def
	 * @param pluginSession
	 * @return 组织列表
	 */
	private List<PartyEntityPo> getOrgs(OrgManagerPluginDefine def, BpmUserCalcPluginSession pluginSession) {
		Map<String, Object> vars = pluginSession.getVariables();
		String source = def.getSource();
		List<PartyEntityPo> list = new ArrayList<PartyEntityPo>();
		if ("start".equals(source)) {
			// The start user id is read from the "startUser" process variable.
			String startId = (String) vars.get("startUser");
			APIResult<List<PartyEntityPo>> orgResult = partyEntityService.findByUserIdPartyType(startId,PartyType.ORG.getValue());
			if (orgResult.isFailed()) {
				throw new BaseException(orgResult.getCause());
			}
			list = orgResult.getData();
		} else if ("prev".equals(source)) {
			String userId = null;
			// While the thread-local preview flag is set, no lookup happens and the "prev" source
			// yields an empty list.
			if (AbstractUserCalcPlugin.isPreViewModel.get() == null) {
				// "prevUser" is preferred; "curUser" is the fallback when there is no previous
				// user.
				if (vars.containsKey("prevUser")) {
					userId = vars.get("prevUser").toString();
				} else {
					userId = vars.get("curUser").toString();
				}
				APIResult<List<PartyEntityPo>> orgResult = partyEntityService.findByUserIdPartyType(userId, PartyType.ORG.getValue());
				if (orgResult.isFailed()) {
					throw new BaseException(orgResult.getCause());
				}
				list = orgResult.getData();
			}
		} else if ("var".equals(source)) {
			ExecutorVar executorVar = def.getVar();
			UserCalcHelper uch = new UserCalcHelper();
			List<String> pks = uch.getCalcsPKByExecutor(executorVar, pluginSession);
			// For a "consVar" variable the ids are user ids, which are swapped for their
			// organizations' ids before the entity lookup.
			pks = checkIsConsVar(executorVar, pks);
			for (String pk : pks) {
				// The null party type lets the id match any party kind. An id with no entity is
				// skipped, not treated as an error.
				APIResult<PartyEntityPo> entityResult = partyEntityService.getByIdPartyType(pk, null);
				if (entityResult.isSuccess()) {
					if (BeanUtils.isNotEmpty(entityResult.getData())) {
						list.add(entityResult.getData());
					}
				} else {
					throw new BaseException(entityResult.getCause());
				}
			}
		} else if ("spec".equals(source)) {
			String orgAlias = def.getOrgKey();
			// A null key returns an immutable empty list, so no aliases are queried.
			if (orgAlias == null) {
				return Collections.emptyList();
			}
			list = getByOrgAlias(orgAlias, pluginSession);
		} else if ("node".equals(source)) {// 取指定节点最后一位审批人的组织
			String processInstanceId = (String) pluginSession.getVariables().get("instanceId_");
			// Approvals are taken in the order the service returns them, and the last one is
			// treated as the node's latest approver; with no approvals the list stays empty.
			List<IBpmTaskApproval> taskOpinionList = bpmApprovalService.findByInstNodeId(processInstanceId, def.getNodeId(), false);
			IBpmTaskApproval taskOpinion = null;
			if (taskOpinionList.size() > 0) {
				taskOpinion = taskOpinionList.get(taskOpinionList.size() - 1);
			}
			if (taskOpinion != null) {
				APIResult<List<PartyEntityPo>> orgResult = partyEntityService.findByUserIdPartyType(taskOpinion.getAuditor(), PartyType.ORG.getValue());
				if (orgResult.isFailed()) {
					throw new BaseException(orgResult.getCause());
				}
				list = orgResult.getData();
			}
		}
		return list;
	}

	/**
	 * 根据组织的ALIAS查询组织实体
	 * 
	 * @param orgAlias 逗号分隔的组织别名
	 * @param pluginSession
	 * @return 组织列表
	 */
	private List<PartyEntityPo> getByOrgAlias(String orgAlias, BpmUserCalcPluginSession pluginSession) {
		List<PartyEntityPo> list = new ArrayList<PartyEntityPo>();
		// Aliases are split on commas without trimming, so "a,b" means two lookups, and "a, b"
		// looks up " b" with a leading space.
		String[] orgAliasArr = orgAlias.split(",");
		for (String orgAlias_ : orgAliasArr) {
			APIResult<PartyEntityPo> entityResult = partyEntityService.getByAlias(orgAlias_);
			if (!entityResult.isSuccess()) {
				throw new BaseException(entityResult.getCause());
			}
			// An alias that resolves to no entity is skipped silently.
			if (BeanUtils.isNotEmpty(entityResult.getData())) {
				list.add(entityResult.getData());
			}
		}
		return list;
	}

	/**
	 * 执行人变量来源为consVar时，将人员ID换成其所属组织的ID；没有查到组织时原样返回
	 * 
	 * @param executorVar
	 * @param pks
	 * @return 组织ID列表或原ID列表
	 */
	private List<String> checkIsConsVar(ExecutorVar executorVar, List<String> pks) {
		// Worked example: pks [u1, u2], where u1 belongs to o1 and o2 and u2 to none, gives [o1,
		// o2]. If no user has any organization, the original user ids are returned unchanged.
		// Duplicate organization ids are not removed.
		if ("consVar".equals(executorVar.getSource())) {
			List<String> temp = new ArrayList<String>();
			for (int i = 0; i < pks.size(); i++) {
				APIResult<List<PartyOrgPo>> orgsResult = partyOrgService.findByUserId(pks.get(i));
				if (!orgsResult.isSuccess()) {
					throw new BaseException(orgsResult.getCause());
				}
				List<PartyOrgPo> orgList = orgsResult.getData();
				if (BeanUtils.isNotEmpty(orgList)) {
					for (PartyOrgPo partyOrgPo : orgList) {
						temp.add(partyOrgPo.getId());
					}
				}
			}
			if (BeanUtils.isNotEmpty(temp)) {
				return temp;
			}
		}
		return pks;
	}

	/**
	 * 将组织封装为组织负责人类型的身份信息
	 * 
	 * @param rslist 组织列表
	 * @return 身份列表
	 */
	private List<BpmIdentity> getIdentity(List<PartyEntityPo> rslist) {
		// Each organization becomes a map with id, name, type "party" and partyType "orgManager",
		// which the identity converter turns into a BpmIdentity.
		List<Map<String, String>> gs = new ArrayList<Map<String, String>>();
		for (PartyEntity itm : rslist) {
			Map<String, String> rs = new HashMap<String, String>();
			rs.put("id", itm.getId());
			rs.put("name", itm.getName());
			rs.put("type", "party");
			rs.put("partyType", "orgManager");
			gs.add(rs);
		}
		return this.getBpmIdentityConverter().convertByMapList(gs);
	}

}
