/*
 * Carries a version code and a file name that Gson fills from the JSON fields versionCode and
 * newFileName. On the parse errors each factory catches, it prints the stack trace and returns
 * null, so callers must null-check the result.
 */
package com.android.zouni.json;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class OtaVersion {
	private int versionCode;
    private String newFileName;

	public static OtaVersion objectFromData(String str) {
        OtaVersion otaVersion = null;
        try {
             Gson gson = new Gson();
             otaVersion = gson.fromJson(str, OtaVersion.class);
         } catch (JsonParseException e) {
             e.printStackTrace();
         }

        return otaVersion;
     }
    
    /**
     * Looks up key in the outer JSON object and hands that value's text to Gson, so the version
     * fields sit one level down, under that key. A missing key raises JSONException, which is
     * caught and gives null.
     */
    public static OtaVersion objectFromData(String str, String key) {
        OtaVersion otaVersion = null;
        try {
         JSONObject jsonObject = new JSONObject(str);
             Gson gson = new Gson();
             otaVersion = gson.fromJson(jsonObject.getString(key), OtaVersion.class);
         } catch (JSONException e) {
             e.printStackTrace();
         }

        return otaVersion;
       }
    
    public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	
	public String getNewFileName() {
		return newFileName;
	}

	public void setNewFileName(String newFileName) {
		this.newFileName = newFileName;
	}
	
}
