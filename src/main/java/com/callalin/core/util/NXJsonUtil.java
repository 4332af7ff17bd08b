package com.callalin.core.util;

import android.support.v4.util.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.callalin.core.toylog.ToyLog;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json 데이터 관련 유틸 클래스
 */
public class NXJsonUtil {
    private static Gson gson = null;
    private static Gson prettyGson = null;
    
    /**
     * Converts a Gson tree into an org.json JSONObject via its string form; invalid input becomes
     * an empty JSONObject instead of throwing.
     */
    public static class JSONObjectDeserializer implements JsonDeserializer<JSONObject> {
    	public JSONObject deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)  {
    	    JSONObject jsonObject;

    	    try {
    	        String jsonString = json.toString();
    	        jsonObject = new JSONObject(jsonString);
    	    } catch (JSONException e) {
    	        jsonObject = new JSONObject();
    	    }

    	    return jsonObject;
    	}
    }
    
	/**
	 * Re-parses the JSONObject's text into an ArrayMap with a plain Gson and serializes that. Any
	 * failure produces an empty object, so data can be lost without any error.
	 */
	public static class JSONObjectSerializer implements JsonSerializer<JSONObject> {
    	public JsonElement serialize(final JSONObject src, final Type type, final JsonSerializationContext context) {
    		JsonElement o;
    	    try {
    	        String srcString = src.toString();
    	        Type ueType = new TypeToken<ArrayMap<String,Object>>(){}.getType();
    	        o = context.serialize(new Gson().fromJson(srcString, ueType));
    	    } catch (Exception e) {
    	        o = context.serialize(new ArrayMap<String,Object>());
    	    }

    	    return o;
    	}
    }

	/**
	 * 객체를 JSON 문자열로 변환하기 위한 함수
	 * 
	 * @param src 변환하고자하는 객체. (기본 타입(String, Int 등) 및 기본 타입의 배열, 네트워크 패킷용 POJO)
	 * @return JSON 문자열
	 */
	public static String toJsonString(Object src) {
		return sharedGson().toJson(src);
	}
    
	/**
	 * toJsonString함수와의 차이점은 들여쓰기가 포함되어 Object가 변환됨. <br>
	 * json string을 console에서 보기좋게 변환해야 할 때 사용함
	 * @param src 변환하고자하는 객체. (기본 타입(String, Int 등) 및 기본 타입의 배열, 네트워크 패킷용 POJO)
	 * @return 포매팅된 Json String
	 */
	public static String toPrettyPrintingJsonString(Object src){
		return sharedPrettyGson().toJson(src);
	}
	
	/**
	 * 포매팅된 json 문자열을 생성
	 * @param jsonString Json String
	 * @return pretty한 Json String. 변환 실패 시 입력 문자열 그대로
	 */
	public static String toPrettyPrintingJsonString(String jsonString){
		// Any failure, including input that is valid JSON but not an object, returns the input
		// string unchanged.
		try{
			JsonParser jp = new JsonParser();
			JsonObject src = jp.parse(jsonString).getAsJsonObject(); 
			jsonString = sharedPrettyGson().toJson(src);	
		}catch(Exception e){
			
		}
		
		return jsonString;
	}
    
    /**
     * 객체를 JSON 문자열로 변환하기 위한 함수
     * 
     * @param src 변환하고자하는 객체. (기본 타입(String, Int 등) 및 기본 타입의 배열, 네트워크 패킷용 POJO)
     * @param typeOfSrc src에 대한 type 정보. Interface 등의 객체를 위해 필요함
     * @return JSON 문자열
     */
    public static String toJsonString(Object src, Type typeOfSrc) {
        return sharedGson().toJson(src, typeOfSrc);
    }
    
    /**
     * JSON 문자열을 객체로 변환하기 위한 함수
     * 
     * @param json JSON 문자열
     * @param classOfT 변환하고자하는 객체 타입 정보
     * @return 변환된 객체 (T)
     */
    public static <T> T fromObject(String json, Class<T> classOfT) {
        // Parse errors propagate as Gson exceptions here, unlike fromJsonString.
        return sharedGson().fromJson(json, classOfT);
    }
    
    /**
     * JSON 문자열을 객체로 변환하기 위한 함수
     * 
     * @param json JSON 문자열
     * @param typeOfT 변환하고자하는 객체의 type 정보. Interface 등의 객체를 위해 필요함
     * @return 변환된 객체 (T)
     */
    public static <T> T fromObject(String json, Type typeOfT) {
        return sharedGson().fromJson(json, typeOfT);
    }
    
    /**
     * Json을 객체로 변환
     * 
     * @param json Json 소스 객체
     * @param classOfT 변환 객체 타입
     * @return 변환된 객체 (T)
     */
    public static <T> T fromObject(JsonElement json, Class<T> classOfT) {
        return sharedGson().fromJson(json, classOfT);
    }
    
    /**
     * Json을 객체로 변환
     * @param json Json 소스 객체
     * @param typeOfT 변환 객체의 타입 정보
     * @return 변환된 객체 (T)
     */
    public static <T> T fromObject(JsonElement json, Type typeOfT) {
        return sharedGson().fromJson(json, typeOfT);
    }
    
    /**
     * 문자열을 JsonObject로 변경
     * 
     * @param jsonString  JSON 문자열
     * @return Json 객체. JSON 객체가 아니거나 파싱 실패 시 null
     */
    public static JsonObject fromJsonString (String jsonString) {
        JsonParser parser = new JsonParser();
        JsonElement elem = null;
        JsonObject obj = null;
        
		try {
			// A null or empty input becomes JsonNull and takes the else branch, so this returns
			// null without throwing.
			elem = (jsonString == null) ? JsonNull.INSTANCE : parser.parse(jsonString);
			
			if( elem.isJsonObject() && !elem.isJsonNull() ) {
				obj = elem.getAsJsonObject();
			}
			else {
				ToyLog.e("Not json String or json String is null : " + jsonString);
			}
			
		} catch (JsonParseException e) {
			ToyLog.e("Fail Json Parsing : " + jsonString);
			return null;
		}
        
        return obj;
    }
    
    /**
     * Lazily builds one instance under double-checked locking. The field is not volatile, so
     * publication to other threads relies on Gson being safe to use once created. Both adapters
     * are registered, HTML characters are left unescaped, and null fields are written.
     */
    private static Gson sharedGson() {
        if (gson == null) {
            synchronized (NXJsonUtil.class) {
                if (gson == null) {
                	GsonBuilder builder = new GsonBuilder();
                	builder.registerTypeAdapter(JSONObject.class, new JSONObjectDeserializer());
                	builder.registerTypeAdapter(JSONObject.class, new JSONObjectSerializer());
                	builder.disableHtmlEscaping();
                	builder.serializeNulls(); // null값도 포함하도록 설정
                	gson = builder.create();
                }
            }        
        }
        return gson;
    }
    
    /**
     * Same configuration as sharedGson plus pretty printing. It shares the class lock but has its
     * own field, so either can be built independently.
     */
    private static Gson sharedPrettyGson() {
        if (prettyGson == null) {
            synchronized (NXJsonUtil.class) {
                if (prettyGson == null) {
                	GsonBuilder builder = new GsonBuilder();
                	builder.registerTypeAdapter(JSONObject.class, new JSONObjectDeserializer());
                	builder.registerTypeAdapter(JSONObject.class, new JSONObjectSerializer());
                	builder.disableHtmlEscaping();
                	builder.serializeNulls(); // null값도 포함하도록 설정
                	prettyGson = builder.setPrettyPrinting().create();
                }
            }        
        }
        return prettyGson;
    }
}
