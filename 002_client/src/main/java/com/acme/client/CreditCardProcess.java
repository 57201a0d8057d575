package com.acme.client;

import com.bea.data.RawData;
import com.bea.wli.bpm.proxy.JpdProxyException;

/**
 * This interface represents a business process and contains 
 * methods to start or complete the business process
 *
 */
public interface CreditCardProcess {

	
	 /**
	  * Path of the process definition this proxy interface targets; moving or renaming the process
	  * file without updating this value leaves callers pointing at a location that no longer
	  * exists.
	  */
	 public final static String SERVICE_URI = "/acmeWeb/com/acme/intg/processes/CreditCardProcess.jpd";
    
////////////////////////////////////////////////////////////////////////////////////////
//                                                                                   //
//                            Public Operations for this Process                     //
//                                                                                  //
/////////////////////////////////////////////////////////////////////////////////////
		public RawData clientRequestwithReturn(RawData in) throws JpdProxyException;

}
