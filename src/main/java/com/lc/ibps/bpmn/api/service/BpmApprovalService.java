package com.lc.ibps.bpmn.api.service;

import com.lc.ibps.bpmn.api.model.task.IBpmTaskApproval;

import java.util.List;

/**
 * 审批记录服务
 */
public interface BpmApprovalService {
	/** The approvals of the instance on the node, oldest first; the plugins pass false as flag. */
	List<IBpmTaskApproval> findByInstNodeId(String instId, String nodeId, boolean flag);
}
