/*
 * Converts a service-task plugin definition between its stored XML, its JSON form and the
 * ServicePluginDefine object, and names ServicePlugin as the runtime class run on the auto-task
 * event. getPluginXml writes one service element per execution define, and parseElement reads the
 * same attributes and the input and output children back, so the element and attribute names in
 * the two methods must stay in step. parseJson builds the define from designer JSON and sets each
 * service type from the URL, while getJson serializes the current define as it is.
 */
package com.lc.ibps.bpmn.plugin.execution.service.context;

import com.jamesmurty.utils.XMLBuilder;
import com.lc.ibps.api.base.constants.ServiceEnum;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.constant.EventType;
import com.lc.ibps.bpmn.api.constant.ServiceTaskType;
import com.lc.ibps.bpmn.api.plugin.define.IBpmPluginDefine;
import com.lc.ibps.bpmn.api.plugin.runtime.IRuntimePlugin;
import com.lc.ibps.bpmn.plugin.core.context.AbstractBpmExecutionPluginContext;
import com.lc.ibps.bpmn.plugin.execution.service.def.ServicePluginDefine;
import com.lc.ibps.bpmn.plugin.execution.service.def.ServicePluginExecutionDefine;
import com.lc.ibps.bpmn.plugin.execution.service.def.ServicePluginExecutionInputParamDefine;
import com.lc.ibps.bpmn.plugin.execution.service.plugin.ServicePlugin;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ServicePluginContext extends AbstractBpmExecutionPluginContext {

	@Override
	public List<EventType> getEventTypeList() {
		// Only the auto-task event is listed, so the plugin runs for automatic service nodes and
		// for no other event.
		List<EventType> list = new ArrayList<EventType>();
		list.add(EventType.AUTO_TASK_EVENT);
		return list;
	}

	@Override
	public Class<? extends IRuntimePlugin<?, ?, ?>> getPluginClass() {
		return ServicePlugin.class;
	}

	@Override
	public String getPluginXml() {
		ServicePluginDefine def = (ServicePluginDefine) getBpmPluginDefine();
		// With no define or no executions the result is an empty string rather than an empty
		// services root.
		if (BeanUtils.isEmpty(def) || BeanUtils.isEmpty(def.getExecutionDefines())) {
			return "";
		}
		try {
			XMLBuilder xmlBuilder = XMLBuilder.create("services");
			// 获取流程所有服务监听器数据
			List<ServicePluginExecutionDefine> executions = def.getExecutionDefines();
			for (ServicePluginExecutionDefine execution : executions) {
				// Input params are written as a JSON array string inside the input element, the
				// form parseElement checks for; an empty output is written as empty text, so the
				// output element is always present.
				xmlBuilder.e("service").a("xmlns", "http://www.bpmhome.cn/bpm/plugins/execution/services").a("url", execution.getUrl()).a("method", execution.getMethod()).a("ignoreException", execution.getIgnoreException())
						.a("serviceType", execution.getServiceType()).e("input").d(JacksonUtil.toJsonString(execution.getInputParams())).up().e("output").d(StringUtil.isEmpty(execution.getOutput()) ? "" : execution.getOutput()).up();
			}
			return xmlBuilder.asString();
		} catch (Exception e) {
			// Any builder failure gives an empty string, the same result as having no executions.
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 功能: 服务节点xml配置转成数据
	 */
	@Override
	protected IBpmPluginDefine parseElement(Element element) {
		List<ServicePluginExecutionDefine> executions = new ArrayList<>();
		ServicePluginDefine bpmPluginDef = new ServicePluginDefine();
		bpmPluginDef.setExecutionDefines(executions);
		// getElementsByTagName finds service elements at any depth below the given element, in
		// document order, so the executions keep their written order.
		NodeList services = element.getElementsByTagName("service");
		int sz = services.getLength();
		for (int i = 0; i < sz; i++) {
			Element service = (Element) services.item(i);
			ServicePluginExecutionDefine execution = new ServicePluginExecutionDefine();
			execution.setUrl(service.getAttribute("url"));
			execution.setMethod(service.getAttribute("method"));
			execution.setIgnoreException(service.getAttribute("ignoreException"));
			execution.setServiceType(service.getAttribute("serviceType"));
			// 处理出参
			NodeList outputNodeList = service.getElementsByTagName("output");
			// Only the first output child and the first input child of each service are read.
			if (outputNodeList.getLength() > 0) {
				Element ele = (Element) outputNodeList.item(0);
				execution.setOutput(ele.getTextContent());
			}
			// 处理入参
			NodeList inputNodeList = service.getElementsByTagName("input");
			if (inputNodeList.getLength() > 0) {
				Element ele = (Element) inputNodeList.item(0);
				String inputStr = ele.getTextContent();
				// Input text that is not a JSON array, or that yields an empty list, leaves the
				// input params unset.
				if (JacksonUtil.isJsonArray(inputStr)) {
					List<ServicePluginExecutionInputParamDefine> inputParams = JacksonUtil.getDTOList(inputStr, ServicePluginExecutionInputParamDefine.class);
					if (BeanUtils.isNotEmpty(inputParams)) {
						execution.setInputParams(inputParams);
					}
				}
			}
			executions.add(execution);
		}
		return bpmPluginDef;
	}

	@Override
	public String getJson() {
		ServicePluginDefine def = (ServicePluginDefine) getBpmPluginDefine();
		return JacksonUtil.toJsonString(def);
	}

	@Override
	protected IBpmPluginDefine parseJson(String pluginJson) {
		ServicePluginDefine bpmPluginDef = new ServicePluginDefine();
		// Expects JSON shaped like {"service":{"settings":[...]}}; if service is not an object or
		// settings is not an array, a define with no executions is returned.
		String service = JacksonUtil.getString(pluginJson, "service");
		if (JacksonUtil.isNotJsonObject(service)) {
			return bpmPluginDef;
		}
		String settings = JacksonUtil.getString(service, "settings");
		if (JacksonUtil.isNotJsonArray(settings)) {
			return bpmPluginDef;
		}
		bpmPluginDef.setExecutionDefines(JacksonUtil.getDTOList(settings, ServicePluginExecutionDefine.class));
		// 根据地址后缀判断服务类型
		for (ServicePluginExecutionDefine execution : bpmPluginDef.getExecutionDefines()) {
			String url = execution.getUrl();
			// The match is case sensitive: a URL ending in "?WSDL" becomes a web service, while
			// one ending in "?wsdl" stays RESTful; any service type given in the settings is
			// overwritten.
			String suffix = "WSDL";
			String serviceType = ServiceEnum.RESTFUL.getCode();
			if (url.endsWith(suffix)) {
				serviceType = ServiceEnum.WEBSERVICE.getCode();
			}
			execution.setServiceType(serviceType);
		}
		return bpmPluginDef;
	}

	@Override
	public String getTitle() {
		return ServiceTaskType.SERVICE.getKey();
	}
}
