package com.lc.ibps.org.party.persistence.entity;

import com.lc.ibps.api.base.model.PartyGroup;

/**
 * 用户组
 */
public class PartyGroupPo extends PartyEntityPo implements PartyGroup {
}
