package com.lc.ibps.org.party.persistence.entity;

/**
 * 员工
 */
public class PartyEmployeePo extends PartyUserPo {
}
