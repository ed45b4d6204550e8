/*
 * Resolves organizations or positions that share a level with a reference, as candidate
 * identities. For the start, previous and node sources it finds one user, collects the level ids
 * of that user's orgs or positions (narrowed by the main-post flag), and loads every org or
 * position at those levels. For the spec source it maps configured numeric level values to level
 * ids of the chosen party type. Level ids travel as one comma-joined string into
 * findByPartyTypeLevel, and getIdentity turns the entities into identity maps. Failed service
 * results raise BaseException, as do the variable source and, in calPartyEntitys, any party type
 * other than org or position.
 */
package com.lc.ibps.bpmn.plugin.usercalc.level.runtime;

import com.lc.ibps.api.base.model.PartyEntity;
import com.lc.ibps.api.base.model.User;
import com.lc.ibps.api.org.constant.PartyType;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.task.IBpmTaskApproval;
import com.lc.ibps.bpmn.api.plugin.define.IBpmPluginDefine;
import com.lc.ibps.bpmn.api.plugin.session.BpmUserCalcPluginSession;
import com.lc.ibps.bpmn.api.service.BpmApprovalService;
import com.lc.ibps.bpmn.plugin.core.runtime.AbstractUserCalcPlugin;
import com.lc.ibps.bpmn.plugin.usercalc.level.def.LevelDefine;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.api.IPartyLevelService;
import com.lc.ibps.org.api.IPartyOrgService;
import com.lc.ibps.org.api.IPartyPositionService;
import com.lc.ibps.org.api.IPartyUserService;
import com.lc.ibps.org.party.persistence.entity.PartyLevelPo;
import com.lc.ibps.org.party.persistence.entity.PartyOrgPo;
import com.lc.ibps.org.party.persistence.entity.PartyPositionPo;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 等级计算的运行时
 */
public class LevelPlugin extends AbstractUserCalcPlugin {

	@Autowired
	private IPartyUserService partyUserService;
	@Autowired
	private IPartyLevelService partyLevelService;
	@Autowired
	private IPartyOrgService partyOrgService;
	@Autowired
	private IPartyPositionService partyPositionService;
	/**
	 * Used only by the node source, to read that node's approval records.
	 */
	@Resource
	private BpmApprovalService bpmApprovalService;

	@Override
	protected List<BpmIdentity> queryByPluginDef(BpmUserCalcPluginSession pluginSession, IBpmPluginDefine pluginDef) {
		// The definition must be a LevelDefine, or the cast throws ClassCastException.
		LevelDefine def = (LevelDefine) pluginDef;
		return getIdentity(def, pluginSession);
	}

	/**
	 * 指定参与者等级的运行时
	 * 
	 * @param def              插件定义参数
	 * @param pluginSession    插件会话信息，执行过程中的信息会保存在session中
	 * @return
	 */
	private List<BpmIdentity> getIdentity(LevelDefine def, BpmUserCalcPluginSession pluginSession) {
		Map<String, Object> vars = pluginSession.getVariables(); // 获取节点变量map
		String source = def.getSource();

		List<PartyEntity> list = getPartyEntitys(def, pluginSession, vars, source); // 参与者实体列表

		// When no entity matches, the method returns an immutable empty list without calling the
		// converter.
		if (BeanUtils.isEmpty(list)) {
			return Collections.emptyList();
		}
		return getIdentity(list);
	}

