/*
 * Wraps Android SharedPreferences for single values: every setter, getter and remover opens a
 * private preferences file named after the key itself and works on the entry with that same key.
 * The class extends Activity but does all its work through the context passed to its constructor.
 * uiState and settings are overwritten on each call and hold only the file last touched.
 */
package com.calronix.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class StoreageData extends Activity {
    SharedPreferences.Editor settings = null;
    SharedPreferences uiState = null;
    Context context;

    public StoreageData(Context c) {
        context = c;
    }

    /**
     * 功能说明：把数据存储到本地
     *
     * @param spkey 所存数据的KEY
     * @param value 所存数据的VALUE
     */
    public void setDataString(String spkey, String value) {
        // Removing and putting in the same editor leaves just the new value, and commit writes it
        // synchronously before returning.
        uiState = context.getSharedPreferences(spkey, Context.MODE_PRIVATE);
        settings = uiState.edit();
        settings.remove(spkey);
        settings.putString(spkey, value).commit();
    }

    /**
     * 功能说明：把数据存储到本地
     *
     * @param spkey 所存数据的KEY
     * @param value 所存数据的VALUE
     */
    public void setDataInt(String spkey, int value) {
        uiState = context.getSharedPreferences(spkey, Context.MODE_PRIVATE);
        settings = uiState.edit();
        settings.remove(spkey);
        settings.putInt(spkey, value).commit();
    }

    /**
     * 功能说明：把数据存储到本地
     *
     * @param spkey 所存数据的KEY
     * @param value 所存数据的VALUE
     */
    public void setDataBoolean(String spkey, boolean value) {
        uiState = context.getSharedPreferences(spkey, Context.MODE_PRIVATE);
        settings = uiState.edit();
        settings.remove(spkey);
        settings.putBoolean(spkey, value).commit();
    }

    /**
     * 功能说明：删除存储的数据
     *
     * @param spkey 所存数据的KEY
     */
    public void removeData(String spkey) {
        uiState = context.getSharedPreferences(spkey, Context.MODE_PRIVATE);
        settings = uiState.edit();
        settings.remove(spkey).commit();
    }

    /**
     * 功能说明：提取数据
     *
     * @param spkey 数据的KEY
     */
    public String getDataString(String spkey) {
        uiState = context.getSharedPreferences(spkey, Context.MODE_PRIVATE);
        // A missing key returns "", and reading a key stored with another type throws
        // ClassCastException.
        return uiState.getString(spkey, "");
    }

    /**
     * 功能说明：提取数据
     *
     * @param spkey 数据的KEY
     */
    public int getDataInt(String spkey) {
        uiState = context.getSharedPreferences(spkey, Context.MODE_PRIVATE);
        return uiState.getInt(spkey, 0);
    }

    /**
     * 功能说明：提取数据
     *
     * @param spkey 数据的KEY
     */
    public boolean getDataBoolean(String spkey) {
        uiState = context.getSharedPreferences(spkey, Context.MODE_PRIVATE);
        // Unlike the other getters, the default here is true, so a flag that was never stored
        // reads as set.
        return uiState.getBoolean(spkey, true);
    }
}
