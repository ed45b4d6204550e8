/*
 * Runs the service calls configured on an automatic service node and writes their results into
 * process variables. execute walks the execution defines in order: a RESTful entry is sent as an
 * HTTP GET or POST, and any other type goes through ServiceClient, with its result stored under a
 * key built from the output mapping. getNameValuePair resolves the input parameters; it takes
 * fixed values as given and evaluates variable and script values with the Groovy engine. The
 * variables for that come from getVarMap, which adds the current command and the business-object
 * data.
 */
package com.lc.ibps.bpmn.plugin.execution.service.plugin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lc.ibps.api.base.constants.ServiceEnum;
import com.lc.ibps.api.base.constants.SourceEnum;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.core.engine.script.GroovyScriptEngine;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.service.api.handler.ServiceClient;
import com.lc.ibps.base.service.api.model.InvokeCmd;
import com.lc.ibps.base.service.api.model.InvokeResult;
import com.lc.ibps.base.service.model.impl.DefaultInvokeCmd;
import com.lc.ibps.base.service.parse.WebServiceParamHandler;
import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.exception.WorkFlowException;
import com.lc.ibps.bpmn.api.plugin.define.IBpmExecutionPluginDefine;
import com.lc.ibps.bpmn.api.plugin.session.BpmExecutionPluginSession;
import com.lc.ibps.bpmn.plugin.core.runtime.AbstractBpmExecutionPlugin;
import com.lc.ibps.bpmn.plugin.execution.service.def.ServicePluginDefine;
import com.lc.ibps.bpmn.plugin.execution.service.def.ServicePluginExecutionDefine;
import com.lc.ibps.bpmn.plugin.execution.service.def.ServicePluginExecutionInputParamDefine;
import com.lc.ibps.components.httpclient.http.ApacheHttpClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.springframework.http.HttpMethod;

public class ServicePlugin extends AbstractBpmExecutionPlugin {

	/**
	 * Evaluates VAR and SCRIPT parameter values against the variable map.
	 */
	@Resource
	private GroovyScriptEngine groovyScriptEngine;

	/**
	 * Performs every call whose service type is not RESTful.
	 */
	@Resource
	private ServiceClient serviceClient;

	@Override
	public Void execute(BpmExecutionPluginSession pluginSession, IBpmExecutionPluginDefine pluginDef) {
		ServicePluginDefine def = (ServicePluginDefine) pluginDef;
		List<ServicePluginExecutionDefine> executions = def.getExecutionDefines();
		if (BeanUtils.isEmpty(executions)) {
			return null;
		}
		// Calls run one after another, and an exception from one stops the calls after it.
		for (ServicePluginExecutionDefine execution : executions) {
			execute(pluginSession, execution);
		}
		return null;
	}

	/**
	 * <pre>
	 * 功能：执行单个服务调用
	 * restful服务直接请求，其他服务通过服务客户端调用并处理出参
	 * </pre>
	 * 
	 * @param pluginSession
	 * @param execution
	 */
	private void execute(BpmExecutionPluginSession pluginSession, ServicePluginExecutionDefine execution) {
		String serviceType = execution.getServiceType();
		// The match ignores case; a null or any other type goes to the service client branch.
		if (ServiceEnum.RESTFUL.getCode().equalsIgnoreCase(serviceType)) {
			restHandleResult(pluginSession, execution);
		} else {
			InvokeCmd invokeCmd = new DefaultInvokeCmd();
			invokeCmd.setJsonParam(getJsonParam(execution, pluginSession));
			invokeCmd.setAddress(execution.getUrl());
			invokeCmd.setOperationName(execution.getMethod());
			InvokeResult invokeResult = serviceClient.invoke(invokeCmd);
			handleResult(invokeResult, pluginSession, execution);
		}

	}