	/**
	 * 获取参与者实体
	 * 
	 * @param def              插件定义参数
	 * @param pluginSession    插件会话信息，执行过程中的信息会保存在session中
	 * @param vars              节点变量map
	 * @param source            用户计算类型 
	 * @return
	 */
	private List<PartyEntity> getPartyEntitys(LevelDefine def, BpmUserCalcPluginSession pluginSession,
			Map<String, Object> vars, String source) {

		List<PartyEntity> partyEntitys = new ArrayList<>();

		// 参与者类型
		String partyType = def.getPartyType();
		// "Y" keeps only the main position, "N" drops it, and any other value keeps all positions;
		// the flag matters only for the position party type.
		String mainPost = def.getMainPost();
		// 发起人
		if ("start".equals(source)) {
			// Needs a String starter id under "startUser"; a failed user lookup aborts the
			// calculation.
			String startId = (String) vars.get("startUser"); // 发起人Id

			// 获取用户 
			APIResult<PartyUserPo> userResult = partyUserService.get(startId);
			if (!userResult.isSuccess()) {
				throw new BaseException(userResult.getCause());
			}

			User starter = userResult.getData();
			partyEntitys = calPartyEntitys(starter, partyType, mainPost);
		}
		// 上一步执行人
		else if ("prev".equals(source)) {
			String userId = null;
			// 预览模式下没有上一步执行用户
			if (AbstractUserCalcPlugin.isPreViewModel.get() == null) {
				if (vars.containsKey("prevUser")) {
					userId = vars.get("prevUser").toString();
				}
				else {
					// Without "prevUser", the current user stands in.
					userId = vars.get("curUser").toString();
				}

				// 获取用户
				APIResult<PartyUserPo> userResult = partyUserService.get(userId);
				if (!userResult.isSuccess()) {
					throw new BaseException(userResult.getCause());
				}

				User prevUser = userResult.getData();
				partyEntitys = calPartyEntitys(prevUser, partyType, mainPost);
			}
		}
		// 流程变量
		else if ("var".equals(source)) {
			// Process variables are not supported as a source for level calculation.
			throw new BaseException("no supports party type.");
		}
		// 指定等级
		else if ("spec".equals(source)) {
			// No configured values means no entities, before any service call is made.
			if (StringUtil.isEmpty(def.getLevelValue())) {
				return Collections.emptyList();
			}

			StringBuilder levelIds = new StringBuilder();
			String[] valueArray = def.getLevelValue().split(",");

			// Each value must parse as an integer, or Integer.valueOf throws
			// NumberFormatException; for example, "2,5" asks for the party type's level numbered 2
			// and then 5, and each level found adds its id plus a comma.
			for (String value : valueArray) {

				APIResult<PartyLevelPo> levelResult = partyLevelService.getByTypeAndLevel(partyType,
						Integer.valueOf(value));
				if (!levelResult.isSuccess()) {
					throw new BaseException(levelResult.getCause());
				}

				PartyLevelPo levelPo = levelResult.getData();
				if (BeanUtils.isNotEmpty(levelPo)) {
					levelIds.append(levelPo.getId()).append(",");
				}
			}

			// Drops the trailing comma, so ids p and q become "p,q"; if no level was found, the
			// string stays empty.
			if (levelIds.length() > 0) {
				levelIds.setLength(levelIds.length() - 1);
			}

			partyEntitys = findByPartyTypeLevel(partyType, levelIds.toString());
		}
		// 指定节点
		else if ("node".equals(source)) {
			// 流程实例id
			String processInstanceId = (String) pluginSession.getVariables().get("instanceId_");
			// 通过节点id获取处理人
			List<IBpmTaskApproval> taskOpinionList = bpmApprovalService.findByInstNodeId(processInstanceId, def.getNodeId(), false);
			IBpmTaskApproval taskOpinion  = null;
			// Only the last record in the service's order is used, and its auditor is the
			// reference user; without records the result stays empty.
			if (taskOpinionList.size() > 0) {
				taskOpinion = taskOpinionList.get(taskOpinionList.size() - 1);
			}
			if (taskOpinion != null) {
				// 获取用户 
				APIResult<PartyUserPo> userResult = partyUserService.get(taskOpinion.getAuditor());
				if (!userResult.isSuccess()) {
					throw new BaseException(userResult.getCause());
				}
				User user = userResult.getData();
				partyEntitys = calPartyEntitys(user, partyType, mainPost);
			}
		}

		return partyEntitys;
	}

