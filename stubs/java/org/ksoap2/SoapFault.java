// Stand-in for kSOAP2's SoapFault (a soap:Fault reply); not the real library.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
	public String faultstring;

	public SoapFault() {
	}

	@Override
	public String getMessage() {
		return faultstring;
	}
}
