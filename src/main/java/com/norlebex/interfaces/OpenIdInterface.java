/*
 * Two callbacks, qqCallBack and wxCallBack, each handing back one string code.
 */
package com.norlebex.interfaces;

public interface OpenIdInterface {

	public void qqCallBack(String nCode); 
	
	public void wxCallBack(String nCode);
	
}
