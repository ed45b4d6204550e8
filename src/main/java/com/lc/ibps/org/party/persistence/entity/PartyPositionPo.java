package com.lc.ibps.org.party.persistence.entity;

/**
 * 岗位
 */
public class PartyPositionPo extends PartyEntityPo {
}
