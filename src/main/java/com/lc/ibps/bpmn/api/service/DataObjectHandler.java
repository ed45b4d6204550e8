package com.lc.ibps.bpmn.api.service;

import com.lc.ibps.base.bo.model.DataObjectModel;

/**
 * 业务对象数据服务
 */
public interface DataObjectHandler {
	/** The instance's data object of that business-object code, or null. */
	DataObjectModel getModelByBoCodeFromContext(String instanceId, String boCode);
}
