/*
 * Computes a task's candidate users from organization superior/subordinate relations described by
 * a UserGradePluginDefine. queryByPluginDef picks a base user by source: the process starter for
 * "start", the previous or else current user for "prev", and the auditor of the last approval on a
 * configured node for "node". Each setting then asks IPartyUserService for users at a relation and
 * grade from that base user. The returned ids become BpmIdentity objects through
 * getBpmIdentityConverter, skipping ids already added, and a failed service result aborts the
 * whole calculation with BaseException.
 */
package com.lc.ibps.bpmn.plugin.usercalc.usergrade.runtime;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.task.IBpmTaskApproval;
import com.lc.ibps.bpmn.api.plugin.define.IBpmPluginDefine;
import com.lc.ibps.bpmn.api.plugin.session.BpmUserCalcPluginSession;
import com.lc.ibps.bpmn.api.service.BpmApprovalService;
import com.lc.ibps.bpmn.plugin.core.runtime.AbstractUserCalcPlugin;
import com.lc.ibps.bpmn.plugin.usercalc.usergrade.def.UserGradePluginDefine;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.api.IPartyUserService;
import com.lc.ibps.org.party.persistence.entity.PartyEmployeePo;
import com.lc.ibps.org.party.persistence.entity.PartyEntityPo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 组织上下级
 *
 */
@SuppressWarnings("unused")
public class UserGradePlugin extends AbstractUserCalcPlugin {

	/**
	 * Resolves the relatives of a user; every APIResult is checked for success before its data is
	 * used.
	 */
	@Autowired
	private IPartyUserService partyUserService ;

	/**
	 * Used only by getNode, to find approvals recorded on the configured node.
	 */
	@Resource
	private BpmApprovalService bpmApprovalService;

	@Override
	public List<BpmIdentity> queryByPluginDef(BpmUserCalcPluginSession pluginSession, IBpmPluginDefine pluginDef) {
		// Result filled by exactly one of the three helpers; an unrecognized source returns it
		// empty.
		List<BpmIdentity> list =new ArrayList<BpmIdentity>();
		UserGradePluginDefine def =(UserGradePluginDefine)pluginDef;

		Map<String, Object> vars = pluginSession.getVariables();
		//源节点
		String source = def.getSource();
		if( "start".equals(source) ){
			getStart(list, def, vars);
		}
		else if( "prev".equals(source)){
			// The prev branch runs only when isPreViewModel.get() returns null; otherwise the
			// result stays empty.
			if(isPreViewModel.get()==null){
				getPrev(list, def, vars);
			}
		}
		else if( "node".equals(source)){
			getNode(list, def, vars);
		}
		return list;
	}