	/**
	 * 根据用户所属组织或岗位的等级计算同等级的参与者实体
	 * 
	 * @param user
	 * @param partyType
	 * @param mainPost
	 * @return
	 */
	private List<PartyEntity> calPartyEntitys(User user, String partyType, String mainPost) {
		// levelIds collects one level id per org or position, and duplicates are kept when several
		// share a level.
		List<PartyEntity> entityList = new ArrayList<>();
		StringBuilder levelIds = new StringBuilder();

		// 组织
		if (PartyType.ORG.getValue().equals(partyType)) {
			List<PartyOrgPo> orgList = null;
			APIResult<List<PartyOrgPo>> orgResult = partyOrgService.findByUserId(user.getUserId());
			if (!orgResult.isSuccess()) {
				throw new BaseException(orgResult.getCause());
			}
			orgList = orgResult.getData();
			
			if (BeanUtils.isNotEmpty(orgList)) {

				// Null entries in the org list are skipped.
				for (PartyOrgPo orgPo : orgList) {
					if (BeanUtils.isNotEmpty(orgPo)) {
						levelIds.append(orgPo.getLevelID()).append(",");
					}
				}
			}
		}
		// 岗位
		else if (PartyType.POSITION.getValue().equals(partyType)) {
			// 获取岗位
			APIResult<List<PartyPositionPo>> positionsResult = partyPositionService.findByUserId(user.getUserId());
			List<PartyPositionPo> positions = null;
			if (!positionsResult.isSuccess()) {
				throw new BaseException(positionsResult.getCause());
			}
			
			positions = positionsResult.getData();
			// A user with no positions yields an empty list without any level lookup.
			if (BeanUtils.isEmpty(positions)) {
				return entityList;
			}

			// Starts from all positions, so that "N" can remove the main one and other flag values
			// keep them all.
			for (PartyPositionPo position : positions) {
				entityList.add(position);
			}

			// 获取主岗位
			APIResult<PartyPositionPo> positionResult = partyPositionService.getMainPostByUserId(user.getUserId());
			if (!positionResult.isSuccess()) {
				throw new BaseException(positionResult.getCause());
			}

			PartyPositionPo mainPosition = positionResult.getData();

			if ("Y".equals(mainPost)) {
				// With "Y" only the main position remains, and none at all if the user has no main
				// position.
				entityList.clear();
				if (BeanUtils.isNotEmpty(mainPosition)) {
					entityList.add(mainPosition);
				}
			}
			else if ("N".equals(mainPost)) {
				// With "N" the main position is removed from the list, relying on the entity's
				// equality to find it.
				entityList.remove(mainPosition);
			}

			if (BeanUtils.isNotEmpty(entityList)) {
				for (PartyEntity entity : entityList) {

					// Each remaining position is loaded again by id to read its level id; a failed
					// load aborts, and a missing position is skipped.
					positionResult = partyPositionService.get(entity.getId());
					if (positionResult.isSuccess()) {
						PartyPositionPo positionPo = positionResult.getData();
						if (BeanUtils.isNotEmpty(positionPo)) {
							levelIds.append(positionPo.getLevelID()).append(",");
						}
					}
					else {
						throw new BaseException(positionResult.getCause());
					}

				}
			}
		}
		else {
			throw new BaseException("no supports party type.");
		}

		// Trims the trailing comma before the lookup, so an empty string is passed when no level
		// ids were found.
		if (levelIds.length() > 0) {
			levelIds.setLength(levelIds.length() - 1);
		}

		return findByPartyTypeLevel(partyType, levelIds.toString());
	}

	/**
	 * Looks up every org or position at the given comma-joined level ids in a single call and
	 * throws BaseException when the call fails; any party type other than org or position gives an
	 * empty list.
	 */
	private List<PartyEntity> findByPartyTypeLevel(String partyType, String levelIds) {
		List<PartyEntity> partyEntitys = new ArrayList<>();

		// 组织
		if (PartyType.ORG.getValue().equals(partyType)) {
			APIResult<List<PartyOrgPo>> orgResult = partyOrgService.findByLevelIds(levelIds);
			if (orgResult.isFailed()) {
				throw new BaseException(orgResult.getCause());
			}

			if (BeanUtils.isNotEmpty(orgResult.getData())) {
				for (PartyOrgPo org : orgResult.getData()) {
					partyEntitys.add(org);
				}
			}
		}
		// 岗位
		else if (PartyType.POSITION.getValue().equals(partyType)) {
			APIResult<List<PartyPositionPo>> positionResult = partyPositionService.findByLevelIds(levelIds);
			if (positionResult.isFailed()) {
				throw new BaseException(positionResult.getCause());
			}
			if (BeanUtils.isNotEmpty(positionResult.getData())) {
				for (PartyPositionPo position : positionResult.getData()) {
					partyEntitys.add(position);
				}
			}
		}
		return partyEntitys;
	}

	/**
	 * 获取参与者实体身份
	 * 
	 * @param rslist
	 * @return
	 */
	private List<BpmIdentity> getIdentity(List<PartyEntity> rslist) {
		List<Map<String, String>> gs = new ArrayList<>();
		for (PartyEntity entity : rslist) {
			Map<String, String> rs = new HashMap<String, String>();
			rs.put("id", entity.getId());
			rs.put("name", entity.getName());
			// Unlike groups, the type is the fixed "party" and partyType comes from each entity's
			// own identity type.
			rs.put("type", "party");
			rs.put("partyType", entity.getIdentityType());

			gs.add(rs);
		}
		return getBpmIdentityConverter().convertByMapList(gs);
	}
}
