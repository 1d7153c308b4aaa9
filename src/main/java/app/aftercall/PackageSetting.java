/*
 * Pairs a package name with a Setting and converts both to and from JSON under the keys package
 * and settings. Each key is read and written in its own try block, so one missing or bad field
 * does not stop the other from being handled.
 */
package app.aftercall;

import com.calldorado.ui.settings.data_models.Setting;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PackageSetting implements Serializable {

	/**
	 * Defaults to empty so JSON without a package key still yields a non-null name.
	 */
	private String packageName = "";
	/**
	 * Stays null when the settings array is missing, and toJson then writes no settings key.
	 */
	private Setting setting;

	public final Setting getSetting() {
		return this.setting;
	}

	public final String getPackageName() {
		return this.packageName;
	}

	public static PackageSetting fromJson(JSONObject json) {
		PackageSetting packageSetting = new PackageSetting();
		try {
			packageSetting.packageName = json.getString("package");
		} catch (JSONException ignored) {
		}
		try {
			JSONArray array = json.getJSONArray("settings");
			packageSetting.setting = Setting.a(array);
		} catch (JSONException ignored) {
		}
		return packageSetting;
	}

	public static JSONObject toJson(PackageSetting packageSetting) {
		// A null input gives null instead of an empty JSON object.
		if (packageSetting == null) {
			return null;
		}
		JSONObject json = new JSONObject();
		try {
			if (packageSetting.packageName != null) {
				json.put("package", packageSetting.packageName);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			if (packageSetting.setting != null) {
				json.put("settings", Setting.r(packageSetting.setting));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
