/*
 * Resolves the position-based rule into party identities at run time. queryByPluginDef hands the
 * define and session to getIdentity, which asks getPoses for position entities according to
 * source. When any are found, it converts them into identities through the inherited converter.
 * Positions come either from a user's assignments, where the user is the starter, the previous or
 * current actor, or the last auditor of a given node, or from a direct lookup by alias. A failed
 * service call raises a BaseException carrying its cause.
 */
package com.lc.ibps.bpmn.plugin.usercalc.pos.runtime;

import com.lc.ibps.api.base.model.PartyEntity;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.task.IBpmTaskApproval;
import com.lc.ibps.bpmn.api.plugin.define.IBpmPluginDefine;
import com.lc.ibps.bpmn.api.plugin.session.BpmUserCalcPluginSession;
import com.lc.ibps.bpmn.api.service.BpmApprovalService;
import com.lc.ibps.bpmn.plugin.core.runtime.AbstractUserCalcPlugin;
import com.lc.ibps.bpmn.plugin.usercalc.pos.def.PosPluginDefine;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.api.IPartyEntityService;
import com.lc.ibps.org.api.IPartyPositionService;
import com.lc.ibps.org.party.persistence.entity.PartyEntityPo;
import com.lc.ibps.org.party.persistence.entity.PartyPositionPo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 岗位插件。
 */
public class PosPlugin extends AbstractUserCalcPlugin {

	@Autowired
	private IPartyPositionService partyPositionService;
	@Autowired
	private IPartyEntityService partyEntityService;
	// spring    
	@Resource
	private BpmApprovalService bpmApprovalService;

	public List<BpmIdentity> queryByPluginDef(BpmUserCalcPluginSession pluginSession, IBpmPluginDefine pluginDef) {

		PosPluginDefine def = (PosPluginDefine) pluginDef;
		return getIdentity(def, pluginSession);
	}

	/**
	 * Returns an empty list when no positions were found, so the converter is never called with an
	 * empty input.
	 */
	private List<BpmIdentity> getIdentity(PosPluginDefine def, BpmUserCalcPluginSession pluginSession) {
		Map<String, Object> vars = pluginSession.getVariables();
		String source = def.getSource();
		List<PartyEntity> list = getPoses(def, pluginSession, vars, source);
		if (BeanUtils.isNotEmpty(list)) {
			return getIdentity(list);
		}
		return Collections.emptyList();
	}

	/**
	 * 根据条件获取岗位实体
	 * 
	 * @param def
	 * @param pluginSession
	 * @param vars
	 * @param source
	 * @return
	 */
	private List<PartyEntity> getPoses(PosPluginDefine def, BpmUserCalcPluginSession pluginSession, Map<String, Object> vars, String source) {
		List<PartyEntity> list = new ArrayList<>(); //返回对象
		if ("start".equals(source)) { // 发起人岗位
			// The starter's id is read from the startUser process variable, and all of that user's
			// positions are taken.
			String startId = (String) vars.get("startUser");
			APIResult<List<PartyPositionPo>> positionResult = partyPositionService.findByUserId(startId);
			if (!positionResult.isSuccess()) {
				throw new BaseException(positionResult.getCause());
			}
			if (BeanUtils.isNotEmpty(positionResult.getData())) {
				list.addAll(positionResult.getData());
			}
		} else if ("prev".equals(source)) { // 上一步执行人岗位
			String userId = null;
			// In preview mode the thread-local flag is set and no lookup is made, so prev yields
			// no positions. Otherwise prevUser is preferred, and curUser is the fallback when no
			// previous actor is recorded.
			if (AbstractUserCalcPlugin.isPreViewModel.get() == null) {    // 非预览
				if (vars.containsKey("prevUser")) {    // 上一步执行人
					userId = vars.get("prevUser").toString();
				} else {    // 当前执行人
					userId = vars.get("curUser").toString();
				}
				APIResult<List<PartyPositionPo>> positionResult = partyPositionService.findByUserId(userId);
				if (!positionResult.isSuccess()) {
					throw new BaseException(positionResult.getCause());
				}
				
				if (BeanUtils.isNotEmpty(positionResult.getData())) {
					list.addAll(positionResult.getData());
				}
			}
		} else if ("spec".equals(source)) { // 指定岗位
			String posAlias = def.getPosKey(); // 别名
			// A missing posKey ends the lookup with no positions; otherwise the key may list
			// several aliases separated by commas.
			if (posAlias == null) {
				return Collections.emptyList();
			}
			list = getByPosAlias(posAlias, pluginSession);
		} else if ("node".equals(source)) {    // 指定节点
			
			String processInstanceId = (String) pluginSession.getVariables().get("instanceId_");
			List<IBpmTaskApproval> taskOpinionList = bpmApprovalService.findByInstNodeId(processInstanceId, def.getNodeId(), false);
			IBpmTaskApproval taskOpinion = null;
			// Of the approvals recorded for that node in this instance, the last in the returned
			// order is used; for example, three records give index 2. Its auditor's positions are
			// returned, and no record means no positions.
			if (taskOpinionList.size() > 0) {
				taskOpinion = taskOpinionList.get(taskOpinionList.size() - 1);
			}
			if (taskOpinion != null) {
				APIResult<List<PartyPositionPo>> positionResult = partyPositionService.findByUserId(taskOpinion.getAuditor());
				if (!positionResult.isSuccess()) {
					throw new BaseException(positionResult.getCause());
				}
				if (BeanUtils.isNotEmpty(positionResult.getData())) {
					list.addAll(positionResult.getData());
				}
			}
		}
		
		return list;
	}

	/**
	 * 获取身份
	 * @param rslist
	 * @return
	 */
	private List<BpmIdentity> getIdentity(List<PartyEntity> rslist) {
		// Each entity becomes a map tagged with type party and with its identity type as
		// partyType, which is the shape the converter's map-list call takes.
		List<Map<String, String>> gs = new ArrayList<>();
		for (PartyEntity itm : rslist) {
			Map<String, String> rs = new HashMap<>();
			rs.put("id", itm.getId());
			rs.put("name", itm.getName());
			rs.put("type", "party");
			rs.put("partyType", itm.getIdentityType());
			gs.add(rs);
		}

		return getBpmIdentityConverter().convertByMapList(gs);
	}

	/**
	 * @param posAlias
	 * @param pluginSession
	 * @return
	 */
	private List<PartyEntity> getByPosAlias(String posAlias, BpmUserCalcPluginSession pluginSession) {
		List<PartyEntity> list = new ArrayList<>();
		// For a posKey of a,b, each alias is looked up in turn. Aliases with no entity are
		// skipped, while a failed call aborts the whole lookup.
		String[] posAliasArr = posAlias.split(",");
		for (String posAlias_ : posAliasArr) {
			APIResult<PartyEntityPo> entityResult = partyEntityService.getByAlias(posAlias_);
			PartyEntityPo position = null;
			if (!entityResult.isSuccess()) {
				throw new BaseException(entityResult.getCause());
			}
			position = entityResult.getData();
			if (BeanUtils.isNotEmpty(position)) {
				list.add(position);
			}
		}
		return list;
	}

}
