/*
 * Collects every declared field of an object's class and of each superclass up to Object, pairing
 * each with its depth: 0 for the object's own class, 1 for its parent, and so on. main prints each
 * field's name and value for an instance of B, forcing access so private fields can be read.
 */
package com.tordevan.base;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;

public class FieldUtil
{
	public static List<Tuple<Integer, Field>> listAllFields(Object bean)
	{
		List<Tuple<Integer, Field>> allFields = new LinkedList<Tuple<Integer, Field>>();
		listAllFields(0, bean.getClass(), allFields);
		return allFields;
	}

	private static void listAllFields(
					Integer depth,
					Class<?> clazz,
					List<Tuple<Integer, Field>> allFields)
	{
		Field[] declaredFields = clazz.getDeclaredFields();
		if (declaredFields != null)
		{
			for (Field declaredField : declaredFields)
			{
				allFields.add(new Tuple<Integer, Field>(depth, declaredField));
			}
		}
		Class<?> superclass = clazz.getSuperclass();
		if (superclass != null)
		{
			listAllFields(depth + 1, superclass, allFields);
		}
	}

	public static void main(String... s) throws IllegalAccessException
	{
		B b = new B();
		List<Tuple<Integer, Field>> fields = listAllFields(b);
		for (Tuple<Integer, Field> entry : fields)
		{
			Field f = entry.right();
			f.setAccessible(true);
			System.out.printf("%s %s\n", f.getName(), f.get(b));
		}
	}
}
