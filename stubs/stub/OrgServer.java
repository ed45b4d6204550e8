package stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lc.ibps.api.org.engine.IPartyEngine;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.api.IPartyEntityService;
import com.lc.ibps.org.api.IPartyGroupService;
import com.lc.ibps.org.api.IPartyLevelService;
import com.lc.ibps.org.api.IPartyOrgService;
import com.lc.ibps.org.api.IPartyPositionService;
import com.lc.ibps.org.api.IPartyRoleService;
import com.lc.ibps.org.api.IPartyUserService;
import com.lc.ibps.org.party.persistence.entity.DefaultPartyRolePo;
import com.lc.ibps.org.party.persistence.entity.DefaultPartyUserPo;
import com.lc.ibps.org.party.persistence.entity.PartyEmployeePo;
import com.lc.ibps.org.party.persistence.entity.PartyEntityPo;
import com.lc.ibps.org.party.persistence.entity.PartyGroupPo;
import com.lc.ibps.org.party.persistence.entity.PartyLevelPo;
import com.lc.ibps.org.party.persistence.entity.PartyOrgPo;
import com.lc.ibps.org.party.persistence.entity.PartyPositionPo;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * STAND-IN for the organisation server that the host hands in: every organisation service
 * (users, entities, orgs, positions, roles, groups, levels) and the party engine. Each answer is
 * computed from the data file org-data.json beside this folder (on the test classpath), or the
 * file that the system property stubs.data names. Lookups of one record by id that find none
 * answer failed; lookups by alias, key or level that find none answer success with no data.
 */
public class OrgServer {

	static final JsonNode DATA = load();

