/*
 * Sets a property on any object by reflection. setAttrributeValue asks convertToMethodName for a
 * setter name, then scans the object's public methods for that name. It invokes the first match
 * whose call goes through, unboxing the value when the first parameter is a primitive.
 * convertToMethodName can also build "is"/"get" getter names, but only the setter path is used
 * here. No state is shared between calls.
 */
package com.pelvano.libs.business.models;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Matches one ASCII letter; convertToMethodName uses the first such letter as the one to
     * uppercase.
     */
    private static final String REGEX = "[a-zA-Z]";

    /**
     * Example: attributeName "lessonId" becomes "setLessonId", which on TodayLessonInfo takes an
     * int, so value must be an Integer. If no public method has that name, nothing is called and
     * nothing is reported.
     */
    public void setAttrributeValue(Object object, String attributeName,
                                   Object value) {
        String methodName = convertToMethodName(attributeName,
                object.getClass(), true);
        Class cls = object.getClass();
        Method[] methods = cls.getMethods();
        for (Method method : methods) {
            if (method.getName().equals(methodName)) {
                Class[] paramCls = method.getParameterTypes();
                try {
                    // Only the first parameter's type picks how value is unboxed, so value's boxed
                    // class must match the primitive.
                    if (paramCls[0] == int.class) {
                        method.invoke(object, ((Integer) value).intValue());
                    } else if (paramCls[0] == float.class) {
                        // 数字不带小数点时需要先转成int在乘以1.0f否则系统默认会处理成Float model!
                        if (value.toString().indexOf(".") < 1) {
                            // A string form with no "." past its first character is read as an
                            // Integer and widened, e.g. 3 becomes 3.0f. Any other form, such as
                            // 2.5, must already be a Float.
                            method.invoke(object, ((Integer) value) * 1.0f);
                        } else {
                            method.invoke(object, ((Float) value).floatValue());
                        }
                    } else if (paramCls[0] == double.class) {
                        // 数字不带小数点时需要先转成int在乘以1.0f否则系统默认会处理成Double model!
                        if (value.toString().indexOf(".") < 1) {
                            // Same split as for float: 7 becomes 7.0d, while 7.5 must be a Double.
                            method.invoke(object, ((Integer) value) * 1.0d);
                        } else {
                            method.invoke(object, ((Double) value).doubleValue());
                        }
                    } else if (paramCls[0] == byte.class) {
                        method.invoke(object, ((Byte) value).byteValue());
                    } else if (paramCls[0] == char.class) {
                        method.invoke(object, ((Character) value).charValue());
                    } else if (paramCls[0] == boolean.class) {
                        method.invoke(object, ((Boolean) value).booleanValue());
                    } else {
                        // Any non-primitive parameter gets value's string form (null becomes
                        // "null"). Class.cast lets it through only when that type accepts a
                        // String, such as String or Object.
                        method.invoke(object, paramCls[0].cast(value + ""));
                    }
                    // Stops after the first successful call, so later overloads with the same name
                    // are not invoked. The caught exceptions below are printed, and the loop goes
                    // on to the next method of that name.
                    return;
                // 调用失败时继续查找下一个同名方法
                } catch (IllegalArgumentException e1) {
                    e1.printStackTrace();
                } catch (IllegalAccessException e1) {
                    e1.printStackTrace();
                } catch (InvocationTargetException e1) {
                    e1.printStackTrace();
                } catch (SecurityException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * A setter always gets "set". For a getter, the field declared on entity decides the prefix:
     * "is" for boolean or Boolean, else "get". If the field is not declared on that exact class,
     * the prefix is left empty.
     */
    private String convertToMethodName(String attr, Class<?> entity,
                                       boolean setter) {
        Matcher matcher = Pattern.compile(REGEX).matcher(attr);//将属性的首字符大写，方便构造get，set方法
        StringBuilder sb = new StringBuilder();
        if (setter) {
            sb.append("set");
        } else {
            try {
                Field field = entity.getDeclaredField(attr);//获取属性对应的字段
                if (field.getType() == boolean.class || field.getType() == Boolean.class) {  //判断boolean类型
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

        // A name starting with '_' or holding no ASCII letter is kept as is, e.g. "_id" gives
        // "set_id". Otherwise the first letter anywhere is uppercased, e.g. "lessonId" gives
        // "LessonId" and "2d" gives "2D".
        if (attr.charAt(0) == '_' || !matcher.find()) {
            sb.append(attr);
        } else {
            sb.append(matcher.replaceFirst(matcher.group().toUpperCase()));//toUpperCase将首字符变成大写
        }
        return sb.toString();
    }
}
