/*
 * Entry point that hands out the party user service.
 */
package com.lc.ibps.api.org.engine;

import com.lc.ibps.org.api.IPartyUserService;

/**
 * 组织引擎：组织服务的入口
 */
public interface IPartyEngine {
	IPartyUserService getPartyUserService();
}
