package com.lc.ibps.org.api;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.party.persistence.entity.PartyPositionPo;

import java.util.List;

/**
 * 岗位服务
 */
public interface IPartyPositionService {
	APIResult<PartyPositionPo> get(String positionId);

	APIResult<List<PartyPositionPo>> findByUserId(String userId);

	/**
	 * This gives the single main post, while findByUserId gives every post.
	 */
	APIResult<PartyPositionPo> getMainPostByUserId(String userId);

	/** The positions at any of the comma-separated level ids. */
	APIResult<List<PartyPositionPo>> findByLevelIds(String levelIds);
}
