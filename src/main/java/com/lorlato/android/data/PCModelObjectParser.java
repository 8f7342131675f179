package com.lorlato.android.data;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Use this class to parse JSON response objects into model objects using Jackson JSON Processor.
 */
public class PCModelObjectParser {

	/**
	 * One mapper is shared by every call. Jackson's ObjectMapper may be used from several threads
	 * once its configuration is no longer changed.
	 */
	protected static ObjectMapper mapper = new ObjectMapper();

	/**
	 * Convert a JSON string to a model object of a given class.
	 */
	public static Object objectFromJsonString(String str, @SuppressWarnings("rawtypes") Class clazz)
			throws IOException {
		Object obj = null;

		JsonFactory factory = mapper.getFactory();
		JsonParser parser = factory.createParser(str);
		obj = mapper.readValue(parser, clazz);

		return obj;
	}

	/**
	 * Convert a JSON object to a model object of a given class.
	 */
	public static Object objectFromJSONObject(JSONObject obj, @SuppressWarnings("rawtypes") Class clazz)
			throws IOException {
		// Goes through the org.json string form so Jackson can bind it. A null obj throws
		// NullPointerException here.
		return objectFromJsonString(obj.toString(), clazz);
	}

	/**
	 * Convert a model object to its JSON string representation.
	 */
	public static String jsonStringFromObject(Object obj) throws JsonProcessingException {
		return mapper.writeValueAsString(obj);
	}

}
