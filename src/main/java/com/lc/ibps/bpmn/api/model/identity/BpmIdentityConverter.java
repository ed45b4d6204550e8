/*
 * Builds BpmIdentity values in two ways: from user ids, each looked up in the injected user
 * service, or from maps that already carry every field. A failed lookup throws BaseException with
 * the result's cause. A list conversion stops at the first failure and otherwise keeps input
 * order.
 */
package com.lc.ibps.bpmn.api.model.identity;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.api.IPartyUserService;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 身份转换：用户 id 或参与者信息转为流程参与者身份
 */
public class BpmIdentityConverter {

	@Autowired
	private IPartyUserService partyUserService;

	/** A user as an "employee" identity, named from the user service. */
	public BpmIdentity convertByUserId(String userId) {
		APIResult<PartyUserPo> userResult = partyUserService.get(userId);
		if (userResult.isFailed()) {
			throw new BaseException(userResult.getCause());
		}
		// Only the name comes from the service; type and partyType are always employee and user.
		return new BpmIdentity(userId, userResult.getData().getName(), "employee", "user");
	}

	public List<BpmIdentity> convertByUserIdList(List<String> userIds) {
		List<BpmIdentity> list = new ArrayList<BpmIdentity>();
		for (String userId : userIds) {
			list.add(convertByUserId(userId));
		}
		return list;
	}

	/** One identity per map, from its id, name, type and partyType. */
	public List<BpmIdentity> convertByMapList(List<Map<String, String>> maps) {
		List<BpmIdentity> list = new ArrayList<BpmIdentity>();
		for (Map<String, String> map : maps) {
			// Missing keys give null fields. Two maps that both lack id and type yield identities
			// that compare equal.
			list.add(new BpmIdentity(map.get("id"), map.get("name"), map.get("type"), map.get("partyType")));
		}
		return list;
	}
}
