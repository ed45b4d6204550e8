/*
 * Lists engine event types; only the automatic-task event is defined.
 */
package com.lc.ibps.bpmn.api.constant;

/**
 * 流程事件类型
 */
public enum EventType {
	AUTO_TASK_EVENT
}
