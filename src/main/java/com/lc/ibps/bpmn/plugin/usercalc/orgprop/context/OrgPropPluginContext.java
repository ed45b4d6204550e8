/*
 * Translates an organization-attribute user-calculation rule between its stored XML form, a JSON
 * form and an OrgPropPluginDefine object, and names OrgPropPlugin as the runtime that resolves it.
 * getPluginXml writes out the define held by the base context. parseElement and parseJson each
 * build a fresh define from their input form. The json value is kept as an opaque string and is
 * written as the text of a json child element rather than as an attribute.
 */
package com.lc.ibps.bpmn.plugin.usercalc.orgprop.context;

import com.jamesmurty.utils.XMLBuilder;
import com.lc.ibps.base.core.util.XmlUtil;
import com.lc.ibps.base.core.util.json.JsonUtil;
import com.lc.ibps.bpmn.api.plugin.context.IPluginParser;
import com.lc.ibps.bpmn.api.plugin.define.IBpmPluginDefine;
import com.lc.ibps.bpmn.api.plugin.runtime.IRuntimePlugin;
import com.lc.ibps.bpmn.plugin.core.context.AbstractUserCalcPluginContext;
import com.lc.ibps.bpmn.plugin.usercalc.orgprop.def.OrgPropPluginDefine;
import com.lc.ibps.bpmn.plugin.usercalc.orgprop.runtime.OrgPropPlugin;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import net.sf.json.JSONObject;

import org.w3c.dom.Element;

/**
 * 组织属性插件解析类。
 */
public class OrgPropPluginContext extends AbstractUserCalcPluginContext implements IPluginParser {
	@Override
	public String getDescription() {
		return ((OrgPropPluginDefine) getBpmPluginDefine()).getDescription();
	}

	@Override
	public String getTitle() {
		return "组织属性";
	}

	@SuppressWarnings("unchecked")
	@Override
	public Class<? extends IRuntimePlugin<?,?,?>> getPluginClass() {
		return OrgPropPlugin.class;
	}

	@Override
	public String getPluginXml() {
		OrgPropPluginDefine def = (OrgPropPluginDefine) getBpmPluginDefine();

		try {
			// The root element orgProp carries the logic and extract keys, so getLogicCal and
			// getExtract must be set before this is called; description, orgType and orgTypeName
			// follow as plain attributes.
			XMLBuilder xmlBuilder = XMLBuilder.create("orgProp").a("xmlns", "http://www.workflow.example/bpm/plugins/userCalc/orgProperty").a("logicCal", def.getLogicCal().getKey()).a("extract", def.getExtract().getKey())
					.a("description", def.getDescription()).a("orgType", def.getOrgType()).a("orgTypeName", def.getOrgTypeName());

			xmlBuilder.e("json").text(def.getJson());
			return xmlBuilder.asString();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (FactoryConfigurationError e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		}
		return "";
	}



	@Override
	protected IBpmPluginDefine parseElement(Element element) {
		OrgPropPluginDefine def = new OrgPropPluginDefine();

		// The element is expected to carry the json child that getPluginXml writes; its text
		// content becomes the query string OrgPropPlugin later hands to the party user service.
		Element el = XmlUtil.getChildNodeByName(element, "json");
		String json = el.getTextContent();
		String orgType = element.getAttribute("orgType");
		String orgTypeName = element.getAttribute("orgTypeName");
		String description = element.getAttribute("description");
		
		def.setJson(json);
		def.setOrgType(orgType);
		def.setDescription(description);
		def.setOrgTypeName(orgTypeName);

		return def;
	}
	
	@Override
	protected IBpmPluginDefine parseJson(JSONObject pluginJson) {
		OrgPropPluginDefine def = new OrgPropPluginDefine();
		
		String json = JsonUtil.getString(pluginJson, "json");
		String orgType = JsonUtil.getString(pluginJson, "orgType");
		String orgTypeName = JsonUtil.getString(pluginJson, "orgTypeName");
		String description = JsonUtil.getString(pluginJson, "description");
		
		def.setJson(json);
		def.setDescription(description);
		def.setOrgType(orgType);
		def.setOrgTypeName(orgTypeName);
		
		return def;
	}

}
