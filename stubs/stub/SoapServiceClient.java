/*
 * Builds the request envelope with XMLBuilder, posts it through a fresh Apache HttpClient and
 * reads the answer's Body with a namespace-aware DOM parser; any exception along the way becomes
 * an IllegalStateException carrying the address.
 */
package stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.jamesmurty.utils.XMLBuilder;
import com.lc.ibps.base.service.api.handler.ServiceClient;
import com.lc.ibps.base.service.api.model.InvokeCmd;
import com.lc.ibps.base.service.api.model.InvokeResult;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * STAND-IN for the host's web-service client: SOAP 1.1 over HTTP POST to the command's address
 * (less a "?WSDL" ending). The body element is named after the operation, with a child per JSON
 * param. A soap Fault in the answer is a fault; a response element with no child is void; several
 * children give a list of their texts, one gives its text.
 */
public class SoapServiceClient implements ServiceClient {

	private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

	@Override
	public InvokeResult invoke(InvokeCmd invokeCmd) {
		try {
			XMLBuilder operation = XMLBuilder.create("soap:Envelope").a("xmlns:soap", SOAP_NS).e("soap:Body").e(invokeCmd.getOperationName());
			for (Map.Entry<String, JsonElement> param : JsonParser.parseString(invokeCmd.getJsonParam()).getAsJsonObject().entrySet()) {
				operation.e(param.getKey()).t(param.getValue().getAsString());
			}
			HttpPost post = new HttpPost(invokeCmd.getAddress().replaceFirst("\\?WSDL$", ""));
			post.setHeader("SOAPAction", "\"\"");
			post.setEntity(new StringEntity(operation.asString(), ContentType.create("text/xml", "UTF-8")));
			try (CloseableHttpClient client = HttpClients.createDefault()) {
				byte[] answer = EntityUtils.toByteArray(client.execute(post).getEntity());
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				Element body = (Element) factory.newDocumentBuilder().parse(new ByteArrayInputStream(answer)).getElementsByTagNameNS(SOAP_NS, "Body").item(0);
				Element response = firstElement(body.getFirstChild());
				List<String> texts = new ArrayList<String>();
				for (Element child = firstElement(response.getFirstChild()); child != null; child = firstElement(child.getNextSibling())) {
					texts.add(child.getTextContent());
				}
				return new Result(SOAP_NS.equals(response.getNamespaceURI()) && "Fault".equals(response.getLocalName()), texts);
			}
		} catch (Exception e) {
			throw new IllegalStateException("webService " + invokeCmd.getAddress() + " 调用失败", e);
		}
	}

	private static Element firstElement(Node node) {
		while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
			node = node.getNextSibling();
		}
		return (Element) node;
	}

	static class Result implements InvokeResult {

		private final boolean fault;
		private final List<String> texts;

		Result(boolean fault, List<String> texts) {
			this.fault = fault;
			this.texts = texts;
		}

		@Override
		public boolean isFault() {
			return fault;
		}

		@Override
		public boolean isVoid() {
			return texts.isEmpty();
		}

		@Override
		public boolean isList() {
			return texts.size() > 1;
		}

		@Override
		public List<?> getList() {
			return texts;
		}

		@Override
		public Object getObject() {
			return texts.get(0);
		}
	}
}
