/*
 * Lists the roles a user holds, looked up by user id, wrapped in an APIResult.
 */
package com.lc.ibps.org.api;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.party.persistence.entity.DefaultPartyRolePo;

import java.util.List;

/**
 * 角色服务
 */
public interface IPartyRoleService {
	APIResult<List<DefaultPartyRolePo>> findByUserId(String userId);
}
