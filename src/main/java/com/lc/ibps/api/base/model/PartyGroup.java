/*
 * Read-only view of a group: its id and its name.
 */
package com.lc.ibps.api.base.model;

/**
 * 用户组
 */
public interface PartyGroup {
	String getId();

	String getName();
}
