package com.lc.ibps.api.base.model;

/**
 * 参与者实体：组织、岗位、角色、用户组
 */
public interface PartyEntity {
	/**
	 * Id, name and alias of the party; getIdentityType gives its kind.
	 */
	String getId();

	String getName();

	String getAlias();

	/** The party type: org, position, role or group. */
	String getIdentityType();
}
