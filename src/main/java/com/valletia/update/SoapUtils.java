/*
 * Calls a SOAP 1.1 web service with ksoap2 and returns either the whole response body or a single
 * primitive value. Both methods build the request the same way: the SOAP action is the namespace
 * joined to the method name, and each map entry becomes a named request property. They differ in
 * error handling. common returns whatever was read into bodyIn, or null after an I/O or XML parse
 * error. commonStr returns null on those errors and also on a SOAP fault.
 */
package com.valletia.update;

import android.app.Activity;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class SoapUtils {
	/**
	    * 发送网络请求获得SoapObject
	    *
	    * @param endPoint wsdl地址(e.g. http://host.example/service.asmx?wsdl)
	    * @param methodName 要调用的方法名(e.g. test)
	    * @param map 参数(e.g. map.put("id", strId);)
	    * @param nameSpace 命名空间(e.g. http://tempuri.org/wsdl)
	    * @return 返回SoapObject对象
	    */
	    public static SoapObject common(String methodName, HashMap<String, Object> map, String nameSpace, String endPoint, Activity activity) {
		    String soapAction_common = nameSpace + methodName;
		    SoapObject ret = null;
		    SoapObject rpcCommon = new SoapObject(nameSpace, methodName);
		    // A null or empty map sends the call with no parameters. Keys are added in the map's
		    // iteration order, which HashMap does not define.
		    if (map != null && map.size() > 0) {
		    Object[] obj_key = map.keySet().toArray();
		     for (int i = 0; i < obj_key.length; i++) {
		      rpcCommon.addProperty(obj_key[i].toString(), map.get(obj_key[i]));
		     }
		    }
		    SoapSerializationEnvelope envelopeCommon = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		    envelopeCommon.bodyOut = rpcCommon;
		    // With dotNet false, ksoap2 serializes parameters in its default style rather than the
		    // form .NET services expect.
		    envelopeCommon.dotNet = false;
		    envelopeCommon.setOutputSoapObject(rpcCommon);
		    HttpTransportSE aht=new HttpTransportSE(endPoint);
		    Log.v("WebService","webservice请求发出参数\r\n"+aht.toString());
		    try {
		     aht.call(soapAction_common,envelopeCommon);
		     ret = (SoapObject) envelopeCommon.bodyIn;
		     Log.v("WebService","webservice响应参数\r\n"+ret);
		    } catch (IOException e) {
		     e.printStackTrace();
		    } catch (XmlPullParserException e) {
		     e.printStackTrace();
		    }
   	    // Null here means an I/O or XML parse error occurred; the exceptions are only printed and
   	    // never rethrown to the caller.
   	    return ret;
  
	    }
	    /**
	     * 获取String结果
	     */
	    public static SoapPrimitive commonStr(String methodName, HashMap<String, Object> map, String nameSpace, String endPoint, Activity activity) {
		    String soapAction_common = nameSpace + methodName;
		    SoapPrimitive ret = null;
		    SoapObject rpcCommon = new SoapObject(nameSpace, methodName);
		    if (map != null && map.size() > 0) {
		    Object[] obj_key = map.keySet().toArray();
		     for (int i = 0; i < obj_key.length; i++) {
		      rpcCommon.addProperty(obj_key[i].toString(), map.get(obj_key[i]));
		     }
		    }
		    SoapSerializationEnvelope envelopeCommon = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		    envelopeCommon.bodyOut = rpcCommon;
		    envelopeCommon.dotNet = false;
		    envelopeCommon.setOutputSoapObject(rpcCommon);
		    HttpTransportSE aht=new HttpTransportSE(endPoint);
		    Log.v("WebService","webservice响应参数+\r\n"+rpcCommon.toString());
		    try {
		     // Unlike common, transport and parse errors end the method here with null, before any
		     // response is read.
		     aht.call(soapAction_common,envelopeCommon);
		    } catch (IOException e) {
		     e.printStackTrace();
		     return null;
		    } catch (XmlPullParserException e) {
		     e.printStackTrace();
		     return null;
		    }
		    try {
		     // getResponse throws SoapFault when the server replied with a fault, leaving ret
		     // null. The cast expects the service to return one simple value, not a structured
		     // object.
		     ret = (SoapPrimitive) envelopeCommon.getResponse(); 
		     Log.v("WebService","webservice响应参数+\r\n"+ret);
		    } catch (SoapFault e) {
		     e.printStackTrace();
		    }

		    return ret;
		   }
}
