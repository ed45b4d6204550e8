/*
 * Immutable identity value holding id, name, type and partyType. Equality and hashing use only id
 * and type, so identities that differ only in name or partyType count as one in contains,
 * retainAll and removeAll. toString joins all four fields with commas.
 */
package com.lc.ibps.bpmn.api.model.identity;

import java.util.Objects;

/**
 * 流程参与者身份：用户或参与者实体（组织、岗位、角色、用户组）。同 id 同类型即同一身份。
 */
public class BpmIdentity {

	private final String id;
	private final String name;
	private final String type;
	private final String partyType;

	public BpmIdentity(String id, String name, String type, String partyType) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.partyType = partyType;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getPartyType() {
		return partyType;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof BpmIdentity)) {
			return false;
		}
		BpmIdentity other = (BpmIdentity) o;
		return Objects.equals(id, other.id) && Objects.equals(type, other.type);
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, type);
	}

	@Override
	public String toString() {
		return id + ", " + name + ", " + type + ", " + partyType;
	}
}
