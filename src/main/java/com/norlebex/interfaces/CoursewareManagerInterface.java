/*
 * Callback for the result of adding or deleting a courseware item, each reporting a result code.
 */
package com.norlebex.interfaces;

import com.pelvano.libs.business.models.CoursewareData;

/**删除添加课件操作回调
 * 
 * */
public interface CoursewareManagerInterface {

	public void addCallBack(int nCode, CoursewareData mCourseware);
	
	public void deleteCallBack(int nCode);
	
}
