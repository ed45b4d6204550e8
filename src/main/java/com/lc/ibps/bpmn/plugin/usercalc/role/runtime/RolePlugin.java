/*
 * Resolves the participants of a process step from role settings and returns the roles themselves
 * as identities, not the users in them. The source in the definition selects the lookup: for
 * "start" it takes the roles of the startUser variable; for "prev" the roles of prevUser, or
 * curUser if prevUser is absent; for "spec" each comma-separated role alias; for "node" the roles
 * of the auditor on the latest approval at the configured node. A call to the party services that
 * reports failure becomes a BaseException. The roles found are turned into maps and passed to the
 * inherited identity converter.
 */
package com.lc.ibps.bpmn.plugin.usercalc.role.runtime;

import com.lc.ibps.api.base.model.PartyEntity;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.task.IBpmTaskApproval;
import com.lc.ibps.bpmn.api.plugin.define.IBpmPluginDefine;
import com.lc.ibps.bpmn.api.plugin.session.BpmUserCalcPluginSession;
import com.lc.ibps.bpmn.api.service.BpmApprovalService;
import com.lc.ibps.bpmn.plugin.core.runtime.AbstractUserCalcPlugin;
import com.lc.ibps.bpmn.plugin.usercalc.role.def.RolePluginDefine;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.api.IPartyEntityService;
import com.lc.ibps.org.api.IPartyRoleService;
import com.lc.ibps.org.party.persistence.entity.DefaultPartyRolePo;
import com.lc.ibps.org.party.persistence.entity.PartyEntityPo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * <pre>
 * 描述：流程参与者计算插件--角色
 * </pre>
 *
 */
public class RolePlugin extends AbstractUserCalcPlugin {
	/**
	 * Both party services and the approval service are injected by Spring, so the plugin must be
	 * created as a managed bean for these fields to be set.
	 */
	@Autowired
	private IPartyRoleService partyRoleService;
	@Autowired
	private IPartyEntityService partyEntityService;
	@Resource
	private BpmApprovalService bpmApprovalService;

	@Override
	public List<BpmIdentity> queryByPluginDef(BpmUserCalcPluginSession pluginSession, IBpmPluginDefine pluginDef) {
		RolePluginDefine def = (RolePluginDefine)pluginDef;
		return getIdentity(def, pluginSession);
	}
	
	/**
	 * An empty role list returns an immutable empty list, so the converter is never called with
	 * nothing to convert.
	 */
	private List<BpmIdentity> getIdentity(RolePluginDefine def, BpmUserCalcPluginSession pluginSession) {
		Map<String, Object> vars = pluginSession.getVariables();
		String source = def.getSource();
		List<PartyEntity> list = getRoles(def, pluginSession, vars, source);
		if (BeanUtils.isNotEmpty(list)) {
			return getIdentity(list);
		} else {
			return Collections.emptyList();
		}
	}


