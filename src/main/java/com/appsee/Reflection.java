/*
 * Reads and writes fields and invokes methods on objects whatever their access modifiers,
 * searching the given class and then each superclass in turn, and inspects the current thread's
 * stack to locate callers. Field access goes through findDeclaredField, which matches by name and
 * throws when no class in the chain declares it, or findFieldOfType, which takes the first field
 * of an assignable type and returns null when none exists. Both method-invocation entry points end
 * in invokeDeclared, which walks up the hierarchy in the same way. The stack helpers share
 * findStackElement, which returns the frame a fixed offset after the first match.
 */
package com.appsee;

import android.app.Activity;
import android.app.Application;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection methods library for easier reflection of protected/private properties and methods
 */
class Reflection 
{
	/**
	 * Maps a boxed Integer, Float, Double or Boolean class to its primitive so getDeclaredMethod
	 * matches parameters declared as int, float, double or boolean, e.g. Integer.class becomes
	 * int.class; other classes, including Long and Short, are returned unchanged.
	 */
	private static Class<?> toPrimitive(Class<?> clazz) {
		Class<?> result = clazz;
		if (clazz.isAssignableFrom(Integer.class)) {
			result = Integer.TYPE;
		} else if (clazz.isAssignableFrom(Float.class)) {
			result = Float.TYPE;
		} else if (clazz.isAssignableFrom(Double.class)) {
			result = Double.TYPE;
		} else if (clazz.isAssignableFrom(Boolean.class)) {
			result = Boolean.TYPE;
		}
		return result;
	}
	
	/**
	 * Looks the method up among the methods declared directly on clazz and recurses into the
	 * superclass on NoSuchMethodException; once there is no superclass left, that exception
	 * propagates to the caller. setAccessible lets private and protected methods be invoked.
	 */
	private static Object invokeDeclared(final Class<?> clazz, final Object object,
			final String methodName, final Class<?>[] types,
			Object... args) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException {
		Method method;
		try {
			method = clazz.getDeclaredMethod(methodName, types);
		} catch (NoSuchMethodException e) {
			Class<?> parent = clazz.getSuperclass();
			if (parent == null) throw e;
			return invokeDeclared(parent, object, methodName, types, args);
		}
	
		method.setAccessible(true);
		return method.invoke(object, args);
	}
	
	/**
	 * Returns null when object is null or no field in its class chain has a type assignable to
	 * type; when several match, the first one reported for the most derived class wins.
	 */
	public static <T extends Object> T getFieldByType(Object object, Class<?> type) throws IllegalAccessException, IllegalArgumentException {
		T result = null;
		
		if (object != null) {
			Field field = findFieldOfType(object.getClass(), type);
			if (field != null) {
				field.setAccessible(true);
				result = (T)field.get(object); 
			}
		}
		return result;
	}
	
	@SuppressWarnings("unchecked")
	static <T extends Object> T getFieldByTypeAndName(Object object, Class<?> type, String name) throws Exception {
		T result = null;
		Field field = findDeclaredField(type, name);
		if (field != null) {
			field.setAccessible(true);
			result = (T)field.get(object);
		}
		return result;
	}
	
	@SuppressWarnings("unchecked")
	static <T extends Object> T getFieldByName(Object object, String fieldName) throws NoSuchFieldException, IllegalAccessException {
		T result = null;
		Field field = findDeclaredField(object.getClass(), fieldName);
		if (field != null) {
			field.setAccessible(true);
			result = (T)field.get(object);
		}
		return result;
	}
	
	/**
	 * Derives parameter types from the first length arguments, so length must not exceed
	 * args.length: null becomes Object.class and boxed numbers and booleans become primitives. For
	 * args (5, "a") and length 2 the lookup uses {int, String}, so a method declared with an
	 * Integer parameter would not match.
	 */
	static Object invokeMethodByArgs(Object object, String methodName, int length, Object... args) 
			throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException {
			
		final Class<?> clazz = object.getClass();
		final Class<?>[] types = new Class[length];
		int idx = 0;
		while (idx < length) {
			types[idx] = args[idx] == null ? Object.class : toPrimitive(args[idx].getClass());
			idx++;
		}
		return invokeDeclared(clazz, object, methodName, types, args);
	}

	/**
	 * Suits calls where the declared parameter types differ from what invokeMethodByArgs would
	 * derive, such as Object or boxed parameters.
	 */
	static Object invokeMethodByTypes(Object object, String methodName, Class<?>[] types, Object... args) 
			throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException {
		final Class<?> clazz = object.getClass();
		return invokeDeclared(clazz, object, methodName, types, args);
	}
	
	// Get the stack element of the caller of the Appsee method.
	private static StackTraceElement getCallerElement() {
		// Offset 1 selects the frame just after the matched Appsee method in the stack array,
		// which lists the innermost call first, so that frame is its caller.
		return findStackElement(Appsee.class, ConfigEntry.pis(""), 1);
	}
	
