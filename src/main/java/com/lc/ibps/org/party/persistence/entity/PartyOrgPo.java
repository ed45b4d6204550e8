package com.lc.ibps.org.party.persistence.entity;

/**
 * 组织
 */
public class PartyOrgPo extends PartyEntityPo {
}
