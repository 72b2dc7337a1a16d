/*
 * Stand-in for the ksoap2 SOAP client (not served by any registry): only the members the app calls.
 * SoapEnvelope holds the SOAP version and the outgoing body; SoapSerializationEnvelope writes it and reads the reply.
 */
package org.ksoap2;

public class SoapEnvelope {

	public static final int VER10 = 100;

	public Object bodyOut;
	public Object bodyIn;
	protected final int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}
}
