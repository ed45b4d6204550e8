package com.lc.ibps.org.api;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.party.persistence.entity.PartyEntityPo;

import java.util.List;

/**
 * 参与者实体服务
 */
public interface IPartyEntityService {
	/** The children of the party of that alias, all descendants when cascade. */
	APIResult<List<PartyEntityPo>> findChildren(String alias, String partyType, boolean cascade);

	/**
	 * This is a list, because a user may belong to several parties of that type.
	 */
	APIResult<List<PartyEntityPo>> findByUserIdPartyType(String userId, String partyType);

	/** A null party type matches any. */
	APIResult<PartyEntityPo> getByIdPartyType(String id, String partyType);

	APIResult<PartyEntityPo> getByAlias(String alias);

	/**
	 * This works like getByAlias, but the party must also be of partyType.
	 */
	APIResult<PartyEntityPo> getByAliasPartyType(String alias, String partyType);
}
