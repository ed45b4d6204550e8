/*
 * Business-object data read field by field through a string key.
 */
package com.lc.ibps.base.bo.model;

/**
 * 业务对象数据：按字段名取值
 */
public interface DataObjectModel {
	Object get(String key);
}
