/*
 * A party entity, the base of the org, position, role and group classes, holding id, name, alias,
 * type, path and level id; equality and hashing use the id alone, so two instances with the same
 * id count as one in sets and maps.
 */
package com.lc.ibps.org.party.persistence.entity;

import com.lc.ibps.api.base.model.PartyEntity;

/**
 * 参与者实体。同 id 即同一实体。
 */
public class PartyEntityPo implements PartyEntity {

	private String id;
	private String name;
	private String alias;
	private String partyType;
	/** The ids of the ancestors and the entity itself, each followed by ".". */
	private String path;
	private String levelID;

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	/**
	 * Answers the stored partyType, the value setPartyType writes.
	 */
	@Override
	public String getIdentityType() {
		return partyType;
	}

	public void setPartyType(String partyType) {
		this.partyType = partyType;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getLevelID() {
		return levelID;
	}

	public void setLevelID(String levelID) {
		this.levelID = levelID;
	}

	@Override
	public boolean equals(Object o) {
		// Distinct instances with null ids are never equal to each other, so a HashSet keeps every
		// id-less entity even though all of them hash to 0.
		return o instanceof PartyEntityPo && id != null && id.equals(((PartyEntityPo) o).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