	private  List<PartyEntity> getRoles(RolePluginDefine def, BpmUserCalcPluginSession pluginSession, Map<String, Object> vars, String source) {
		List<PartyEntity> list=new ArrayList<PartyEntity> ();
		
		if("start".equals(source)){
			// The start user's id is read from the process variables and must be a String, or the
			// cast fails.
			String startId = (String) vars.get("startUser");
			APIResult<List<DefaultPartyRolePo>> rolesResult = partyRoleService.findByUserId(startId);
			
			if (!rolesResult.isSuccess()) {
				throw new BaseException(rolesResult.getCause());
			}

			list = cast2Entity(rolesResult.getData());
				
			
		}else if("prev".equals(source)){
			String userId = null;
			// The lookup runs only when isPreViewModel holds no value; otherwise the list stays
			// empty.
			if (isPreViewModel.get() == null) {
				// prevUser is preferred; curUser is used only when that key is absent.
				if (vars.containsKey("prevUser")) {
					userId = vars.get("prevUser").toString();
				} else {
					userId = vars.get("curUser").toString();
				}
				APIResult<List<DefaultPartyRolePo>> rolesResult = this.partyRoleService.findByUserId(userId);

				if (!rolesResult.isSuccess()) {
					throw new BaseException(rolesResult.getCause());
				}

				list = cast2Entity(rolesResult.getData());
			}
		}else if("spec".equals(source)){// 指定角色
			String roleAlias = def.getRoleKey();
			if (roleAlias==null) return Collections.emptyList();
			list= getByRoleAlias(roleAlias, pluginSession);
			
		}else if("node".equals(source)){
			// The process instance id comes from the "instanceId_" variable and scopes the
			// approval query to the current instance.
			String processInstanceId =(String) pluginSession.getVariables().get("instanceId_");
			List<IBpmTaskApproval> taskOpinionList=bpmApprovalService.findByInstNodeId(processInstanceId, def.getNodeId(), false);
			IBpmTaskApproval taskOpinion=null;
			// The last entry is taken as the latest approval; with three approvals at the node,
			// index 2 is used. With no approvals the list stays empty.
			if (taskOpinionList.size()>0) {
				taskOpinion =taskOpinionList.get(taskOpinionList.size()-1);
			}
			if(taskOpinion!=null){
				APIResult<List<DefaultPartyRolePo>> rolesResult = this.partyRoleService.findByUserId(taskOpinion.getAuditor());
				if (!rolesResult.isSuccess()) {
					throw new BaseException(rolesResult.getCause());
				}
				list = cast2Entity(rolesResult.getData());
			}
		}
		return list;
	}

	
	/**
	 * Each role becomes one map with a fixed type of "party" and its own identity type as
	 * partyType, the shape convertByMapList takes.
	 */
	private List<BpmIdentity> getIdentity(List<PartyEntity>rslist ){
		List<Map<String, String>> gs= new ArrayList<Map<String, String>>();
		for (PartyEntity itm: rslist) {
			Map<String, String> rs= new HashMap<String, String>();
			rs.put("id", itm.getId());
			rs.put("name", itm.getName());
			rs.put("type", "party");
			rs.put("partyType", itm.getIdentityType());
			gs.add(rs);
		}
		return getBpmIdentityConverter().convertByMapList(gs);
	}

	/**
	 * 根据别名获取角色。
	 * 
	 * @param roleAlias
	 * @param pluginSession
	 * @return
	 */
	private List<PartyEntity> getByRoleAlias(String roleAlias, BpmUserCalcPluginSession pluginSession) {
		List<PartyEntity> list = new ArrayList<PartyEntity>();
		// For "a,b" two lookups are made; the parts are not trimmed, so "a, b" looks up " b". An
		// alias that returns no entity is skipped, but a failed call throws.
		String[] roleAliasArr = roleAlias.split(",");
		for (String roleAlias_ : roleAliasArr) {
			APIResult<PartyEntityPo> entityResult = this.partyEntityService.getByAlias(roleAlias_);
			PartyEntityPo role = null;

			if (!entityResult.isSuccess()) {
				throw new BaseException(entityResult.getCause());
			} else {
				role = entityResult.getData();
			}
			if (BeanUtils.isNotEmpty(role)) {
				list.add(role);
			}
		}
		return list;
	}
	
	

	/**
	 * 转换。
	 * 
	 * @param roles
	 * @return
	 */
	private List<PartyEntity> cast2Entity(List<DefaultPartyRolePo> roles) {
		// Null or empty input gives an immutable empty list. Otherwise each role is added
		// unchanged, since DefaultPartyRolePo is already a PartyEntity.
		if (BeanUtils.isEmpty(roles)) {
			return Collections.emptyList();
		}

		List<PartyEntity> list = new ArrayList<PartyEntity>();
		for (DefaultPartyRolePo role : roles) {
			list.add(role);
		}
		return list;
	}
}
