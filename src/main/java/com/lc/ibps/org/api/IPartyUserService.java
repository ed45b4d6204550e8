package com.lc.ibps.org.api;

import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.party.persistence.entity.DefaultPartyUserPo;
import com.lc.ibps.org.party.persistence.entity.PartyEmployeePo;
import com.lc.ibps.org.party.persistence.entity.PartyEntityPo;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;

import java.util.List;

/**
 * 用户服务
 */
public interface IPartyUserService {
	/**
	 * Every method but the attribute lookup answers an APIResult, so check isFailed and getCause
	 * before using the data.
	 */
	APIResult<PartyUserPo> get(String userId);

	/**
	 * The flag is a Boolean inside the result; read getData only on success.
	 */
	APIResult<Boolean> isDeleted(String userId);

	/** The users related by relation to the party of that alias and type. */
	APIResult<List<DefaultPartyUserPo>> findByPartyRelation(String alias, String partyType, String relation);

	/** Parameters path, grade, relationType and strategy: the users of the org at that grade of the path. */
	APIResult<List<DefaultPartyUserPo>> findByPartyGradeRel(APIRequest request);

	/** The managers of the orgs that lie grade steps up, down or equal from the user's orgs. */
	APIResult<List<PartyEntityPo>> findSupOrSubByUserId(String userId, int grade, String gradeRel);

	/** The members of the orgs that lie grade steps up, down or equal from the user's orgs. */
	APIResult<List<PartyEmployeePo>> findSupOrSubUserByUserId(String userId, int grade, String gradeRel);

	/** The member users, as JSON array text, of the orgs whose attributes hold every pair of the JSON object. */
	String findByPartyAttrParamJson(String json);
}
