/*
 * Converts between org.json objects and model instances by reflection over public fields. Reading
 * goes from parseJSON2Object to fromJSON for each field; fromJSON recurses into parseJSONArray for
 * list fields and back into parseJSON2Object for nested models. Writing goes from
 * parseToJSONObject to toJSON, which recurses into parseArrayObject and parseToJSONObject.
 * isMapped picks the fields on both sides, and the ignore flag is passed unchanged to every nested
 * level. A failed field or element is printed and skipped; only a failed construction makes
 * parseJSON2Object return null.
 */
package com.tordevan.base;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Maps org.json data to and from model classes by their public instance fields, one JSON key per
 * field name. Supported field types: primitives and their boxes, String, List of those or of
 * models, and nested models (concrete classes with a no-argument constructor); other fields are
 * left out. Fields marked with JSONParseAnnotation are mapped only when ignore is true. Missing
 * or null keys leave the field's default.
 */
public class JSONUtils {

	public static <T> T parseJSON2Object(JSONObject json, Class<T> cls) {
		// Annotated fields are skipped and JSON keys are not renamed.
		return parseJSON2Object(json, cls, false, null);
	}

	/**
	 * fieldMap, when given, names the JSON key to read for a field name.
	 */
	public static <T> T parseJSON2Object(JSONObject json, Class<T> cls, boolean ignore, Map<String, String> fieldMap) {
		T object;
		try {
			// getDeclaredConstructor also finds a non-public no-argument constructor, and
			// setAccessible lets it be called. A class without one ends in the catch below and
			// yields null.
			Constructor<T> constructor = cls.getDeclaredConstructor();
			constructor.setAccessible(true);
			object = constructor.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// getFields returns only public fields, inherited ones included.
		for (Field field : cls.getFields()) {
			if (!isMapped(field, ignore)) {
				continue;
			}
			String key = field.getName();
			// The rename applies only at this level, because nested models are read with a null
			// fieldMap.
			if (fieldMap != null && fieldMap.containsKey(key)) {
				key = fieldMap.get(key);
			}
			// isNull is true both for an absent key and for JSONObject.NULL, so either case keeps
			// the field's default.
			if (json.isNull(key)) {
				continue;
			}
			try {
				Object value = fromJSON(json.get(key), field.getType(), field.getGenericType(), ignore);
				// fromJSON returns null for shapes and types it does not handle, and this check
				// leaves the field untouched. Setting null into a primitive field would throw.
				if (value != null) {
					field.set(object, value);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return object;
	}

	public static <T> List<T> parseJSONArray(JSONArray array, Class<T> cls) {
		return parseJSONArray(array, cls, false);
	}

	/**
	 * An element that is JSON null is kept as a null entry, so list indices match the array's. An
	 * element whose conversion throws is dropped, which shifts the later elements down by one. cls
	 * serves as both the raw and the generic type, so an element type of List has no known element
	 * type of its own.
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> parseJSONArray(JSONArray array, Class<T> cls, boolean ignore) {
		List<T> list = new ArrayList<T>();
		for (int i = 0; i < array.length(); i++) {
			try {
				Object value = array.isNull(i) ? null : fromJSON(array.get(i), cls, cls, ignore);
				list.add((T) value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public static JSONObject parseToJSONObject(Object object) {
		return parseToJSONObject(object, false);
	}

	public static JSONObject parseToJSONObject(Object object, boolean ignore) {
		JSONObject json = new JSONObject();
		for (Field field : object.getClass().getFields()) {
			// Fields of other types, such as maps, arrays or interface types other than the three
			// list types, are skipped before they are read.
			if (!isMapped(field, ignore) || (!isSimple(field.getType()) && !isList(field.getType()) && !isModel(field.getType()))) {
				continue;
			}
			try {
				Object value = field.get(object);
				// A null field is left out rather than written as JSON null. On reading, a missing
				// key keeps the default as well.
				if (value != null) {
					json.put(field.getName(), toJSON(value, ignore));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return json;
	}

	public static JSONArray parseArrayObject(List<?> list, boolean ignore) {
		JSONArray array = new JSONArray();
		for (Object item : list) {
			// A null item becomes JSONObject.NULL so later items keep their positions.
			array.put(item == null ? JSONObject.NULL : toJSON(item, ignore));
		}
		return array;
	}

	/**
	 * Static and transient fields never take part, and fields with JSONParseAnnotation take part
	 * only when ignore is true.
	 */
	private static boolean isMapped(Field field, boolean ignore) {
		int modifiers = field.getModifiers();
		return !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
				&& (ignore || !field.isAnnotationPresent(JSONParseAnnotation.class));
	}

	private static boolean isSimple(Class<?> type) {
		// Number covers every boxed numeric type and also other Number subclasses such as
		// BigDecimal.
		return type.isPrimitive() || type == String.class || Number.class.isAssignableFrom(type)
				|| type == Boolean.class || type == Character.class;
	}

	private static boolean isList(Class<?> type) {
		// Compares the declared type exactly, so a field declared as Set or LinkedList is not read
		// as a list.
		return type == List.class || type == ArrayList.class || type == Collection.class;
	}

	private static boolean isModel(Class<?> type) {
		// Any concrete class with a no-argument constructor counts as a model, Object included.
		if (type.isInterface() || type.isArray() || Modifier.isAbstract(type.getModifiers())) {
			return false;
		}
		try {
			type.getDeclaredConstructor();
			return true;
		} catch (NoSuchMethodException e) {
			return false;
		}
	}

	private static Object toJSON(Object value, boolean ignore) {
		if (isSimple(value.getClass())) {
			// A Character is written as a one-character string, which fromJSON reads back with
			// charAt(0).
			return value instanceof Character ? value.toString() : value;
		}
		// The List check comes before the model fallback, so a list value always becomes a JSON
		// array.
		if (value instanceof List) {
			return parseArrayObject((List<?>) value, ignore);
		}
		return parseToJSONObject(value, ignore);
	}

	private static Object fromJSON(Object raw, Class<?> type, Type genericType, boolean ignore) {
		if (type == String.class) {
			// Any raw value becomes text. The number 5 gives "5", and a nested JSONObject gives
			// its JSON text.
			return raw.toString();
		}
		if (type == boolean.class || type == Boolean.class) {
			// Text goes through Boolean.valueOf, so "TRUE" gives true and any other text gives
			// false.
			return raw instanceof Boolean ? raw : Boolean.valueOf(raw.toString());
		}
		if (type == char.class || type == Character.class) {
			// An empty string throws here; the caller catches the exception and the field keeps
			// its default.
			return raw.toString().charAt(0);
		}
		if (type.isPrimitive() || Number.class.isAssignableFrom(type)) {
			// Text is parsed as a double before narrowing. For an int field "3.9" gives 3.0 and
			// then 3. Text that is not a number throws NumberFormatException, which the caller
			// catches.
			Number number = raw instanceof Number ? (Number) raw : Double.valueOf(raw.toString());
			if (type == int.class || type == Integer.class) return number.intValue();
			if (type == long.class || type == Long.class) return number.longValue();
			if (type == float.class || type == Float.class) return number.floatValue();
			if (type == double.class || type == Double.class) return number.doubleValue();
			if (type == short.class || type == Short.class) return number.shortValue();
			if (type == byte.class || type == Byte.class) return number.byteValue();
			// Reached for Number subclasses without a branch above, such as BigDecimal, which are
			// then left unset.
			return null;
		}
		if (isList(type) && raw instanceof JSONArray) {
			// A List<Foo> field gives Foo. A raw List field gives Object.
			Type elementType = genericType instanceof ParameterizedType
					? ((ParameterizedType) genericType).getActualTypeArguments()[0] : Object.class;
			// Wildcards and nested generics such as List<List<X>> are not Class objects, so such
			// fields are left unset.
			if (!(elementType instanceof Class)) {
				return null;
			}
			return parseJSONArray((JSONArray) raw, (Class<?>) elementType, ignore);
		}
		if (raw instanceof JSONObject && isModel(type)) {
			return parseJSON2Object((JSONObject) raw, type, ignore, null);
		}
		// Mismatched shapes, such as a JSON array for a model field, give null and leave the field
		// unset.
		return null;
	}
}
