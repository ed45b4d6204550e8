/*
 * Runs an invoke command against a service and answers its result.
 */
package com.lc.ibps.base.service.api.handler;

import com.lc.ibps.base.service.api.model.InvokeCmd;
import com.lc.ibps.base.service.api.model.InvokeResult;

/**
 * 服务调用客户端（webservice）
 */
public interface ServiceClient {
	InvokeResult invoke(InvokeCmd invokeCmd);
}