	private void getStart(List<BpmIdentity> list, UserGradePluginDefine def,
			Map<String, Object> vars) {
		//获取发起人
		String startId = (String)vars.get("startUser");
		List<Map<String, String>> settings = def.getSettings();

		// Ids already added, shared by all settings, so a user reached by several settings appears
		// once at the position of its first hit; e.g. a u/1 setting returning A,B and an s/1
		// setting returning B,C give identities A,B,C.
		List<String> userids = new ArrayList<String>();

		//分配上下级
		for(Map<String, String> itm: settings){

			// graderel must be non-null; the codes s, u and d become equal, up and down for the
			// service, and any other value is passed through unchanged.
			String graderel = itm.get(UserGradePluginDefine.SETTING_GRADEREL);//关系
			String principal = itm.get(UserGradePluginDefine.SETTING_PRINCIPAL);
			// grade must be a decimal integer string; a missing or non-numeric value throws
			// NumberFormatException and stops the calculation.
			int grade =Integer.valueOf(itm.get(UserGradePluginDefine.SETTING_GRADE));
			// s,u,d
			if(graderel.equals("s")){
				graderel = "equal";
			}else if(graderel.equals("u")){
				graderel = "up";
			}else if(graderel.equals("d")){
				graderel = "down";
			}

			//责任人识别
			if( "Y".equals(principal)){
				// Principal Y queries findSupOrSubByUserId, which yields PartyEntityPo rows; any
				// other value, null included, takes the else branch with findSupOrSubUserByUserId
				// and PartyEmployeePo rows, and both collect entry ids the same way.
				List<PartyEntityPo> users = null;
				APIResult<List<PartyEntityPo>> usersResult = partyUserService.findSupOrSubByUserId(startId, grade, graderel);
				if(usersResult.isSuccess()){
					users = usersResult.getData();
					if(BeanUtils.isEmpty(users)){
						// A null or empty result skips only this setting; later settings still
						// run.
						continue;
					}
					//如果 上上级权限，下下级权限，同事权限，可能用户有冲突，排出重复用户
					PartyEntityPo u =null;
					for(int ix=0;ix<users.size();ix++){
						u = users.get(ix);
						// Null entries in the returned list are ignored.
						if(BeanUtils.isNotEmpty(u)){
							//传入的是用户id
							String userId = u.getId();
							if(!userids.contains(userId)){
								BpmIdentity identity = getBpmIdentityConverter().convertByUserId(userId);
								list.add(identity);
								userids.add(userId);
							}
						}
					}
				} else {
					// A service failure throws, so identities gathered from earlier settings are
					// discarded along with the exception.
					throw new BaseException(usersResult.getCause());
				}
			}
			else{
				List<PartyEmployeePo> users = null;
				APIResult<List<PartyEmployeePo>> usersResult = partyUserService.findSupOrSubUserByUserId(startId, grade, graderel);
				if(usersResult.isSuccess()){
					users = usersResult.getData();
					if(BeanUtils.isEmpty(users)){
						continue;
					}

					//如果 上上级权限，下下级权限，同事权限，可能用户有冲突，排出重复用户
					PartyEmployeePo u =null;
					for(int ix=0;ix<users.size();ix++){
						u = users.get(ix);
						if(BeanUtils.isNotEmpty(u)){
							//传入的是用户id
							String userId = u.getId();
							if(!userids.contains(userId)){
								BpmIdentity identity = getBpmIdentityConverter().convertByUserId(userId);
								list.add(identity);
								userids.add(userId);
							}
						}
					}
				} else {
					throw new BaseException(usersResult.getCause());
				}
			}
		}
	}
	private void getPrev(List<BpmIdentity> list, UserGradePluginDefine def,
			Map<String, Object> vars) {
		String prevUserId =null;
		// prevUser takes precedence; without it curUser must be present, since calling toString on
		// a missing value throws NullPointerException.
		if(vars.containsKey("prevUser")){
			prevUserId = vars.get("prevUser").toString();
		}
		else{
			prevUserId = vars.get("curUser").toString();
		}

		List<Map<String, String>> settings = def.getSettings();

		// Same per-setting relation mapping, grade parsing and de-duplication as getStart, only
		// with prevUserId as the base user.
		List<String> userids =new ArrayList<String>();
		//分配上下级
		for(Map<String, String> itm: settings){

			String graderel = itm.get(UserGradePluginDefine.SETTING_GRADEREL);//关系
			String principal = itm.get(UserGradePluginDefine.SETTING_PRINCIPAL);
			int grade =Integer.valueOf(itm.get(UserGradePluginDefine.SETTING_GRADE));

			// s,u,d
			if(graderel.equals("s")){
				graderel = "equal";
			}else if(graderel.equals("u")){
				graderel = "up";
			}else if(graderel.equals("d")){
				graderel = "down";
			}

			//责任人识别
			if( "Y".equals(principal)){
				List<PartyEntityPo> users =null;
				APIResult<List<PartyEntityPo>> usersResult = partyUserService.findSupOrSubByUserId(prevUserId, grade, graderel);
				if(usersResult.isSuccess()){
					users = usersResult.getData();
					if(BeanUtils.isEmpty(users)){
						continue;
					}
					//如果 上上级权限，下下级权限，同事权限，可能用户有冲突，排出重复用户
					PartyEntityPo u =null;
					for(int ix=0;ix<users.size();ix++){
						u = users.get(ix);
						if(!BeanUtils.isEmpty(u)){
							//传入的是用户id
							String userId = u.getId();
							if(!userids.contains(userId)){
								BpmIdentity identity = getBpmIdentityConverter().convertByUserId(userId);
								list.add(identity);
								userids.add(userId);
							}
						}
					}
				} else {
					throw new BaseException(usersResult.getCause());
				}
			}
			else{
				List<PartyEmployeePo> users =null;
				APIResult<List<PartyEmployeePo>> usersResult = partyUserService.findSupOrSubUserByUserId(prevUserId, grade, graderel);
				if(usersResult.isSuccess()){
					users = usersResult.getData();
					if(BeanUtils.isEmpty(users)){
						continue;
					}
					//如果 上上级权限，下下级权限，同事权限，可能用户有冲突，排出重复用户
					PartyEmployeePo u =null;
					for(int ix=0;ix<users.size();ix++){
						u = users.get(ix);
						if(!BeanUtils.isEmpty(u)){
							//传入的是用户id
							String userId = u.getId();
							if(!userids.contains(userId)){
								BpmIdentity identity = getBpmIdentityConverter().convertByUserId(userId);
								list.add(identity);
								userids.add(userId);
							}
						}
					}
				} else {
					// As in getStart, a failed lookup stops the calculation for every setting.
					throw new BaseException(usersResult.getCause());
				}
			}
		}
	}
	private void getNode(List<BpmIdentity> list, UserGradePluginDefine def,
			Map<String, Object> vars) {
		// instanceId_ selects the process instance whose approvals on the configured node are
		// searched.
		String processInstanceId = (String)vars.get("instanceId_");
		List<IBpmTaskApproval> taskOpinionList =bpmApprovalService.findByInstNodeId(processInstanceId, def.getNodeId(), false);
		IBpmTaskApproval taskOpinion =null;
		// The last entry of the returned list serves as the reference approval; with no approvals
		// on the node the result stays empty and no organization query is made.
		if(taskOpinionList.size()>0){
			taskOpinion =taskOpinionList.get(taskOpinionList.size()-1);
		}
		if(taskOpinion!=null){
			// Settings are evaluated as in getStart, with this approval's auditor as the base user
			// for every setting.
			List<Map<String, String>> settings = def.getSettings();

			List<String> userids =new ArrayList<String>();
			//分配上下级
			for(Map<String, String> itm: settings){

				String graderel = itm.get(UserGradePluginDefine.SETTING_GRADEREL);//关系
				String principal = itm.get(UserGradePluginDefine.SETTING_PRINCIPAL);
				int grade =Integer.valueOf(itm.get(UserGradePluginDefine.SETTING_GRADE));

				// s,u,d
				if(graderel.equals("s")){
					graderel = "equal";
				}else if(graderel.equals("u")){
					graderel = "up";
				}else if(graderel.equals("d")){
					graderel = "down";
				}

				//责任人识别
				if( "Y".equals(principal)){
					List<PartyEntityPo> users = null;
					APIResult<List<PartyEntityPo>> usersResult = partyUserService.findSupOrSubByUserId(taskOpinion.getAuditor(), grade, graderel);
					if(usersResult.isSuccess()){
						users = usersResult.getData();
						if(BeanUtils.isEmpty(users)){
							continue;
						}
						//如果 上上级权限，下下级权限，同事权限，可能用户有冲突，排出重复用户
						PartyEntityPo u =null;
						for(int ix=0;ix<users.size();ix++){
							u = users.get(ix);
							if(BeanUtils.isNotEmpty(u)){
								//传入的是用户id
								String userId = u.getId();
								if(!userids.contains(userId)){
									BpmIdentity identity = getBpmIdentityConverter().convertByUserId(userId);
									list.add(identity);
									userids.add(userId);
								}
							}
						}
					} else {
						throw new BaseException(usersResult.getCause());
					}
				}
				else{
					List<PartyEmployeePo> users = null;
					// Non-principal settings use the employee lookup, and its ids feed the same
					// de-duplicated identity list.
					APIResult<List<PartyEmployeePo>> usersResult =	partyUserService.findSupOrSubUserByUserId(taskOpinion.getAuditor(), grade, graderel);
					if(usersResult.isSuccess()){
						users = usersResult.getData();
						if(BeanUtils.isEmpty(users)){
							continue;
						}
						//如果 上上级权限，下下级权限，同事权限，可能用户有冲突，排出重复用户
						PartyEmployeePo u =null;
						for(int ix=0;ix<users.size();ix++){
							u = users.get(ix);
							if(BeanUtils.isNotEmpty(u)){
								//传入的是用户id
								String userId = u.getId();
								if(!userids.contains(userId)){
									BpmIdentity identity = getBpmIdentityConverter().convertByUserId(userId);
									list.add(identity);
									userids.add(userId);
								}
							}
						}
					} else {
						throw new BaseException(usersResult.getCause());
					}
				}
			}
		}
	}
}
