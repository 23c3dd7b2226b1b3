package com.netease.epay.sdk.pay.mmodel;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.StringReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.ArrayList;
import java.util.Map;

/**
 * 使用 JsonReader 实现 json解析
 */
public final class MsonUtil {

    /**
     * 将一个 json 字符串转化为 T 类型对象.
     *
     * @param jsonStr   json 字符串
     * @param cls       对象 T 的 Class 实例
     * @param <T>       目标对象 T
     * @return  如果成功转化为对象 T 则返回一个非 null 的 T 实例. 否则返回 null.
     */
    public static final <T> T convert(String jsonStr, Class<T> cls) {
        // Delegates with isClose set, so the reader built here over the string is always closed
        // once parsing ends.
        return convert(new JsonReader(new StringReader(jsonStr)), cls, Boolean.TRUE);
    }

    /**
     * 将一个 JsonReader 解析为 T 类型对象. 不做 JSON 格式校验, 外部调用方需要保证 JsonReader 描述的是一个对象 {}, 而不是一个数组 [].
     *
     * @param reader    JsonReader 实例
     * @param cls       待转化的目标对象 T 的 Class 实例
     * @param isClose   标志是否在解析完成后进行 reader 关闭.
     * @param <T>       目标对象 T
     * @return  如果成功转化则返回 T 的一个实例, 否则返回 null
     */
    public static final <T> T convert(JsonReader reader, Class<T> cls, Boolean isClose) {
        try {
            // Only ConfirmPaySchemeResp is mapped; any other class falls through and the method
            // returns null, still closing the reader if isClose is set.
            if (TextUtils.equals(cls.getName(), ConfirmPaySchemeResp.class.getName())) {
                if (reader == null) {
                    return null;
                }
                reader.beginObject();
                ConfirmPaySchemeResp obj = new ConfirmPaySchemeResp();
                while (reader.hasNext()) {
                    // Keys are matched by exact name; unknown keys have their whole value skipped
                    // so nested objects or arrays do not derail the loop.
                    switch (reader.nextName()) {
                        case "paySchemaId":
                            // A JSON null leaves the field null; nextString throws IllegalStateException
                            // on an object value, which the IOException catch does not handle.
                            if (reader.peek() == JsonToken.NULL) {
                                reader.nextNull();
                                break;
                            }
                            obj.paySchemaId = reader.nextString();
                            break;
                        case "redirectUrl":
                            if (reader.peek() == JsonToken.NULL) {
                                reader.nextNull();
                                break;
                            }
                            obj.redirectUrl = reader.nextString();
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                }
                // endObject must follow the loop so a caller passing isClose false gets the reader
                // positioned after this object.
                reader.endObject();
                @SuppressWarnings("unchecked")
                T out = (T) obj;
                return out;
            }
        } catch (IOException ex) {
            // A malformed or truncated body only logs and yields null, so callers must treat null
            // as a failed parse.
            ex.printStackTrace();
        } finally {
            if (reader != null && isClose) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return null;
    }


    /**
     * 解析一个 JsonReader 为一个 array.
     *
     * @param list          用于接收数组成员的集合对象, 传入 null 则方法内新建.
     * @param reader        源 JsonReader
     * @return list         数组的成员集合.
     */
    public static Collection handleArray(Collection list, JsonReader reader) {
        try {
            reader.beginArray();
            if (list == null) {
                // ArrayList keeps element order and duplicates, so [1,1,2] comes back as
                // three members.
                list = new ArrayList();
            }
            while (reader.hasNext()) {
                switch (reader.peek()) {
                    case BEGIN_ARRAY:
                        list.add(handleArray(null, reader));
                        break;
                    case BEGIN_OBJECT:
                        list.add(handleMap(null, reader));
                        break;
                    case NUMBER:
                        // Reading the number as text lets integers stay exact as Long; "12"
                        // becomes 12L, while "1.5" or "1e3" fail Long parsing and become Double.
                        String nValue = reader.nextString();
                        try {
                            list.add(Long.parseLong(nValue));
                        } catch (NumberFormatException ex) {
                            try {
                                list.add(Double.parseDouble(nValue));
                            } catch (NumberFormatException ex2) {
                                // A number neither parser accepts is logged and left out of the
                                // result.
                                ex2.printStackTrace();
                            }
                        }
                        break;
                    case STRING:
                        list.add(reader.nextString());
                        break;
                    case BOOLEAN:
                        list.add(reader.nextBoolean());
                        break;
                    case NULL:
                        reader.nextNull();
                        list.add(null);
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endArray();
        } catch (Throwable ex) {
            // Any failure, including checked IOException, propagates unchanged instead of being
            // swallowed, unlike convert.
            throw rethrow(ex);
        }
        return list;
    }

    /**
     * 确保此对象中所有属性都被扫描到. 可以跳过未知类型的属性.
     *
     * @param map           用于接收对象属性的集合对象, 传入 null 则方法内新建 {@link java.util.HashMap}.
     * @param reader        JsonReader 对象.
     *
     * @return map          此 JsonReader 对象中的属性集合.
     */
    public static Map handleMap(Map map, JsonReader reader) {
        try {
            reader.beginObject();
            if (map == null) {
                // HashMap gives no key order, and a repeated key keeps only its last value.
                map = new HashMap();
            }
            while (reader.hasNext()) {
                String key = reader.nextName();
                switch (reader.peek()) {
                    case BEGIN_ARRAY:
                        map.put(key, handleArray(null, reader));
                        break;
                    case BEGIN_OBJECT:
                        map.put(key, handleMap(null, reader));
                        break;
                    case NUMBER:
                        String nValue = reader.nextString();
                        try {
                            map.put(key, Long.parseLong(nValue));
                        } catch (NumberFormatException ex) {
                            try {
                                map.put(key, Double.parseDouble(nValue));
                            } catch (NumberFormatException ex2) {
                                ex2.printStackTrace();
                            }
                        }
                        break;
                    case STRING:
                        map.put(key, reader.nextString());
                        break;
                    case BOOLEAN:
                        map.put(key, reader.nextBoolean());
                        break;
                    case NULL:
                        // A JSON null is stored as an explicit null value, so containsKey is true
                        // for that key.
                        reader.nextNull();
                        map.put(key, null);
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
        return map;
    }

    /**
     * 原样抛出异常 (包括受检异常), 不做包装.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T lets a checked exception leave without being declared; the
        // return type only lets callers write throw rethrow(ex).
        throw (T) thrown;
    }
}