	/**
	 * The input params, resolved as for a POST, as one JSON object of name and value.
	 */
	private String getJsonParam(ServicePluginExecutionDefine execution, BpmExecutionPluginSession pluginSession) {
		// When two parameters share a name, the later value replaces the earlier one in the
		// object.
		JsonObject jsonParam = new JsonObject();
		List<NameValuePair> nameValuePairs = getNameValuePair(pluginSession, execution.getInputParams());
		if (nameValuePairs != null) {
			for (NameValuePair nameValuePair : nameValuePairs) {
				jsonParam.addProperty(nameValuePair.getName(), nameValuePair.getValue());
			}
		}
		return jsonParam.toString();
	}

	/**
	 * 处理服务调用结果
	 * 
	 * @param invokeResult
	 * @param pluginSession
	 * @param execution
	 */
	private void handleResult(InvokeResult invokeResult, BpmExecutionPluginSession pluginSession, ServicePluginExecutionDefine execution) {
		// A failed invoke result always throws, whatever ignoreException says, unlike the REST
		// path.
		if (invokeResult.isFault()) {
			throw new WorkFlowException("webService 调用异常！");
		}
		if (invokeResult.isVoid()) {
			return;
		}
		// 获取出参
		String outputStr = execution.getOutput();
		JsonParser parser = new JsonParser();
		// The output mapping must be valid JSON. Only an array is passed to
		// WebServiceParamHandler, whose returned key names the variable, so an object or an empty
		// key stores nothing.
		JsonElement jsonElement = parser.parse(outputStr);
		JsonObject jsonParamObj = new JsonObject();
		Map<String, Object> variables = pluginSession.getBpmDelegateExecution().getVariables();
		String paramKey = "";
		if (jsonElement.isJsonArray()) {
			paramKey = WebServiceParamHandler.buildJsonParam(jsonElement.getAsJsonArray(), jsonParamObj, variables, "flowOutput");
		}
		if (paramKey == null || paramKey.isEmpty()) {
			return;
		}
		Object obj = null;
		// A list result is stored as the list itself; otherwise the single object is stored.
		if (invokeResult.isList()) {
			obj = invokeResult.getList();
		} else {
			obj = invokeResult.getObject();
		}
		pluginSession.getBpmDelegateExecution().setVariable(paramKey, obj);
	}

	/**
	 * rest服务按配置的请求类型(POST/GET)请求，结果存入流程变量
	 * 
	 * @param pluginSession
	 * @param execution
	 */
	private void restHandleResult(BpmExecutionPluginSession pluginSession, ServicePluginExecutionDefine execution) {
		Object result = null;
		// No extra headers are sent with either request.
		Header[] headers = null;
		String url = execution.getUrl();
		String method = execution.getMethod();
		try {
			// Method names match without regard to case, so "post" and "POST" both take this
			// branch.
			if (HttpMethod.POST.name().equalsIgnoreCase(method)) {
				List<NameValuePair> nameValuePairs = getNameValuePair(pluginSession, execution.getInputParams());
				result = ApacheHttpClient.doPost(url, nameValuePairs, headers);
			} else if (HttpMethod.GET.name().equalsIgnoreCase(method)) {
				// paramMap stays null when there are no parameters; the LinkedHashMap keeps the
				// configured parameter order in the query.
				Map<String, String> paramMap = null;
				List<NameValuePair> nameValuePairs = getNameValuePair(pluginSession, execution.getInputParams());
				if (nameValuePairs != null) {
					paramMap = new LinkedHashMap<String, String>();
					for (NameValuePair nameValuePair : nameValuePairs) {
						paramMap.put(nameValuePair.getName(), nameValuePair.getValue());
					}
				}
				result = ApacheHttpClient.doGet(url, paramMap, headers);
			} else {
				// This is thrown inside the try, so, like any request failure, it propagates only
				// when ignoreException is "N"; otherwise result stays null and nothing is stored.
				throw new BaseException("服务请求类型暂不支持，目前支持类型：POST、GET");
			}
		} catch (Exception e) {
			// Any other value, including null, swallows the failure and the process continues.
			if ("N".equals(execution.getIgnoreException())) {
				throw new BaseException("服务【" + url + "】调用异常", e);
			}
		}
		// The result is kept under flowOutput_ plus the node id, so node Task1 writes
		// flowOutput_Task1; an empty result leaves any earlier value in place.
		if (BeanUtils.isNotEmpty(result)) {
			String nodeId = pluginSession.getBpmDelegateExecution().getNodeId();
			pluginSession.getBpmDelegateExecution().setVariable("flowOutput_" + nodeId, result);
		}
	}

