/*
 * Converts between JSON text, Java objects, lists and maps using Gson, with org.json used only to
 * check that a string parses as an object or array before Gson reads it. The string-to-object and
 * string-to-list methods return null instead of throwing when that check fails. The map helpers
 * serialize an object with the shared myGson and read the text back through a freshly built Gson
 * from getGson. The other converters build a new default Gson on every call.
 */
package com.ralvivan.support.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * Default-configured instance that this class uses only for the serializing half of object2Map
     * and object2MapString.
     */
    public final static Gson myGson = new Gson();

    /**
     * json字符串转对象，请确保转换对象字段名与json字符串中字段名一致否则无法获取值
     *
     * @param jsonstr json字符串
     * @return 返回T类对象
     */
    public static <T> T stringToObj(String jsonstr, Class<T> pojoClass) {
        // A null, empty or non-object string such as "[1]" returns null before Gson sees it, and
        // fields absent from the JSON keep their default values.
        if (false == isGoodJsonObject(jsonstr))
            return null;
        return new Gson().fromJson(jsonstr, pojoClass);
    }

    /**
     * 把Obj 转换成Json字符串
     */
    public static String objToString(Object obj) {
        return new Gson().toJson(obj);
    }

    /**
     * json字符串转数组列表
     *
     * @return 返回T类状态列表
     */
    public static <T> List<T> stringToList(String jsonstr, final Class<T[]> pojoClass) {
        if (false == isGoodJsonArray(jsonstr))
            return null;

        // Arrays.asList wraps the parsed array in a fixed-size list, so adding or removing
        // elements throws UnsupportedOperationException.
        return Arrays.asList(new Gson().fromJson(jsonstr, pojoClass));
    }

    /**
     * json字符串转数组列表
     *
     * @return 返回T类状态列表
     */
    public static <T> ArrayList<T> stringToArrayList(String jsonstr, final Class<T> pojoClass) {
        if (false == isGoodJsonArray(jsonstr))
            return null;
        // Each array element must be a JSON object, because the text is first read as a list of
        // JsonObject and only then is each element mapped to pojoClass.
        Type type = new TypeToken<ArrayList<JsonObject>>() {
        }.getType();
        ArrayList<JsonObject> jsonObjects = new Gson().fromJson(jsonstr, type);

        ArrayList<T> arrayList = new ArrayList<>();
        for (JsonObject jsonObject : jsonObjects) {
            arrayList.add(new Gson().fromJson(jsonObject, pojoClass));
        }
        return arrayList;
    }

    /**
     * 判断是否是合适的Json对象字符串
     */
    public static boolean isGoodJsonObject(String obj) {
        if (TextUtils.isEmpty(obj))
            return false;
        else {
            try {
                // The parsed object is thrown away, since building it is only the validity test,
                // and a JSONException means the text is not a single JSON object.
                JSONObject jsonObj = new JSONObject(obj);
            } catch (JSONException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断是否是合适的Json数组字符串
     */
    public static boolean isGoodJsonArray(String obj) {
        if (TextUtils.isEmpty(obj))
            return false;
        else {
            try {
                // Same test as isGoodJsonObject but for arrays, so object text such as "{}"
                // returns false.
                JSONArray jsonObj = new JSONArray(obj);
            } catch (JSONException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * 使用Gson 把Object转换为map
     */
    public static Map<String, Object> object2Map(Object o) {
        // A null input returns an immutable empty map, so callers must not put entries into it.
        if (o == null)
            return Collections.emptyMap();
        // The object is written to JSON with myGson and read back as a Map, so only fields that
        // Gson serializes appear, keyed by their JSON names.
        return getGson().fromJson(myGson.toJson(o), Map.class);
    }

    /**
     * 把map<String,String>转换为键值对列表List<KeyValueString>
     */
    public static List<KeyValueString> mapString2List(Map<String, String> mapString) {
        // A null map throws NullPointerException here, and the list follows the map's own
        // iteration order with one KeyValueString per entry.
        Iterator<Map.Entry<String, String>> entries = mapString.entrySet().iterator();
        List<KeyValueString> result = new ArrayList<KeyValueString>();

        while (entries.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry<String, String>) entries.next();
            KeyValueString temp = new KeyValueString();
            temp.Key = entry.getKey();
            temp.Value = entry.getValue();
            result.add(temp);
        }

        return result;
    }

    public static class KeyValueString {
        public String Key;
        public String Value;
    }

    /**
     * 使用Gson 把Object转换为Map<String,String>
     */
    public static Map<String, String> object2MapString(Object o) {
        if (o == null)
            return Collections.emptyMap();
        return getGson().fromJson(myGson.toJson(o), new TypeToken<Map<String, String>>() {
        }.getType());
    }


    public static Gson getGson() {
        // A fresh Gson is built on each call, with a deserializer registered for the HashMap type
        // that copies each top-level key with its raw JsonElement value and leaves nested values
        // unconverted.
        return new GsonBuilder().registerTypeAdapter(HashMap.class, new JsonDeserializer<HashMap>() {
            @Override
            public HashMap<String, Object> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                HashMap<String, Object> treeMap = new HashMap<>();
                // getAsJsonObject throws IllegalStateException when the element is an array or a
                // primitive.
                JsonObject jsonObject = json.getAsJsonObject();
                Set<Map.Entry<String, JsonElement>> entrySet = jsonObject.entrySet();
                for (Map.Entry<String, JsonElement> entry : entrySet) {
                    treeMap.put(entry.getKey(), entry.getValue());
                }
                return treeMap;
            }
        }).create();
    }
}
