package com.lc.ibps.bpmn.api.model.task;

/**
 * 任务审批记录
 */
public interface IBpmTaskApproval {
	/** The id of the user who approved. */
	String getAuditor();
}
