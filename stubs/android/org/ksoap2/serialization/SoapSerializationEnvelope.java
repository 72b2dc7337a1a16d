/*
 * Stand-in for ksoap2's SoapSerializationEnvelope: writes the SOAP 1.1 envelope of the outgoing SoapObject and
 * parses the reply; getResponse() gives the single return value, a SOAP fault throws.
 */
package org.ksoap2.serialization;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SoapSerializationEnvelope extends SoapEnvelope {

	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public String write() {
		SoapObject call = (SoapObject) bodyOut;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Body>");
		sb.append("<n0:").append(call.name).append(" xmlns:n0=\"").append(call.namespace).append("\">");
		for (Map.Entry<String, Object> e : call.properties.entrySet()) {
			sb.append('<').append(e.getKey()).append('>');
			sb.append(escape(String.valueOf(e.getValue())));
			sb.append("</").append(e.getKey()).append('>');
		}
		sb.append("</n0:").append(call.name).append("></v:Body></v:Envelope>");
		return sb.toString();
	}

	public void parse(byte[] reply) throws IOException {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Element root = f.newDocumentBuilder().parse(new ByteArrayInputStream(reply)).getDocumentElement();
			Element body = firstElement(root);
			bodyIn = body == null ? null : firstElement(body);
		} catch (Exception e) {
			throw new IOException("Bad SOAP reply", e);
		}
	}

	/**
	 * Gives the return element's text as a String in this stub, where ksoap2 gives a SoapPrimitive
	 * or SoapObject, and a fault throws a plain IOException here instead of ksoap2's SoapFault.
	 */
	public Object getResponse() throws IOException {
		Element response = (Element) bodyIn;
		if (response == null) {
			throw new IOException("Empty SOAP reply");
		}
		if ("Fault".equals(response.getLocalName())) {
			throw new IOException("SOAP fault: " + response.getTextContent());
		}
		Element ret = firstElement(response);
		return ret == null ? null : ret.getTextContent();
	}

	private static Element firstElement(Node parent) {
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i) instanceof Element) {
				return (Element) children.item(i);
			}
		}
		return null;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
