package stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateExecution;
import com.lc.ibps.bpmn.api.model.task.IBpmTaskApproval;
import com.lc.ibps.bpmn.api.service.BpmApprovalService;
import com.lc.ibps.bpmn.api.service.DataObjectHandler;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * STAND-INS for the engine around the plugins, from the same data file as OrgServer: the
 * approval history, the business-object data, an execution (node id and process variables) and
 * a task-finish command that carries the instance's business objects.
 */
public class EngineStubs {

	private static Stream<JsonNode> dataObjects(String instanceId) {
		return OrgServer.records("dataObjects").filter(d -> Objects.equals(instanceId, OrgServer.text(d, "instanceId")));
	}

	/** One business object's data, field by field. */
	static class DataObject implements DataObjectModel {

		private final Map<?, ?> data;

		DataObject(JsonNode data) {
			this.data = new ObjectMapper().convertValue(data, Map.class);
		}

		@Override
		public Object get(String key) {
			return data.get(key);
		}

		@Override
		public String toString() {
			return data.toString();
		}
	}

	public static class ApprovalHistory implements BpmApprovalService {

		@Override
		public List<IBpmTaskApproval> findByInstNodeId(String instId, String nodeId, boolean flag) {
			return OrgServer.records("approvals")
					.filter(a -> Objects.equals(instId, OrgServer.text(a, "instanceId")) && Objects.equals(nodeId, OrgServer.text(a, "nodeId")))
					.map(a -> (IBpmTaskApproval) () -> OrgServer.text(a, "auditor")).collect(Collectors.toList());
		}
	}

	public static class BoData implements DataObjectHandler {

		@Override
		public DataObjectModel getModelByBoCodeFromContext(String instanceId, String boCode) {
			return dataObjects(instanceId).filter(d -> Objects.equals(boCode, OrgServer.text(d, "boCode"))).findFirst()
					.map(d -> (DataObjectModel) new DataObject(d.path("data"))).orElse(null);
		}
	}

	/** The running execution: getVariables answers a copy, setVariable writes through. */
	public static class Execution implements BpmDelegateExecution {

		private final String nodeId;
		private final Map<String, Object> variables;

		public Execution(String nodeId, Map<String, Object> variables) {
			this.nodeId = nodeId;
			this.variables = new LinkedHashMap<String, Object>(variables);
		}

		@Override
		public String getNodeId() {
			return nodeId;
		}

		@Override
		public Map<String, Object> getVariables() {
			return new LinkedHashMap<String, Object>(variables);
		}

		@Override
		public void setVariable(String name, Object value) {
			variables.put(name, value);
		}
	}

	/** A task-finish command whose transit var bo_inst_ maps each bo code to the instance's data object. */
	public static class TaskFinish implements TaskFinishCmd {

		private final Map<String, DataObjectModel> boMap = new LinkedHashMap<String, DataObjectModel>();

		public TaskFinish(String instanceId) {
			dataObjects(instanceId).forEach(d -> boMap.put(OrgServer.text(d, "boCode"), new DataObject(d.path("data"))));
		}

		@Override
		public Object getTransitVars(String key) {
			return "bo_inst_".equals(key) ? boMap : null;
		}
	}
}
