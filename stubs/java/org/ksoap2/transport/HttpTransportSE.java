// Stand-in for kSOAP2's HttpTransportSE: posts a SOAP 1.1 envelope over HttpURLConnection
// and parses the reply; not the real library.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		SoapObject out = (SoapObject) envelope.bodyOut;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
		boolean ns = out.getNamespace() != null && out.getNamespace().length() > 0;
		String tag = ns ? "n0:" + out.getName() : out.getName();
		xml.append('<').append(tag);
		if (ns) {
			xml.append(" xmlns:n0=\"").append(escape(out.getNamespace())).append('"');
		}
		xml.append('>');
		writeProperties(xml, out);
		xml.append("</").append(tag).append("></soap:Body></soap:Envelope>");
		byte[] body = xml.toString().getBytes(StandardCharsets.UTF_8);

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		Document doc;
		int code;
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("SOAPAction", soapAction);
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream os = conn.getOutputStream();
			os.write(body);
			os.close();
			code = conn.getResponseCode();
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null) {
				throw new IOException("HTTP " + code);
			}
			try {
				DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
				f.setNamespaceAware(true);
				f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				doc = f.newDocumentBuilder().parse(in);
			} catch (SAXException | ParserConfigurationException e) {
				if (code >= 400) {
					throw new IOException("HTTP " + code);
				}
				throw new XmlPullParserException(e.getMessage());
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}

		Element soapBody = child(doc.getDocumentElement(), "Body");
		if (soapBody == null) {
			if (code >= 400) {
				throw new IOException("HTTP " + code);
			}
			throw new XmlPullParserException("no soap:Body");
		}
		Element first = child(soapBody, null);
		if (first != null && "Fault".equals(first.getLocalName())) {
			SoapFault fault = new SoapFault();
			fault.faultstring = text(child(first, "faultstring"));
			envelope.bodyIn = fault;
			// A soap:Fault reply is thrown from call here as well as being stored in bodyIn. In
			// kSOAP2, call only stores the fault, and getResponse is what throws it.
			throw fault;
		}
		if (code >= 400) {
			throw new IOException("HTTP " + code);
		}
		envelope.bodyIn = first == null ? null : toSoapObject(first);
	}

	private static void writeProperties(StringBuilder xml, SoapObject o) {
		for (int i = 0; i < o.getPropertyCount(); i++) {
			String name = o.getPropertyName(i);
			Object value = o.getProperty(i);
			// Each property is written as a bare element with no type attribute. By default,
			// kSOAP2's SoapSerializationEnvelope adds an xsi:type attribute to each property it
			// writes.
			xml.append('<').append(name).append('>');
			if (value instanceof SoapObject) {
				writeProperties(xml, (SoapObject) value);
			} else if (value != null) {
				xml.append(escape(value.toString()));
			}
			xml.append("</").append(name).append('>');
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	/** The first child element with the given local name (any name when null). */
	private static Element child(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String text(Element e) {
		return e == null ? null : e.getTextContent();
	}

	private static SoapObject toSoapObject(Element e) {
		SoapObject o = new SoapObject(e.getNamespaceURI(), e.getLocalName());
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				Element c = (Element) n;
				if (child(c, null) != null) {
					o.addProperty(c.getLocalName(), toSoapObject(c));
				} else {
					o.addProperty(c.getLocalName(), new SoapPrimitive(c.getNamespaceURI(), c.getLocalName(), c.getTextContent()));
				}
			}
		}
		return o;
	}

	@Override
	public String toString() {
		return "HttpTransportSE " + url;
	}
}