	private static JsonNode load() {
		String file = System.getProperty("stubs.data");
		try {
			ObjectMapper mapper = new ObjectMapper();
			return file != null ? mapper.readTree(new File(file)) : mapper.readTree(OrgServer.class.getResource("/org-data.json"));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static Stream<JsonNode> records(String name) {
		return StreamSupport.stream(DATA.path(name).spliterator(), false);
	}

	static <T> APIResult<T> ok(T data) {
		APIResult<T> result = new APIResult<T>();
		result.setData(data);
		return result;
	}

	/** The record, or a failed result naming the id. */
	static <T> APIResult<T> found(T data, String what, String id) {
		if (data != null) {
			return ok(data);
		}
		APIResult<T> result = new APIResult<T>();
		result.setCause(what + "[" + id + "] 不存在");
		return result;
	}

	static String text(JsonNode node, String field) {
		return node.path(field).asText(null);
	}

	private static JsonNode first(Stream<JsonNode> nodes) {
		return nodes.findFirst().orElse(null);
	}

	private static Stream<JsonNode> parties(String partyType) {
		return records("parties").filter(p -> partyType == null || partyType.equals(text(p, "partyType")));
	}

	private static JsonNode party(String id) {
		return party(id, null);
	}

	/** The party of that id and type; a null type matches any. */
	private static JsonNode party(String id, String partyType) {
		return first(parties(partyType).filter(p -> Objects.equals(id, text(p, "id"))));
	}

	private static JsonNode partyByAlias(String alias, String partyType) {
		return first(parties(partyType).filter(p -> Objects.equals(alias, text(p, "alias"))));
	}

	private static JsonNode user(String id) {
		return first(records("users").filter(u -> Objects.equals(id, text(u, "id"))));
	}

	/** The parties of that type to which the user stands in the relation, in file order. */
	private static Stream<JsonNode> partiesOf(String userId, String relation, String partyType) {
		return records("memberships").filter(m -> userId != null && userId.equals(text(m, "userId")) && relation.equals(text(m, "relation")))
				.map(m -> party(text(m, "partyId"))).filter(p -> p != null && (partyType == null || partyType.equals(text(p, "partyType"))));
	}

	/** The users that stand in the relation to the party. */
	private static Stream<JsonNode> usersOf(String partyId, String relation) {
		return records("memberships").filter(m -> partyId.equals(text(m, "partyId")) && relation.equals(text(m, "relation")))
				.map(m -> user(text(m, "userId"))).filter(Objects::nonNull);
	}

	private static Stream<JsonNode> children(String id) {
		return parties(null).filter(p -> id.equals(text(p, "parentId")));
	}

	private static Stream<JsonNode> descendants(String id) {
		return children(id).flatMap(c -> Stream.concat(Stream.of(c), descendants(text(c, "id"))));
	}

	/** The ids of the party's ancestors and its own, each followed by ".". */
	private static String path(JsonNode party) {
		String parentId = text(party, "parentId");
		return (parentId == null ? "" : path(party(parentId))) + text(party, "id") + ".";
	}

	@SuppressWarnings("unchecked")
	static <T extends PartyEntityPo> T toPo(JsonNode party) {
		if (party == null) {
			return null;
		}
		String partyType = text(party, "partyType");
		PartyEntityPo po = "org".equals(partyType) ? new PartyOrgPo() : "position".equals(partyType) ? new PartyPositionPo()
				: "role".equals(partyType) ? new DefaultPartyRolePo() : new PartyGroupPo();
		po.setId(text(party, "id"));
		po.setName(text(party, "name"));
		po.setAlias(text(party, "alias"));
		po.setPartyType(partyType);
		po.setLevelID(text(party, "levelId"));
		po.setPath(path(party));
		return (T) po;
	}

	static <T extends PartyEntityPo> List<T> toPos(Stream<JsonNode> parties) {
		return parties.map(OrgServer::<T>toPo).collect(Collectors.toList());
	}

	private static <T extends PartyUserPo> T toUser(JsonNode user, Supplier<T> type) {
		T po = type.get();
		po.setId(text(user, "id"));
		po.setName(text(user, "name"));
		return po;
	}

	private static Stream<JsonNode> atLevels(String levelIds, String partyType) {
		List<String> ids = Arrays.asList(levelIds.split(","));
		return parties(partyType).filter(p -> ids.contains(text(p, "levelId")));
	}

	/** From the user's orgs: up the ancestor grade steps up, down the orgs grade steps below, equal the orgs themselves. */
	private static Set<String> gradeOrgs(String userId, int grade, String gradeRel) {
		Set<String> orgs = new LinkedHashSet<String>();
		Iterator<JsonNode> own = partiesOf(userId, "member", "org").iterator();
		while (own.hasNext()) {
			List<JsonNode> level = new ArrayList<JsonNode>();
			level.add(own.next());
			for (int step = 0; step < grade && !"equal".equals(gradeRel); step++) {
				level = level.stream().flatMap(o -> "up".equals(gradeRel) ? Stream.of(party(text(o, "parentId"))).filter(Objects::nonNull)
						: "down".equals(gradeRel) ? children(text(o, "id")) : Stream.<JsonNode>empty()).collect(Collectors.toList());
			}
			level.forEach(o -> orgs.add(text(o, "id")));
		}
		return orgs;
	}

	public static class UserService implements IPartyUserService {

		@Override
		public APIResult<PartyUserPo> get(String userId) {
			JsonNode user = user(userId);
			return found(user == null ? null : toUser(user, PartyUserPo::new), "用户", userId);
		}

		/** A user's deleted flag; a party entity of that id is never deleted. */
		@Override
		public APIResult<Boolean> isDeleted(String userId) {
			JsonNode record = user(userId);
			if (record == null) {
				record = party(userId);
			}
			return found(record == null ? null : record.path("deleted").asBoolean(), "用户", userId);
		}

		@Override
		public APIResult<List<DefaultPartyUserPo>> findByPartyRelation(String alias, String partyType, String relation) {
			JsonNode party = partyByAlias(alias, partyType);
			Stream<JsonNode> users = party == null ? Stream.<JsonNode>empty() : usersOf(text(party, "id"), relation);
			return ok(users.map(u -> toUser(u, DefaultPartyUserPo::new)).collect(Collectors.toList()));
		}

		@Override
		public APIResult<List<DefaultPartyUserPo>> findByPartyGradeRel(APIRequest request) {
			String[] path = request.getParameter("path").split("\\.");
			int grade = Integer.parseInt(request.getParameter("grade"));
			List<DefaultPartyUserPo> users = new ArrayList<DefaultPartyUserPo>();
			JsonNode org = grade >= 1 && grade <= path.length ? party(path[grade - 1]) : null;
			while (org != null) {
				usersOf(text(org, "id"), request.getParameter("relationType")).forEach(u -> users.add(toUser(u, DefaultPartyUserPo::new)));
				boolean handOn = users.isEmpty() && !"DIRECT".equals(request.getParameter("strategy"));
				org = handOn ? party(text(org, "parentId")) : null;
			}
			return ok(users);
		}

		@Override
		public APIResult<List<PartyEntityPo>> findSupOrSubByUserId(String userId, int grade, String gradeRel) {
			List<PartyEntityPo> managers = new ArrayList<PartyEntityPo>();
			for (String orgId : gradeOrgs(userId, grade, gradeRel)) {
				usersOf(orgId, "orgManager").forEach(u -> {
					PartyEntityPo manager = new PartyEntityPo();
					manager.setId(text(u, "id"));
					manager.setName(text(u, "name"));
					managers.add(manager);
				});
			}
			return ok(managers);
		}

		@Override
		public APIResult<List<PartyEmployeePo>> findSupOrSubUserByUserId(String userId, int grade, String gradeRel) {
			List<PartyEmployeePo> members = new ArrayList<PartyEmployeePo>();
			for (String orgId : gradeOrgs(userId, grade, gradeRel)) {
				usersOf(orgId, "member").forEach(u -> members.add(toUser(u, PartyEmployeePo::new)));
			}
			return ok(members);
		}

		@Override
		public String findByPartyAttrParamJson(String json) {
			JsonNode wanted = readTree(json);
			Predicate<JsonNode> matches = org -> {
				Iterator<Map.Entry<String, JsonNode>> pairs = wanted.fields();
				while (pairs.hasNext()) {
					Map.Entry<String, JsonNode> pair = pairs.next();
					if (!pair.getValue().asText().equals(org.path("attrs").path(pair.getKey()).asText(null))) {
						return false;
					}
				}
				return true;
			};
			Set<String> seen = new HashSet<String>();
			List<DefaultPartyUserPo> users = parties("org").filter(matches).flatMap(o -> usersOf(text(o, "id"), "member")).filter(u -> seen.add(text(u, "id")))
					.map(u -> toUser(u, DefaultPartyUserPo::new)).collect(Collectors.toList());
			return JacksonUtil.toJsonString(users);
		}
	}

	static JsonNode readTree(String json) {
		try {
			return new ObjectMapper().readTree(json);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static class EntityService implements IPartyEntityService {

		@Override
		public APIResult<List<PartyEntityPo>> findChildren(String alias, String partyType, boolean cascade) {
			JsonNode party = partyByAlias(alias, partyType);
			if (party == null) {
				return ok(new ArrayList<PartyEntityPo>());
			}
			String id = text(party, "id");
			Stream<JsonNode> found = cascade ? descendants(id) : children(id);
			return ok(toPos(found.filter(p -> partyType == null || partyType.equals(text(p, "partyType")))));
		}

		@Override
		public APIResult<List<PartyEntityPo>> findByUserIdPartyType(String userId, String partyType) {
			return ok(toPos(partiesOf(userId, "member", partyType)));
		}

		@Override
		public APIResult<PartyEntityPo> getByIdPartyType(String id, String partyType) {
			return ok(toPo(party(id, partyType)));
		}

		@Override
		public APIResult<PartyEntityPo> getByAlias(String alias) {
			return ok(toPo(partyByAlias(alias, null)));
		}

		@Override
		public APIResult<PartyEntityPo> getByAliasPartyType(String alias, String partyType) {
			return ok(toPo(partyByAlias(alias, partyType)));
		}
	}

	public static class OrgService implements IPartyOrgService {

		@Override
		public APIResult<List<PartyOrgPo>> findByUserId(String userId) {
			return ok(toPos(partiesOf(userId, "member", "org")));
		}

		@Override
		public APIResult<List<PartyOrgPo>> findByLevelIds(String levelIds) {
			return ok(toPos(atLevels(levelIds, "org")));
		}
	}

	public static class PositionService implements IPartyPositionService {

		@Override
		public APIResult<PartyPositionPo> get(String positionId) {
			return found(toPo(party(positionId, "position")), "岗位", positionId);
		}

		@Override
		public APIResult<List<PartyPositionPo>> findByUserId(String userId) {
			return ok(toPos(partiesOf(userId, "member", "position")));
		}

		@Override
		public APIResult<PartyPositionPo> getMainPostByUserId(String userId) {
			Stream<JsonNode> main = records("memberships").filter(m -> Objects.equals(userId, text(m, "userId")) && m.path("main").asBoolean())
					.map(m -> party(text(m, "partyId"))).filter(p -> p != null && "position".equals(text(p, "partyType")));
			return ok(toPo(first(main)));
		}

		@Override
		public APIResult<List<PartyPositionPo>> findByLevelIds(String levelIds) {
			return ok(toPos(atLevels(levelIds, "position")));
		}
	}

	public static class RoleService implements IPartyRoleService {

		@Override
		public APIResult<List<DefaultPartyRolePo>> findByUserId(String userId) {
			return ok(toPos(partiesOf(userId, "member", "role")));
		}
	}

	public static class GroupService implements IPartyGroupService {

		@Override
		public APIResult<List<PartyGroupPo>> findGroupByUserId(String userId) {
			return ok(toPos(partiesOf(userId, "member", "group")));
		}

		@Override
		public APIResult<PartyGroupPo> loadCascade(String groupId) {
			return found(toPo(party(groupId, "group")), "用户组", groupId);
		}

		@Override
		public APIResult<PartyGroupPo> getByKey(String groupKey) {
			return ok(toPo(partyByAlias(groupKey, "group")));
		}
	}

	public static class LevelService implements IPartyLevelService {

		@Override
		public APIResult<PartyLevelPo> getByTypeAndLevel(String partyType, Integer level) {
			JsonNode found = first(records("levels").filter(l -> Objects.equals(partyType, text(l, "partyType")) && l.path("level").asInt() == level));
			PartyLevelPo po = null;
			if (found != null) {
				po = new PartyLevelPo();
				po.setId(text(found, "id"));
			}
			return ok(po);
		}
	}

	public static class PartyEngine implements IPartyEngine {

		@Autowired
		private IPartyUserService partyUserService;

		@Override
		public IPartyUserService getPartyUserService() {
			return partyUserService;
		}
	}
}
