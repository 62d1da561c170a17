// Stand-in for Firebase Realtime Database: maps values to and from the tree's nodes. Objects are
// stored through their public fields and getters and read back through their public setters and
// fields, under the PropertyName of each, else the field name or the accessor's name without
// get/is/set; keys without a property are skipped. Whole numbers are stored as Long.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Converts between Java values and tree nodes: toNode turns values into sorted maps and leaves,
 * dropping null children, while fromNode and plain rebuild typed objects or generic maps and lists
 * from those nodes.
 */
final class Mapper {

    private Mapper() {
    }

    static Object toNode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            double number = ((Number) value).doubleValue();
            return number == Math.rint(number) && Math.abs(number) < 1e15 ? (Object) (long) number : number;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        Map<String, Object> children = new LinkedHashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Any key becomes a string through String.valueOf, unlike Firebase, which refuses
                // maps whose keys are not strings.
                children.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (value instanceof Collection) {
            for (Object item : (Collection<?>) value) {
                children.put(String.valueOf(children.size()), item);
            }
        } else {
            // An object without public getters or fields gives no children, so it is stored as
            // null and removes the data, where Firebase throws because it finds no properties to
            // serialize.
            readProperties(value, children);
        }
        TreeMap<String, Object> node = new TreeMap<>(NodeStore.KEY_ORDER);
        for (Map.Entry<String, Object> child : children.entrySet()) {
            Object childNode = toNode(child.getValue());
            if (childNode != null) {
                node.put(child.getKey(), childNode);
            }
        }
        return node.isEmpty() ? null : node;
    }

    /**
     * A node whose keys are all indexes, with fewer than half missing, becomes a List.
     */
    static Object plain(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<?, ?> children = (Map<?, ?>) node;
        int last = -1;
        for (Object key : children.keySet()) {
            Integer index = NodeStore.index((String) key);
            if (index == null || index < 0) {
                last = Integer.MAX_VALUE;
                break;
            }
            last = Math.max(last, index);
        }
        if (last < 2 * children.size()) {
            List<Object> list = new ArrayList<>(Collections.nCopies(last + 1, null));
            for (Map.Entry<?, ?> child : children.entrySet()) {
                list.set(NodeStore.index((String) child.getKey()), plain(child.getValue()));
            }
            return list;
        }
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<?, ?> child : children.entrySet()) {
            map.put((String) child.getKey(), plain(child.getValue()));
        }
        return map;
    }

    static Object fromNode(Object node, Type type) {
        Class<?> raw = type instanceof Class ? (Class<?>) type
                : type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType() : Object.class;
        if (node == null) {
            return null;
        }
        if (raw == Object.class) {
            return plain(node);
        }
        if (raw == String.class || raw == Boolean.class || raw == boolean.class) {
            if ((raw == String.class ? String.class : Boolean.class).isInstance(node)) {
                return node;
            }
            throw cannotConvert(node, raw);
        }
        if (raw.isPrimitive() || Number.class.isAssignableFrom(raw)) {
            if (!(node instanceof Number)) {
                throw cannotConvert(node, raw);
            }
            Number number = (Number) node;
            if (raw == int.class || raw == Integer.class) {
                return number.intValue();
            }
            if (raw == long.class || raw == Long.class) {
                return number.longValue();
            }
            if (raw == float.class || raw == Float.class) {
                return number.floatValue();
            }
            return number.doubleValue();
        }
        if (!(node instanceof Map)) {
            throw cannotConvert(node, raw);
        }
        Map<?, ?> children = (Map<?, ?>) node;
        if (raw.isAssignableFrom(ArrayList.class)) {
            List<Object> list = new ArrayList<>();
            for (Object child : children.values()) {
                list.add(fromNode(child, typeArgument(type, 0)));
            }
            return list;
        }
        if (raw.isAssignableFrom(HashMap.class)) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> child : children.entrySet()) {
                map.put((String) child.getKey(), fromNode(child.getValue(), typeArgument(type, 1)));
            }
            return map;
        }
        try {
            Constructor<?> constructor = raw.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object object = constructor.newInstance();
            for (Map.Entry<?, ?> child : children.entrySet()) {
                writeProperty(object, (String) child.getKey(), child.getValue());
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot build " + raw.getName() + " from the database", e);
        }
    }

    private static void readProperties(Object object, Map<String, Object> properties) {
        try {
            for (Method method : object.getClass().getMethods()) {
                if (method.getParameterTypes().length != 0 || method.getReturnType() == void.class) {
                    continue;
                }
                String name = propertyName(method, "get");
                if (name == null && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
                    name = propertyName(method, "is");
                }
                if (name != null) {
                    properties.put(name, method.invoke(object));
                }
            }
            for (Field field : object.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                    properties.put(propertyName(field), field.get(object));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot store " + object.getClass().getName() + " in the database", e);
        }
    }

    /**
     * A key with no matching setter or field is dropped without notice, where Firebase logs a
     * warning for it.
     */
    private static void writeProperty(Object object, String name, Object node) throws ReflectiveOperationException {
        for (Method method : object.getClass().getMethods()) {
            if (method.getParameterTypes().length == 1 && name.equals(propertyName(method, "set"))) {
                method.invoke(object, fromNode(node, method.getGenericParameterTypes()[0]));
                return;
            }
        }
        for (Field field : object.getClass().getFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && name.equals(propertyName(field))) {
                field.set(object, fromNode(node, field.getGenericType()));
                return;
            }
        }
    }

    private static String propertyName(Field field) {
        PropertyName propertyName = field.getAnnotation(PropertyName.class);
        return propertyName != null ? propertyName.value() : field.getName();
    }

    /**
     * The property an accessor named prefix + Name stands for, or null.
     */
    private static String propertyName(Method method, String prefix) {
        String name = method.getName();
        if (Modifier.isStatic(method.getModifiers()) || method.getDeclaringClass() == Object.class
                || !name.startsWith(prefix) || name.length() == prefix.length()) {
            return null;
        }
        PropertyName propertyName = method.getAnnotation(PropertyName.class);
        if (propertyName != null) {
            return propertyName.value();
        }
        return Character.toLowerCase(name.charAt(prefix.length())) + name.substring(prefix.length() + 1);
    }

    private static Type typeArgument(Type type, int index) {
        return type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[index] : Object.class;
    }

    /**
     * Conversion failures throw IllegalArgumentException here, where Firebase throws
     * DatabaseException.
     */
    private static IllegalArgumentException cannotConvert(Object node, Class<?> type) {
        return new IllegalArgumentException("Failed to convert value of type " + node.getClass().getName()
                + " to " + type.getName());
    }
}
