/*
 * Resolves the organizations that a workflow user-calculation step should target and returns them
 * as BpmIdentity entries. queryByPluginDef hands the define to getIdentity, which asks getOrgs for
 * the base organizations according to the define's source. It then optionally widens them with
 * child organizations and converts the result through the base class's identity converter. Lookups
 * go through the party entity, party org and approval services. A failed APIResult is rethrown as
 * a BaseException instead of being skipped.
 */
package com.lc.ibps.bpmn.plugin.usercalc.org.runtime;

import com.lc.ibps.api.base.model.PartyEntity;
import com.lc.ibps.api.org.constant.PartyType;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.task.IBpmTaskApproval;
import com.lc.ibps.bpmn.api.plugin.define.IBpmPluginDefine;
import com.lc.ibps.bpmn.api.plugin.session.BpmUserCalcPluginSession;
import com.lc.ibps.bpmn.api.service.BpmApprovalService;
import com.lc.ibps.bpmn.plugin.core.runtime.AbstractUserCalcPlugin;
import com.lc.ibps.bpmn.plugin.usercalc.ExecutorVar;
import com.lc.ibps.bpmn.plugin.usercalc.UserCalcHelper;
import com.lc.ibps.bpmn.plugin.usercalc.org.def.OrgPluginDefine;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.api.IPartyEntityService;
import com.lc.ibps.org.api.IPartyOrgService;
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
 * 计算组织的执行类。
 * <br>计算组织的类型表示如下：
 * <pre>
 *  发起人组织和产生变量<code>OrgPluginDefine.getVar()</code>表示的组织<br>
 *  指定用户组织、<br>
 *  上一步执行人的组织<br>
 *  指定节点审批人的组织<br><br>
 * </pre>
 */
public class OrgPlugin extends AbstractUserCalcPlugin {
	
	/**
	 * Supplies the approval history that the node source uses to find who last acted on a given
	 * node.
	 */
	@Resource
	private BpmApprovalService bpmApprovalService;
	
	@Autowired
	private IPartyEntityService partyEntityService;
	// 组织关系
	@Autowired
	private IPartyOrgService partyOrgService;

	@Override
	public List<BpmIdentity> queryByPluginDef(BpmUserCalcPluginSession pluginSession, IBpmPluginDefine pluginDef) {
		OrgPluginDefine def = (OrgPluginDefine) pluginDef;
		return getIdentity(def, pluginSession);
	}

	private List<BpmIdentity> getIdentity(OrgPluginDefine def, BpmUserCalcPluginSession pluginSession) {
		Map<String, Object> vars = pluginSession.getVariables();
		String source = def.getSource();
		boolean containSub=def.isContainsSub();
		List<PartyEntityPo> list = getOrgs(def, pluginSession, vars, source);
		List<PartyEntity> rslist=new ArrayList<PartyEntity>();
		if(BeanUtils.isNotEmpty(list)){
			rslist.addAll(list);
			if(containSub){
				for (PartyEntity entity : list) {
					List<PartyEntityPo> children = null;
					// Child organizations are fetched by the parent's alias, not its ID, and are
					// restricted to the org party type.
					APIResult<List<PartyEntityPo>> entitysResult = partyEntityService.findChildren(entity.getAlias(), PartyType.ORG.getValue(), true);
					if (entitysResult.isSuccess()) {
						children = entitysResult.getData();
					} else {
						throw new BaseException(entitysResult.getCause());
					}
					if (BeanUtils.isNotEmpty(children)) {
						// Removing before adding keeps one copy of a child that was already in the
						// list. Example: selected [A, B] with children of A being [B, C] gives [A]
						// after removal, then [A, B, C].
						rslist.removeAll(children);
						rslist.addAll(children);
					}
				}
			}
			return getIdentity(rslist);
		}
		// An empty or null organization list yields an empty identity list without calling the
		// converter.
		return Collections.emptyList();
	}

