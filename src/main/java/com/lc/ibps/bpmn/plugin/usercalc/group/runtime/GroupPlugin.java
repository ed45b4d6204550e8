/*
 * Resolves the user groups that a node's user calculation turns into candidate identities,
 * choosing them by the definition's source: the starter's groups, the previous or current user's
 * groups, groups loaded by primary keys computed from process variables, configured group keys, or
 * the groups of the last auditor of a named node. queryByPluginDef casts the definition and passes
 * it to getIdentity, which gathers groups through getGroups and turns each one into a map for the
 * base class's identity converter. A failed service result raises BaseException, except in key
 * lookup, where failures are skipped. No groups or an unknown source yields an empty list.
 */
package com.lc.ibps.bpmn.plugin.usercalc.group.runtime;

import com.lc.ibps.api.base.model.PartyGroup;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.task.IBpmTaskApproval;
import com.lc.ibps.bpmn.api.plugin.define.IBpmPluginDefine;
import com.lc.ibps.bpmn.api.plugin.session.BpmUserCalcPluginSession;
import com.lc.ibps.bpmn.api.service.BpmApprovalService;
import com.lc.ibps.bpmn.plugin.core.runtime.AbstractUserCalcPlugin;
import com.lc.ibps.bpmn.plugin.usercalc.ExecutorVar;
import com.lc.ibps.bpmn.plugin.usercalc.UserCalcHelper;
import com.lc.ibps.bpmn.plugin.usercalc.group.def.GroupPluginDefine;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.api.IPartyGroupService;
import com.lc.ibps.org.party.persistence.entity.PartyGroupPo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 用户组的计算插件
 */
public class GroupPlugin extends AbstractUserCalcPlugin {

	/**
	 * Group lookups go to the org service; the approval service is used only by the node source,
	 * to find who handled that node.
	 */
	@Autowired
	private IPartyGroupService partyGroupService;
	@Resource
	private BpmApprovalService bpmApprovalService;

	@Override
	public List<BpmIdentity> queryByPluginDef(BpmUserCalcPluginSession pluginSession, IBpmPluginDefine pluginDef) {
		// The cast needs a GroupPluginDefine; any other definition type fails with
		// ClassCastException.
		GroupPluginDefine def = (GroupPluginDefine) pluginDef;
		return getIdentity(def, pluginSession);
	}

	/**
	 * 指定的计算组的运行时
	 * 
	 * @param def              插件定义参数
	 * @param pluginSession    插件会话信息，执行过程中的信息会保存在session中
	 * @return
	 */
	private List<BpmIdentity> getIdentity(GroupPluginDefine def, BpmUserCalcPluginSession pluginSession) {
		Map<String, Object> vars = pluginSession.getVariables(); // 获取节点变量map
		String source = def.getSource();

		List<PartyGroupPo> list = getGroups(def, pluginSession, vars, source); // 组列表

		// Skips the converter when no group was found and returns an immutable empty list.
		if (BeanUtils.isEmpty(list)) {
			return Collections.emptyList();
		}
		return getIdentity(list);
	}

