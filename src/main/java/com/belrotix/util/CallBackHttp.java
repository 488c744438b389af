package com.belrotix.util;

import java.util.ArrayList;

/**
 * Http access callback class.
 *
 */
public interface CallBackHttp {

	public void Success(ArrayList<String> resp);
	
	public void Fail();
	
}
