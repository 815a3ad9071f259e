/*
 * Extension helpers for preferences. Writers put a value only when it is non-null, and readers
 * hand a value to a callback only when its key exists. Objects are stored as JSON strings through
 * Gson.
 */
package ru.torlerel.app.controllers.account.data.common

import android.content.SharedPreferences
import com.google.gson.Gson
import java.lang.reflect.Type

/**
 * A null value skips the put, so any value already stored under the key stays in place rather than
 * being removed.
 */
inline fun SharedPreferences.Editor.putIntNotNull(key:String, value:Int?) { value?.let { putInt(key,value) } }

inline fun SharedPreferences.Editor.putStringNotNull(key:String, value:String?) { value?.let { putString(key,value) } }

inline fun SharedPreferences.Editor.putBooleanNotNull(key:String, value:Boolean?) { value?.let { putBoolean(key,value) } }

inline fun SharedPreferences.Editor.putLongNotNull(key:String, value:Long?) { value?.let { putLong(key,value) } }

inline fun SharedPreferences.Editor.putFloatNotNull(key:String, value:Float?) { value?.let { putFloat(key,value) } }

inline fun <T> SharedPreferences.Editor.putJsonNotNull(key:String, value:T?) { value?.let { putString(key,Gson().toJson(value)) } }


/**
 * The default is never what the callback sees, because the getter runs only after contains
 * confirms the key. When the key is absent, the block is skipped and the caller's field keeps its
 * own value.
 */
inline fun <T> SharedPreferences.getValueNotNull(key:String, defaultValue:T, getter: SharedPreferences.(String, T) -> T, block:(T) -> Unit){
    if(contains(key)){
        val value = getter(key,defaultValue)
        block(value)
    }
}

inline fun SharedPreferences.getIntNotNull( key: String, block: (Int) -> Unit) = getValueNotNull(key,0, SharedPreferences::getInt, block)

inline fun SharedPreferences.getStringNotNull( key: String, block: (String) -> Unit) = getValueNotNull(key,"", SharedPreferences::getString, block)

inline fun SharedPreferences.getBooleanNotNull( key: String, block: (Boolean) -> Unit) = getValueNotNull(key,false, SharedPreferences::getBoolean, block)

inline fun SharedPreferences.getLongNotNull( key: String, block: (Long) -> Unit) = getValueNotNull(key,0L, SharedPreferences::getLong, block)

inline fun SharedPreferences.getFloatNotNull( key: String, block: (Float) -> Unit) = getValueNotNull(key,0F, SharedPreferences::getFloat, block)

/**
 * The stored string is parsed with a new Gson and the given Type, so a generic T needs a Type that
 * carries its type arguments.
 */
inline fun <T> SharedPreferences.getJsonNotNull( key: String, type: Type, block: (T) -> Unit) = getStringNotNull(key) { json -> block(Gson().fromJson<T>(json, type)) }
