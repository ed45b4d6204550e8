/*
 * Finds the party level of a given party type at a numeric level, wrapped in an APIResult.
 */
package com.lc.ibps.org.api;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.party.persistence.entity.PartyLevelPo;

/**
 * 参与者等级服务
 */
public interface IPartyLevelService {
	APIResult<PartyLevelPo> getByTypeAndLevel(String partyType, Integer level);
}
