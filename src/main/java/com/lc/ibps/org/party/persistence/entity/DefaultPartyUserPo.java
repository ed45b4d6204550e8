package com.lc.ibps.org.party.persistence.entity;

import com.lc.ibps.base.core.util.JacksonUtil;

import java.util.List;

/**
 * 用户
 */
public class DefaultPartyUserPo extends PartyUserPo {

	/** The users of a JSON array text such as [{"id":"u1","name":"Ann"}]. */
	public static List<DefaultPartyUserPo> fromJsonArrayString2(String json) {
		// Each array element becomes one user, and its keys bind to the setters by name.
		return JacksonUtil.getDTOList(json, DefaultPartyUserPo.class);
	}
}
