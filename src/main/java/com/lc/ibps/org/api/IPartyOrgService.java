package com.lc.ibps.org.api;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.party.persistence.entity.PartyOrgPo;

import java.util.List;

/**
 * 组织服务
 */
public interface IPartyOrgService {
	/**
	 * This returns every org the user is in, not only one.
	 */
	APIResult<List<PartyOrgPo>> findByUserId(String userId);

	/** The orgs at any of the comma-separated level ids. */
	APIResult<List<PartyOrgPo>> findByLevelIds(String levelIds);
}
