/*
 * Looks up user groups by user id, by group id through loadCascade, or by group key, each answer
 * wrapped in an APIResult.
 */
package com.lc.ibps.org.api;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.party.persistence.entity.PartyGroupPo;

import java.util.List;

/**
 * 用户组服务
 */
public interface IPartyGroupService {
	APIResult<List<PartyGroupPo>> findGroupByUserId(String userId);

	APIResult<PartyGroupPo> loadCascade(String groupId);

	APIResult<PartyGroupPo> getByKey(String groupKey);
}
