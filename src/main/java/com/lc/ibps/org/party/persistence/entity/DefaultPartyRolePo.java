package com.lc.ibps.org.party.persistence.entity;

/**
 * 角色
 */
public class DefaultPartyRolePo extends PartyEntityPo {
}
