/*
 * Holds a named option group whose items are a JSON array, plus the index of the chosen item.
 * setSelect changes the choice only when items exist and the index is below their length, and
 * returns whether it did. getItemValue reads one key from the i-th item and returns null when the
 * JSON lookup fails.
 */
package com.tordevan;

import org.json.JSONArray;
import org.json.JSONException;

public class SkuModel {
    private  String name = "";
    private JSONArray items = null;
    private int select = 0;
    
    public  SkuModel(String name,  JSONArray items) {
            this.name = name;
            this.items = items;
            
    }
    
    public String getName() {
            return name;
    }
    
    public JSONArray getItems() {
            return items;
    }
    
    public int getSelect(){
            return select;
    }
    
    public boolean setSelect(int s){
            boolean oper = false;
            // With no items, nothing can be selected and the old choice stays.
            if(items==null) return oper;
            if( s < items.length()) {
                    select = s;
                    oper = true;
            }
            return oper;
    }
    
    public Object getItemValue(int i, String key) {
            Object obj = null;
            try {
                    obj = getItems().getJSONObject(i).get(key);
            } catch (JSONException e) {
                    e.printStackTrace();
            }
            return obj;
    }
}