	/**
	 * 设置post、get方法参数
	 * 
	 * @param pluginSession
	 * @param inputParams
	 * @return
	 */
	private List<NameValuePair> getNameValuePair(BpmExecutionPluginSession pluginSession, List<ServicePluginExecutionInputParamDefine> inputParams) {
		// No params gives null: no form body for a POST, no query for a GET.
		if (BeanUtils.isEmpty(inputParams)) {
			return null;
		}
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		NameValuePair nameValuePair = null;
		String name = "";
		String required = "";
		String type = "";
		String value = "";
		// Parameters are checked in list order, and the first bad one aborts the whole list with a
		// BaseException.
		for (ServicePluginExecutionInputParamDefine inputParam : inputParams) {
			name = inputParam.getName();
			if (BeanUtils.isEmpty(name)) {
				throw new BaseException("服务参数名为空！");
			}
			type = inputParam.getType();
			required = inputParam.getRequired();
			value = inputParam.getValue();
			// 固定值
			if (SourceEnum.FIXED.getCode().equalsIgnoreCase(type)) {
				// For a fixed value, required "Y" with an empty value throws; otherwise an empty
				// value becomes "", so name a, value null and required N give the pair a="".
				if ("Y".equals(required) && BeanUtils.isEmpty(value)) {
					throw new BaseException("服务参数【" + name + "】值为空！");
				}
				value = BeanUtils.isEmpty(value) ? "" : value;
			} else if (SourceEnum.VAR.getCode().equalsIgnoreCase(type) || SourceEnum.SCRIPT.getCode().equalsIgnoreCase(type)) {
				if (BeanUtils.isEmpty(value)) {
					throw new BaseException("服务参数【" + name + "】变量为空！");
				}
				// The variable map is built again for each VAR or SCRIPT parameter. The configured
				// value runs as a Groovy script with those variables bound, and its string result
				// becomes the parameter value.
				Map<String, Object> variables = getVarMap(pluginSession);
				value = groovyScriptEngine.executeString(value, variables);
				if ("Y".equals(required) && BeanUtils.isEmpty(value)) {
					throw new BaseException("服务参数【" + name + "】值为空！");
				}
				value = StringUtil.isEmpty(value) ? "" : value;
			} else {
				throw new BaseException("服务参数【" + name + "】类型为空！");
			}
			nameValuePairs.add(new BasicNameValuePair(name, value));
		}
		return nameValuePairs;
	}

	/**
	 * 组装参数map(表单变量、数据模型)
	 * 
	 * @param pluginSession
	 * @return
	 */
	private Map<String, Object> getVarMap(BpmExecutionPluginSession pluginSession) {
		Map<String, Object> maps = pluginSession.getBpmDelegateExecution().getVariables();
		// The process instance id variable finds the action command for this instance, which
		// supplies the task command and the transit business-object data.
		String instId = (String) maps.get("instanceId_");
		ActionCmd cmd = BpmnContextUtil.getActionCmd(instId);
		if (cmd instanceof TaskFinishCmd) {
			maps.put("taskCmd", cmd);
		}
		// Each business object is added under its own key and the whole map again under boMap, so
		// scripts can use either form.
		Map<String, DataObjectModel> boMap = (Map<String, DataObjectModel>) cmd.getTransitVars("bo_inst_");
		if (BeanUtils.isNotEmpty(boMap)) {
			maps.putAll(boMap);
			maps.put("boMap", boMap);
		}
		return maps;
	}

}