	//Finds element by provided criterias. For eg. finding method in class.
	private static StackTraceElement findStackElement(Class<?> clazz, String methodName, int offset) {
		// Scans frames from innermost outward and returns stack[i + offset] for the first frame
		// whose class is clazz or a subclass and whose method name matches ignoring case; a match
		// at index 4 with offset 3 returns index 7. It returns null when nothing matches or the
		// offset passes the end, and frames whose class cannot be loaded are logged and skipped.
		final StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		if (stack == null)
			return null;
		
		Class<?> elementClass = null;
		for (int i = 0; i < stack.length; i++) {
			StackTraceElement element = stack[i];
			
			try {
				elementClass = Class.forName(element.getClassName());
			} catch (ClassNotFoundException e) {
				AppseeLog.logFormat(1, ConfigEntry.pis(""), element.getClassName());
				elementClass = null;
			}
			
			if (elementClass != null && clazz.isAssignableFrom(elementClass)
					&& element.getMethodName().equalsIgnoreCase(methodName)
					&& i + offset < stack.length) {
					
				return stack[i + offset];
			}
		}
	
		return null;
	}
	
	//Describes all methods we can call for provided class.
	static String describeMethods(Class<?> clazz) {
		// getMethods covers public methods, inherited ones included; each entry holds the return
		// type, the method name, then every parameter type name followed by its index, joined by
		// separators from CaptureController.itEk and ConfigEntry.pis.
		Method[] methods = clazz.getMethods();
		StringBuilder result = new StringBuilder();
		for (Method method : methods) {
			Class<?>[] params = method.getParameterTypes();
			StringBuilder stringBuilder = new StringBuilder();
			for (int index = 0; index < params.length; index++) {
				if (index > 0) {
					stringBuilder.append(CaptureController.itEk(""));
				}
				stringBuilder.append(params[index].getName()).append(ConfigEntry.pis("")).append(index);
			}
			result.append(method.getReturnType().getName()).append(CaptureController.itEk(""))
			.append(method.getName()).append(ConfigEntry.pis("")).append(stringBuilder.toString())
			.append(CaptureController.itEk(""));
		}
		return result.toString();
	}
	
	/**
	 * Checks each declared field of the current class before moving to its superclass, so a match
	 * in a subclass hides one higher up.
	 */
	private static Field findFieldOfType(Class<?> clazz, Class<?> type) {
		Class<?> current = clazz;
		while (current != null) {
			Field[] fields = current.getDeclaredFields();
			for (Field field : fields) {
				if (type.isAssignableFrom(field.getType()))
					return field;
			}
			current = current.getSuperclass();
		}
		return null;
	}
	
	/**
	 * The first class in the chain that declares fieldName wins, so a subclass field hides a
	 * same-named superclass field.
	 */
	private static Field findDeclaredField(Class<?> clazz, String fieldName) throws NoSuchFieldException {
		Field field;
		try {
			field = clazz.getDeclaredField(fieldName);	
		} catch (NoSuchFieldException e) {
			Class<?> parent = clazz.getSuperclass();
			if (parent == null) {
				throw e;
			} else {
				field = findDeclaredField(parent, fieldName);
			}
		}
		return field;
	}
	
	static void setFieldValue(Object object, String name, Object value) throws Exception {
		Field field = findDeclaredField(object.getClass(), name);
		if (field != null) {
			field.setAccessible(true);
			field.set(object, value);
		}
	}
	
	/**
	 * Says if the Appsee method was called from an Application subclass
	 * @return boolean value
	 */
	static boolean isApplicationClass() {
		// Any failure, such as getCallerElement finding no frame or the caller's class failing to
		// load, is caught and yields false.
		Boolean result = false;
		try {
			result = Application.class.isAssignableFrom(Class.forName(getCallerElement().getClassName()));
		} catch (Exception ex) { }
		return result.booleanValue();
	}
	
	/**
	 * Matches on the method name alone, ignoring class and case; a blank name returns false
	 * without reading the stack.
	 */
	static boolean hasStackMethod(String method) {
		boolean result = false;
		if (!StringUtils.isBlank(method)) {
			StackTraceElement[] stack = Thread.currentThread().getStackTrace();
			for (StackTraceElement stackTraceElement : stack) {
					if (stackTraceElement.getMethodName().equalsIgnoreCase(method)) {
							result = true;
							break;
					}
			}
		}
		return result;
	}
	
	// Find invoking method data.
	static StackTraceElement getThreadElement() {
		return findStackElement(Thread.class, CaptureController.itEk(""), 3);
	}
	
	// Get the stack element of an Activity method.
	static StackTraceElement getActivityElement() {
		// Offset 0 returns the Activity frame itself; when the first name matches no frame a
		// second name is tried, and null is returned if neither matches.
		StackTraceElement activityMethodElement = findStackElement(Activity.class, CaptureController.itEk(""), 0);
		if (activityMethodElement == null) {
			activityMethodElement = findStackElement(Activity.class, ConfigEntry.pis(""), 0);	
		}
		return activityMethodElement;
	}
}
