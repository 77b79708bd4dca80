/*
 * Declares the three JSONObject callbacks these fragments override for sex, data and navigation.
 */
package com.obvilix.ctmy.fragment;

import org.json.JSONObject;

public interface IJavascriptAgentInterface {
   public void LoadSex(JSONObject json);
   public void LoadData(JSONObject json);
   public void GoPage(JSONObject json);
}
