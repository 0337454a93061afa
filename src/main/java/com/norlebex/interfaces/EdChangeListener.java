/*
 * Callback that receives a string when the watched EditText text changes.
 */
package com.norlebex.interfaces;

/**监听EditText文本是否发生变化
 * 
 * */
public interface EdChangeListener {

	public void changeCallBack(String nCode);
	
}
