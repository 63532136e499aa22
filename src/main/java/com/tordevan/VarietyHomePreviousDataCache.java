/*
 * Holds the previous home data as one DataCache subclass instance, created on the first
 * getInstance call; initUpdaters returns zero.
 */
package com.tordevan;

import com.tordevan.base.network.DataCache;

public class VarietyHomePreviousDataCache extends DataCache{
    private static VarietyHomePreviousDataCache instance = null;

    public static VarietyHomePreviousDataCache getInstance(){
        if(instance == null){
            instance = new VarietyHomePreviousDataCache();
        }
        return instance;
    }

    @Override
    protected int initUpdaters() {
        return 0;
    }
}