	/**
	 * 获取组
	 * 
	 * @param def              插件定义参数
	 * @param pluginSession    插件会话信息，执行过程中的信息会保存在session中
	 * @param vars
	 * @param source
	 * @return
	 */
	private List<PartyGroupPo> getGroups(GroupPluginDefine def, BpmUserCalcPluginSession pluginSession,
			Map<String, Object> vars, String source) {
		List<PartyGroupPo> list = new ArrayList<PartyGroupPo>();
		// 发起人
		if ("start".equals(source)) {
			// The starter id is read under "startUser" and must be a String, or the cast fails.
			String startId = (String) vars.get("startUser");

			APIResult<List<PartyGroupPo>> groupResult = partyGroupService.findGroupByUserId(startId);
			if (!groupResult.isSuccess()) {
				throw new BaseException(groupResult.getCause());
			}

			list = groupResult.getData();
		}
		// 上一步执行人
		else if ("prev".equals(source)) {
			String userId = null;
			// 预览模式下没有上一步执行用户
			if (AbstractUserCalcPlugin.isPreViewModel.get() == null) {
				// Falls back to "curUser" when there is no "prevUser" entry, so one of the two
				// must be present.
				if (vars.containsKey("prevUser")) {
					userId = vars.get("prevUser").toString();
				}
				else {
					userId = vars.get("curUser").toString();
				}

				APIResult<List<PartyGroupPo>> groupResult = partyGroupService.findGroupByUserId(userId);
				if (!groupResult.isSuccess()) {
					throw new BaseException(groupResult.getCause());
				}
				list = groupResult.getData();
			}
		}
		// 流程变量
		else if ("var".equals(source)) {
			ExecutorVar executorVar = def.getVar();
			UserCalcHelper uch = new UserCalcHelper();

			// 获取用户组PK
			List<String> pks = uch.getCalcsPKByExecutor(executorVar, pluginSession);

			for (String pk : pks) {
				APIResult<PartyGroupPo> groupResult = partyGroupService.loadCascade(pk);
				// One failed load aborts the whole calculation rather than dropping that key.
				if (groupResult.isSuccess())
					list.add(groupResult.getData());
				else
					throw new BaseException(groupResult.getCause());

			}
		}
		// 指定用户组
		else if ("spec".equals(source)) {
			String groupKey = def.getGroupKey();
			// An empty configured key means no groups rather than an error.
			if (StringUtil.isEmpty(groupKey)) {
				return Collections.emptyList();
			}

			list = findByGroupKey(groupKey);
		}
		// 指定节点
		else if ("node".equals(source)) {
			// 流程实例id
			String processInstanceId = (String) pluginSession.getVariables().get("instanceId_");
			// 通过节点id获取处理人
			List<IBpmTaskApproval> taskOpinionList = bpmApprovalService.findByInstNodeId(processInstanceId, def.getNodeId(), false);
			IBpmTaskApproval taskOpinion  = null;
			// Records are taken in the order the service returns them, and only the last one's
			// auditor is used; with no records the list stays empty.
			if (taskOpinionList.size() > 0) {
				taskOpinion = taskOpinionList.get(taskOpinionList.size() - 1);
			}
			if (taskOpinion != null) {
				// 根据用户id获取用户组
				APIResult<List<PartyGroupPo>> groupResult = partyGroupService.findGroupByUserId(taskOpinion.getAuditor()); 
				if (!groupResult.isSuccess()) {
					throw new BaseException(groupResult.getCause());
				}
				list = groupResult.getData();
			}
		}
		return list;
	}

	/**
	 * 获取身份
	 * 
	 * @param rslist
	 * @return
	 */
	private List<BpmIdentity> getIdentity(List<PartyGroupPo> rslist) {
		// Each group becomes a map of id, name and the fixed type and partyType "group", which the
		// base class converter turns into identities.
		List<Map<String, String>> gs = new ArrayList<Map<String, String>>();
		for (PartyGroup itm : rslist) {
			Map<String, String> rs = new HashMap<String, String>();
			rs.put("id", itm.getId());
			rs.put("name", itm.getName());
			rs.put("type", "group");
			rs.put("partyType", "group");
			gs.add(rs);
		}
		return getBpmIdentityConverter().convertByMapList(gs);
	}

	/**
	 * 通过组key（逗号分隔）获取用户组
	 * 
	 * @param groupKey
	 * @return
	 */
	private List<PartyGroupPo> findByGroupKey(String groupKey) {
		List<PartyGroupPo> list = new ArrayList<PartyGroupPo>();
		// Keys are split on commas without trimming, so "a, b" looks up "a" and " b".
		String[] groupKeyArr = groupKey.split(",");
		for (String groupKey_ : groupKeyArr) {
			APIResult<PartyGroupPo> groupResult = partyGroupService.getByKey(groupKey_);
			// A failed lookup or a missing group is skipped quietly, unlike the other sources,
			// which throw.
			if (groupResult.isSuccess() && BeanUtils.isNotEmpty(groupResult.getData())) {
				list.add(groupResult.getData());
			}
		}
		return list;
	}

}
