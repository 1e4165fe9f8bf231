/*
 * Stand-in for ksoap2's SoapSerializationEnvelope (ksoap2 is not served here). The outgoing
 * SoapObject is written as the body's element with one child element per property (with dotNet
 * the children are in the method's namespace, as .NET services expect; otherwise unqualified).
 * A response element is read back into a SoapObject: elements with child elements become nested
 * SoapObjects, text-only elements SoapPrimitives.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

public class SoapSerializationEnvelope extends SoapEnvelope {

	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/**
	 * The response element's only property (a .NET "...Result"), or the element itself when it
	 * has several; null when it has none.
	 */
	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault) {
			throw (SoapFault) bodyIn;
		}
		if (!(bodyIn instanceof SoapObject)) {
			return bodyIn;
		}
		SoapObject body = (SoapObject) bodyIn;
		if (body.getPropertyCount() == 0) {
			return null;
		}
		return body.getPropertyCount() == 1 ? body.getProperty(0) : body;
	}

	@Override
	protected void writeBody(XmlSerializer writer) throws IOException {
		SoapObject request = (SoapObject) bodyOut;
		if (request == null) {
			return;
		}
		String childNamespace = dotNet ? request.namespace : "";
		if (dotNet) {
			writer.setPrefix("", request.namespace);
		}
		writer.startTag(request.namespace, request.name);
		for (PropertyInfo property : request.properties) {
			writer.startTag(childNamespace, property.name);
			if (property.value == null) {
				writer.attribute(XSI, "nil", "true");
			} else {
				writer.text(property.value.toString());
			}
			writer.endTag(childNamespace, property.name);
		}
		writer.endTag(request.namespace, request.name);
	}

	@Override
	protected Object parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
		return readElement(parser);
	}

	private static Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
		String namespace = parser.getNamespace();
		String name = parser.getName();
		boolean nil = "true".equals(parser.getAttributeValue(XSI, "nil"));
		SoapObject object = null;
		StringBuilder text = new StringBuilder();
		int event;
		while ((event = parser.next()) != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				if (object == null) {
					object = new SoapObject(namespace, name);
				}
				String childName = parser.getName();
				object.addProperty(childName, readElement(parser));
			} else if (event == XmlPullParser.TEXT) {
				text.append(parser.getText());
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of document", parser, null);
			}
		}
		if (object != null) {
			return object;
		}
		if (nil) {
			return null;
		}
		if (text.length() == 0) {
			return new SoapObject(namespace, name);
		}
		return new SoapPrimitive(namespace, name, text.toString());
	}
}