	private List<PartyEntityPo> getOrgs(OrgPluginDefine def, BpmUserCalcPluginSession pluginSession, Map<String, Object> vars, String source) {
		// Unknown sources, and prev while preview mode is set, return this empty list unchanged.
		List<PartyEntityPo> orgs = new ArrayList<PartyEntityPo>();
		if ("start".equals(source)) {
			// The starter's user ID is read from the process variables and resolved to the
			// organizations that user belongs to.
			String startId = (String) vars.get("startUser");
			//根据用户ID 获取所属的组织
			APIResult<List<PartyEntityPo>> orgResult =partyEntityService.findByUserIdPartyType(startId, PartyType.ORG.getValue());
			
			if (orgResult.isFailed()) {
				throw new BaseException(orgResult.getCause());
			}
			
			orgs = orgResult.getData();
		} else if ("prev".equals(source)) {
			String userId = null;
			// When the preview thread-local is set, no user lookup happens and the prev source
			// contributes no organizations. Otherwise the previous user is preferred, with the
			// current user as the fallback.
			if (AbstractUserCalcPlugin.isPreViewModel.get() == null) {
				if(vars.containsKey("prevUser")){
					userId = vars.get("prevUser").toString();
				}else{
					userId = vars.get("curUser").toString();
				}
				//根据用户ID 获取所属的组织
				APIResult<List<PartyEntityPo>> orgResult = partyEntityService.findByUserIdPartyType(userId, PartyType.ORG.getValue());
				
				if (orgResult.isFailed()) {
					throw new BaseException(orgResult.getCause());
				}
				
				orgs = orgResult.getData();
			}
		} else if ("var".equals(source)) {
			ExecutorVar executorVar = def.getVar();
			// 查询组织。
			UserCalcHelper uch = new UserCalcHelper();
			List<String> pks = uch.getCalcsPKByExecutor(executorVar, pluginSession);
			// For constant variables the computed keys are user IDs, which are swapped for those
			// users' organization IDs before lookup.
			pks = checkIsConsVar(executorVar, pks);
			PartyEntityPo org = null;
			for (String pk : pks) {
				//根据ID获取组织信息
				APIResult<PartyEntityPo> entityResult = partyEntityService.getByIdPartyType(pk,null);
				
				if (entityResult.isSuccess()) {
					// 根据id获取组织。
					org = entityResult.getData();
					if (BeanUtils.isNotEmpty(org)) {
						orgs.add(org);
					}
				} else {
					throw new BaseException(entityResult.getCause());
				}
			}
		} else if ("spec".equals(source)) {
			String orgAlias = def.getOrgKey();
			// A missing org key gives no organizations; otherwise the key is treated as a
			// comma-separated alias list.
			if (orgAlias == null)
				return Collections.emptyList();
			orgs = getByOrgAlias(orgAlias, pluginSession);
		}else if ("node".equals(source)) {
			String processInstanceId=(String) pluginSession.getVariables().get("instanceId_");
			List<IBpmTaskApproval> taskOpinionList = bpmApprovalService.findByInstNodeId(processInstanceId, def.getNodeId(), false);
			IBpmTaskApproval taskOpinion = null;
			// Only the last approval record returned for the node is used, and its auditor's
			// organizations become the result. With no record the list stays empty.
			if(taskOpinionList.size()>0){
				taskOpinion=taskOpinionList.get(taskOpinionList.size()-1);
			}
			if (taskOpinion != null) {
				
				//根据审批人ID 获取所属的组织
				APIResult<List<PartyEntityPo>> entityResult = partyEntityService.findByUserIdPartyType(taskOpinion.getAuditor(), PartyType.ORG.getValue());
				if (entityResult.isSuccess()) {
					if( BeanUtils.isNotEmpty(entityResult.getData())){
						orgs.addAll(entityResult.getData());
					}
				}else {
					throw new BaseException(entityResult.getCause());
				}
			}
		}

		return orgs;
	}


	/**
	 * 当变量来源为常量变量时，将用户ID转换为其所属组织的ID；
	 * 未得到任何组织时返回原ID列表。
	 * 
	 * @param executorVar
	 * @param pks
	 * @return
	 * 
	 */
	private List<String> checkIsConsVar(ExecutorVar executorVar, List<String> pks) {
		// Example: user IDs [u1, u2], where u1 belongs to two orgs and u2 to none, become those
		// two org IDs; a failed lookup for any user throws at once.
		if ("consVar".equals(executorVar.getSource())) {
			List<String> temp=new ArrayList<String>();
			for(int i=0;i<pks.size();i++){
				List<PartyOrgPo> orgList=null;
				APIResult<List<PartyOrgPo>> orgResult = partyOrgService.findByUserId(pks.get(i));
				if(orgResult.isSuccess()){
					orgList = orgResult.getData();
				}else {
					throw new BaseException(orgResult.getCause());
				}
				if(BeanUtils.isNotEmpty(orgList)){
					for (PartyOrgPo partyOrgPo : orgList) {
						temp.add(partyOrgPo.getId());
					}
				}
			}
			if(BeanUtils.isNotEmpty(temp)){
				return temp;
			}
		}
		
		return pks;
	}

	private List<BpmIdentity> getIdentity(List<PartyEntity> rslist) {
		List<Map<String, String>> gs = new ArrayList<Map<String, String>>();
		for (PartyEntity itm : rslist) {
			Map<String, String> rs = new HashMap<String, String>();
			rs.put("id", itm.getId());
			rs.put("name", itm.getName());
			// Every entity is tagged with type party, and its own identity type goes under
			// partyType for the converter.
			rs.put("type", "party");
			rs.put("partyType", itm.getIdentityType());
			gs.add(rs);
		}

		return getBpmIdentityConverter().convertByMapList(gs);
	}

	private List<PartyEntityPo> getByOrgAlias(String orgAlias, BpmUserCalcPluginSession pluginSession) {
		List<PartyEntityPo> list = new ArrayList<PartyEntityPo>();
		// Example: alias a,b triggers two getByAlias calls; an alias with no entity is dropped,
		// while a failed call throws.
		String[] orgAliasArr = orgAlias.split(",");
		for (String orgAlias_ : orgAliasArr) {
			APIResult<PartyEntityPo> entityResult = partyEntityService.getByAlias(orgAlias_);
			PartyEntityPo org = null;
			if (entityResult.isSuccess()) {
				org = entityResult.getData();
			}else{
				throw new BaseException(entityResult.getCause());
 			}
			if (BeanUtils.isNotEmpty(org)) {
				list.add(org);
			}
		}

		return list;
	}
}
