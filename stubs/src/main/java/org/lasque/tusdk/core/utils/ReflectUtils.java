// Stand-in for the TuSDK reflection helper: reads an int constant such as R.string.<name>.
package org.lasque.tusdk.core.utils;

public class ReflectUtils {
    public static int getResourceFieldValue(Class<?> clazz, String fieldName) {
        try {
            return clazz.getField(fieldName).getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }
}
