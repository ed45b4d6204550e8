/*
 * Turns an executor variable into a list of id strings. The raw value comes from one of three
 * places, chosen by the source: a business-object field loaded through DataObjectHandler for the
 * process instance, or a flow or constant variable read by name. That value is split into items,
 * either the "id" of each object in a JSON array or the parts of a comma-separated string. The
 * executor type and value type then decide whether the items are returned.
 */
package com.lc.ibps.bpmn.plugin.usercalc;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.json.JsonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.exception.UserCalcException;
import com.lc.ibps.bpmn.api.plugin.session.BpmUserCalcPluginSession;
import com.lc.ibps.bpmn.api.service.DataObjectHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 *
 * <pre> 
 * 构建组织机构人员
 * </pre>
 *
 */
public class UserCalcHelper{
	
	public UserCalcHelper() {
	}
	
	public List<String> getCalcsPKByExecutor(ExecutorVar executorVar, BpmUserCalcPluginSession pluginSession) {
		
		// Convenience overload that resolves against the session's variable map.
		return getCalcsPKByExecutor(executorVar, pluginSession.getVariables());
	}
	
	public List<String> getCalcsPKByExecutor(ExecutorVar executorVar,
			Map<String, Object> vars) {
		List<String> ids = new ArrayList<String>();
		String PK ="";
		if("boVar".equals(executorVar.getSource())){
				String[] BOData = executorVar.getName().split("\\.");
				// The name must be exactly "boCode.field"; for example, "order.owner" reads field
				// "owner" of BO "order".
				if(BOData.length!=2){
					throw new UserCalcException("BO["+executorVar.getValue()+"]数据 格式不合法");
				}
				DataObjectHandler dataObjectHandler = AppUtil.getBean(DataObjectHandler.class);
				String instanceId =(String) vars.get("instanceId_");
				DataObjectModel dataObject = null;
				// With no "instanceId_" variable no data object is loaded, so the check below
				// throws.
				if(StringUtil.isNotEmpty(instanceId)){
					 dataObject = dataObjectHandler.getModelByBoCodeFromContext(instanceId, BOData[0]);
				}
				if(BeanUtils.isEmpty(dataObject))
					throw new UserCalcException("审批人来源表单变量，其中关联的业务字段（属性）数据为空！");
				PK = (String)dataObject.get(BOData[1]);
		}else if("flowVar".equals(executorVar.getSource())){
				PK =(String) vars.get(executorVar.getName());
		}else if("consVar".equals(executorVar.getSource())){
				PK =(String) vars.get(executorVar.getName());
		}
		// An unrecognised source leaves PK as "", so this returns an immutable empty list.
		if(BeanUtils.isEmpty(PK))
			 return Collections.emptyList();
		String[] PKs = null ;
		
		// For example, [{"id":"a"},{"id":"b"}] gives ["a","b"]; "a,b" gives the same, and parts
		// are not trimmed.
		if(JsonUtil.isJsonArray(PK)){
			JSONArray  arr = JSONArray.fromObject(PK);
			List<String> list = new ArrayList<>();
	        if(arr.size()>0){
	        	for(int i = 0;i<arr.size();i++){
	        		JSONObject job = arr.getJSONObject(i);
	        		list.add(job.getString("id"));
	        	}
	        }
	        PKs = new String[list.size()];
	        list.toArray(PKs);
		}else{
			 PKs = PK.split(",");
		}
	 
		 if(executorVar.getExecutorType().equals("fixed")){//ID
			 ids.addAll(Arrays.asList(PKs));
		 }else if("user".equals(executorVar.getExecutorType())){//用户 -- 值类型：用户ID 或 账号 
			 String valType = executorVar.getValType();
			 if("userId".equals(valType)){
				 ids.addAll(Arrays.asList(PKs));
			 }else if("account".equals(valType)){
				 for(String account : PKs){
					 ids.add(account);
				 }
			 }
		 }else if("org".equals(executorVar.getExecutorType())){//组织 -- 值类型：组织ID 或 组织别名
			 String valType = executorVar.getValType();
			 if("orgId".equals(valType)){
				 ids.addAll(Arrays.asList(PKs));
			 }else if("orgKey".equals(valType)){
				 for(String orgAlias : PKs){
					 ids.add(orgAlias);
				 }
			 }
		 }
		return ids;
	}
}
