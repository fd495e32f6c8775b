package com.quavivex.loader;

import com.quavivex.utils.csvUtils.CsvReader;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Fills a bean from the current CSV record: every declared field whose name is a header takes the
 * cell of that column. An empty cell keeps the field's initial value, except for arrays, which
 * become empty. Array cells list their values separated by '|'.
 */
final class LoaderParse {
    private LoaderParse() {
    }

    static <T> T parse(CsvReader reader, Class<T> type, String fileName) throws Exception {
        T bean = type.getDeclaredConstructor().newInstance();
        for (Field field : type.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || reader.getIndex(field.getName()) < 0) continue;
            String cell = reader.get(field.getName()).trim();
            Class<?> fieldType = field.getType();
            if (cell.isEmpty() && !fieldType.isArray()) continue;
            field.setAccessible(true);
            try {
                if (fieldType.isArray()) {
                    String[] parts = cell.isEmpty() ? new String[0] : cell.split("\\|", -1);
                    Class<?> componentType = fieldType.getComponentType();
                    Object array = java.lang.reflect.Array.newInstance(componentType, parts.length);
                    for (int i = 0; i < parts.length; i++) {
                        java.lang.reflect.Array.set(array, i, value(componentType, parts[i].trim()));
                    }
                    field.set(bean, array);
                } else {
                    field.set(bean, value(fieldType, cell));
                }
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException(fileName + ": bad value '" + cell + "' in column " + field.getName(), e);
            }
        }
        return bean;
    }

    private static Object value(Class<?> type, String cell) {
        if (type == int.class) return Integer.parseInt(cell);
        if (type == long.class) return Long.parseLong(cell);
        if (type == float.class) return Float.parseFloat(cell);
        if (type == boolean.class) return cell.equals("1") || cell.equalsIgnoreCase("true");
        return cell;
    }
}
