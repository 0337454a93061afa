/*
 * Persists lesson and user state in the private SharedPreferences file "lesson_data". Scalar
 * values go through setter and getter pairs keyed by the string constants. User objects are
 * Java-serialized, Base64-encoded and stored as strings by saveObject2sp, then read back by
 * getObject2sp. One editor, made in the constructor, serves every write, and each setter commits
 * before returning. The getters for the teacher, the student list and the user map replace a null
 * read with an empty object. Reflection helpers call a bean's setter by attribute name.
 */
package com.pelvano.libs.business.models;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.wallet.core.utils.support.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LessonData {
	
	/**
	 * sp reads and editor writes the same file, so a value committed through editor is what sp
	 * returns afterwards.
	 */
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	
	private final String SP_NAME = "lesson_data";
	
	private final String TOPICS = "";
	
	private final String SUCCESS = "success";
	
	//学生信息
	private final String LESSON_ID = "lessonId";
	private final String STU_UC_CLIENT_NUMBER = "stuUcClientNumber";
	private final String STU_UC_CLIENT_PWD = "stuUcClientPwd";
	private final String STU_ID = "studentId";
	private final String STU_IMAGE_URL = "stuHeadPicture";
	private final String STU_NICKNAME = "stuNickName";
	
	//老师信息
	private final String TEA_UC_CLIENT_NUMBER = "teaUcClientNumber";
	private final String TEA_IMAGE_URL = "teaHeadPicture";
	private final String TEA_NICKNAME = "teaNickName";
	private final String TEA_INFO = "teacherInfo";
	private final String TEA_ID = "teacherId";
	
	private final String STU_INFO_LIST = "studentInfoList";
	private final String CLASS_USER_MAP = "classUserMap";
	
	//图片路径
	private final String IMAGE_URL = "image_url";
	
	//当前白板
	private String CURRENT_BOARD_INDEX = "currentBoardIndex";
	//白板总数
	private String TOTAL_BROAD_SIZE = "TotalBoardSize";
	
	/**
	 * Holds the latest getTeacherInfo result; it is reassigned on each call and read nowhere else
	 * in this class.
	 */
	private ClassUserInfo tecaherInfo;
	
	private List<ClassUserInfo> student_list;
	
	private HashMap<String, ClassUserInfo> class_user_map;
	
	private String AUT_MOBILENO = "aut_mobileNo";
	
	private final String IS_EXIT = "is_exit";
	
	private final String FIRST_APP = "is_first";
	
	/**
	 * The editor is taken once and reused by every setter; the lint suppression covers edit()
	 * being called here while the commits happen later, in each setter.
	 */
	@SuppressLint("CommitPrefEdits")
	public LessonData(Context context){
		this.sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		this.editor = sp.edit();
	}
	
	public void set_aut_mobileNo(String aut_mobileNo){
		this.editor.putString(AUT_MOBILENO, aut_mobileNo);
		commit_editor();
	}
	
	public String get_aut_mobileNo(){
		return sp.getString(AUT_MOBILENO, "");
	}
	
	/**
	 * commit writes synchronously on the calling thread, and its boolean result is not checked
	 * here.
	 */
	private void commit_editor(){
		this.editor.commit();
	}
	
	
	/**
	 * Removes every key in the file, flags included. Afterwards get_is_first is true again,
	 * get_is_exit and get_success are false, and each string getter returns its default.
	 */
	public void clear_sp(){
		this.editor.clear().commit();
	}
	
	public void set_is_first(boolean is_first){
		this.editor.putBoolean(FIRST_APP, is_first);
		commit_editor();
	}
	
	/**
	 * Defaults to true when the key has never been written or after clear_sp.
	 */
	public Boolean get_is_first(){
		return sp.getBoolean(FIRST_APP, true);
	}
	
	public void set_topics(String topics){
		this.editor.putString(TOPICS, topics);
		commit_editor();
	}
	
	public String get_topics(){
		return sp.getString(TOPICS, "");
	}
	
	public void set_is_exit(boolean is_exit){
		this.editor.putBoolean(IS_EXIT, is_exit);
		commit_editor();
	}
	
	public Boolean get_is_exit(){
		return sp.getBoolean(IS_EXIT, false);
	}
	
	public void set_success(boolean success){
		this.editor.putBoolean(SUCCESS, success);
		commit_editor();
	}
	
	public boolean get_success(){
		return sp.getBoolean(SUCCESS, false);
	}
	
	public void set_lesson_id(String lesson_id){
		this.editor.putString(LESSON_ID, lesson_id);
		commit_editor();
	}
	
	public String get_lesson_id(){
		return sp.getString(LESSON_ID, "");
	}
	
	public void set_stu_uc_number(String number){
		this.editor.putString(STU_UC_CLIENT_NUMBER, number);
		commit_editor();
	}
	
	public String get_stu_uc_number(){
		return sp.getString(STU_UC_CLIENT_NUMBER, "");
	}
	
	public void set_stu_uc_pwd(String pwd){
		this.editor.putString(STU_UC_CLIENT_PWD, pwd);
		commit_editor();
	}
	
	public String get_stu_uc_pwd(){
		return sp.getString(STU_UC_CLIENT_PWD, "");
	}
	
	public void set_stu_iamge_url(String url){
		this.editor.putString(STU_IMAGE_URL, url);
		commit_editor();
	}
	
	public String get_stu_iamge_url(){
		return sp.getString(STU_IMAGE_URL, "");
	}
	
	public void set_stu_id(String stu_id){
		this.editor.putString(STU_ID, stu_id);
		commit_editor();
	}
	
	public String get_stu_id(){
		return sp.getString(STU_ID, "");
	}
	
	public void set_stu_name(String name){
		this.editor.putString(STU_NICKNAME, name);
		commit_editor();
	}
	
	public String get_stu_name(){
		return sp.getString(STU_NICKNAME, "");
	}
	
	public void set_tea_uc_number(String number){
		this.editor.putString(TEA_UC_CLIENT_NUMBER, number);
		commit_editor();
	}
	
	public String get_tea_uc_number(){
		return sp.getString(TEA_UC_CLIENT_NUMBER, "");
	}
	
	public void set_tea_iamge_url(String url){
		this.editor.putString(TEA_IMAGE_URL, url);
		commit_editor();
	}
	
	public String get_tea_iamge_url(){
		return sp.getString(TEA_IMAGE_URL, "");
	}
	
	public void set_tea_name(String name){
		this.editor.putString(TEA_NICKNAME, name);
		commit_editor();
	}
	
	public String get_tea_name(){
		return sp.getString(TEA_NICKNAME, "");
	}
	
	public void set_tea_id(String tea_id){
		this.editor.putString(TEA_ID, tea_id);
		commit_editor();
	}
	
	public String get_tea_id(){
		return sp.getString(TEA_ID, "");
	}
	
	public void set_image_url(String iamge_url){
		this.editor.putString(IMAGE_URL, iamge_url);
		commit_editor();
	}
	
	public String get_image_url(){
		return sp.getString(IMAGE_URL, "");
	}
	
	/** the picture last put on the board */
	public void addPicture(String path){
		// Overwrites IMAGE_URL, so only the latest path is kept and get_image_url returns it.
		set_image_url(path);
	}
	
	/**
	 * Board index and board total are kept as text and return an empty string until set, so
	 * callers that parse them as numbers must handle that case.
	 */
	public String getCurrentBoardIndex(){
		return sp.getString(CURRENT_BOARD_INDEX, "");
	}
	
	public void setCurrentBoardIndex(String currentBoardIndex){
		this.editor.putString(CURRENT_BOARD_INDEX, currentBoardIndex);
		commit_editor();
	}
	
	public String getTotalBoardSize(){
		return sp.getString(TOTAL_BROAD_SIZE, "");
	}
	
	public void setTotalBoardSize(String totalBoardSize){
		this.editor.putString(TOTAL_BROAD_SIZE, totalBoardSize);
		commit_editor();
	}
	
	/**
	 * use when save infomation of users in the Lesson after enter the Lesson
	 * @param infos
	 */
	public void saveInfoList(HashMap<String,ClassUserInfo> infos){
		// The whole map is serialized as one value under CLASS_USER_MAP, replacing any earlier
		// map. Each ClassUserInfo entry is written with all its fields.
		saveObject2sp(CLASS_USER_MAP,infos);
	}
	
	public void saveTeacherInfo(ClassUserInfo info){
		saveObject2sp(TEA_INFO,info);
	}
	
	/**
	 * Each call deserializes a fresh copy. Changes to the returned object are stored only when it
	 * is passed to saveTeacherInfo again.
	 */
	public ClassUserInfo getTeacherInfo(){
		tecaherInfo = (ClassUserInfo) getObject2sp(TEA_INFO);
		if(tecaherInfo == null){
			tecaherInfo = new ClassUserInfo();
		}
		return tecaherInfo;
	}
	
	/**
	 * Replaces the whole stored list; getStudentList and getClassUsers read it back.
	 */
	public void saveStudentList(List<ClassUserInfo> student_list){
		saveObject2sp(STU_INFO_LIST,student_list);
	}
	
	/**
	 * The cast throws ClassCastException at once if the stored object is not a List. If it is a
	 * list of something else, the failure shows up only when its elements are used.
	 */
	@SuppressWarnings("unchecked")
	public List<ClassUserInfo> getStudentList(){
		student_list = (List<ClassUserInfo>)getObject2sp(STU_INFO_LIST);
		if(student_list == null){
			student_list = new ArrayList<>();
		}
		return student_list;
	}
	/** the users of the lesson, the current student marked currentStu */
	public List<ClassUserInfo> getClassUsers(){
		// Gives the same result as getStudentList: a fresh list read from STU_INFO_LIST.
		return getStudentList();
	}
	
	/**
	 * Get Information of users in the lesson, after enter the lesson.
	 * This method get HashMap class, it has user's Name and other Information of users.
	 * @return HashMap: A HashMap with information of users
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String,ClassUserInfo> getClassUserMap(){
		// Works like getStudentList: a freshly deserialized map on each call, cached in
		// class_user_map and replaced by an empty HashMap when the read gives null.
		class_user_map = (HashMap<String,ClassUserInfo>)getObject2sp(CLASS_USER_MAP);
		if(class_user_map == null){
			class_user_map = new HashMap<>();
		}
		return class_user_map;
	}
	
	/**
	 * save Object by Base64 to a SharedPreferences
	 * @param key target which you want to save Object
	 * @param object Object which you want to save
	 */
	private void saveObject2sp(String key, Object object){
		// Java serialization writes the object graph into baos, and Base64 turns the bytes into
		// text that fits a string preference. If writeObject throws, the trace is printed and
		// whatever bytes were written are still encoded and committed under key.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(object);
		} catch (IOException e) {
			e.printStackTrace();
		}
		String newWord = new String(Base64.encodeBytes(baos.toByteArray()));
		this.editor.putString(key, newWord);
		this.editor.commit();
	}
	
	/**
	 * get Object by Base64 from a Object which save before this.
	 * @param key target whitch you want to get Object
	 * @return the stored Object, or null if it can't be read
	 */
	private Object getObject2sp(String key){
		// Reverses saveObject2sp: the stored text is Base64-decoded and read with
		// ObjectInputStream. Any of the caught exceptions is printed and leaves object null, which
		// the public getters turn into empty defaults.
		Object object = null;
		String wordBase64 = sp.getString(key, "");
		try {
			byte[] base64Bytes = Base64.decode(wordBase64.getBytes());
			ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
			ObjectInputStream ois = new ObjectInputStream(bais);
			object = ois.readObject();
		} catch (OptionalDataException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return object;
	}
	
	/**
	 * Calls the public setter named "set" plus the attribute name, with its first letter in upper
	 * case. For example, "realName" calls setRealName. A primitive parameter needs a value of
	 * exactly that wrapper type, or an uncaught ClassCastException follows. Any other parameter
	 * type receives the value itself when its class matches exactly, otherwise String.valueOf-style
	 * text. Reflection errors are printed, and the next method
	 * with that name is tried. The loop stops after the first successful call.
	 */
	public void setAttrributeValue(Object obj, String attribute, Object value) {
		// 获得属性的set方法
		String method_name = convertToMethodName(attribute, obj.getClass(), true);
		// getMethods lists public methods, inherited ones included, so a superclass setter is
		// found too. Overloads share the name and are tried in the order getMethods returns them.
		Method[] methods = obj.getClass().getMethods();
		for (Method method : methods) {
			if (method.getName().equals(method_name)) {
				Class<?>[] parameterC = method.getParameterTypes();
				try {
					// 基础类型int,float,double赋值
					if (parameterC[0] == int.class) {
						method.invoke(obj, ((Integer) value).intValue());
					} else if (parameterC[0] == float.class) {
						method.invoke(obj, ((Float) value).floatValue());
					} else if (parameterC[0] == double.class) {
						method.invoke(obj, ((Double) value).doubleValue());
					} else if (parameterC[0] == byte.class) {
						method.invoke(obj, ((Byte) value).byteValue());
					} else if (parameterC[0] == char.class) {
						method.invoke(obj, ((Character) value).charValue());
					} else if (parameterC[0] == boolean.class) {
						method.invoke(obj, ((Boolean) value).booleanValue());
					} else if (parameterC[0] == long.class) {
						method.invoke(obj, ((Long) value).longValue());
					} else if (parameterC[0] == short.class) {
						method.invoke(obj, ((Short) value).shortValue());
					} else if (value != null && parameterC[0] == value.getClass()) {
						method.invoke(obj, value);
					} else {
						// cast succeeds only when the parameter type is String or one of its
						// supertypes. Value 5 reaches a String or Object parameter as "5", and a
						// null value arrives as "null"; a Number parameter throws
						// ClassCastException.
						method.invoke(obj, parameterC[0].cast("" + value));
					}
					return;
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Matches one ASCII letter; convertToMethodName uses it to find the first letter of the
	 * attribute to upper-case.
	 */
	private static final String REGEX = "[a-zA-Z]";
	/**
	 * Builds the accessor name. The prefix is "set" when isSet is true; otherwise it is "is" for a
	 * boolean or Boolean field declared directly in objClass and "get" for any other such field.
	 * The first ASCII letter is upper-cased in place: "realName" gives "setRealName" and "2dPos"
	 * gives "set2DPos". An attribute that starts with '_' or has no letter is appended unchanged,
	 * so "_id" gives "set_id". When getDeclaredField fails, inherited fields included, no prefix
	 * is added and "foo" returns "Foo". An empty attribute throws at charAt(0).
	 */
	@SuppressWarnings("rawtypes")
	private String convertToMethodName(String attribute, Class objClass,
			boolean isSet) {
		Pattern p = Pattern.compile(REGEX);
		Matcher m = p.matcher(attribute);
		final StringBuilder sb = new StringBuilder();
		if (isSet) {
			sb.append("set");
		} else {
			try {
				Field attributeField = objClass.getDeclaredField(attribute);
				if (attributeField.getType() == boolean.class
						|| attributeField.getType() == Boolean.class) {
					sb.append("is");
				} else {
					sb.append("get");
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
		if (attribute.charAt(0) == '_' || !m.find()) {
			sb.append(attribute);
		} else {
			sb.append(m.replaceFirst(m.group().toUpperCase()));
		}
		return sb.toString();
	}
}
