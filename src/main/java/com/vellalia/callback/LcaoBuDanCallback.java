/*
 * Receives getBuDanList's answer: the orders to recover as JSON, or null when none.
 */
package com.vellalia.callback;

import java.util.ArrayList;

import org.json.JSONObject;

public interface LcaoBuDanCallback {
	void onBuDan(ArrayList<JSONObject> list);
}
