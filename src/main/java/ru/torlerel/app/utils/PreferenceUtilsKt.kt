/*
 * Creates property delegates backed by SharedPreferences entries, typed as Int, Float, String,
 * Boolean, Long or a Gson-encoded object. Each access names the entry by the given key or, when
 * that is null, by the property's name. Reads call contains() first and return null when the entry
 * is absent, so defaultValue reaches the getter only once the entry is known to exist. Each write
 * goes through edit() and apply().
 */
package ru.torlerel.app.utils

import android.content.SharedPreferences
import com.google.gson.Gson
import java.lang.reflect.Type
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * This is a generic form of the typed delegates below: getter reads with the resolved key and
 * defaultValue, and setter writes into an Editor that is then applied.
 */
private inline fun <T>SharedPreferences.delegate(
    key: String?,
    defaultValue: T,
    crossinline getter: SharedPreferences.(String, T) -> T,
    crossinline setter: SharedPreferences.Editor.(String, T) -> SharedPreferences.Editor
) = object : ReadWriteProperty<Any, T?> {
    override fun getValue(thisRef: Any, property: KProperty<*>) =
        if (contains(key ?: property.name)) getter(key ?: property.name, defaultValue) else null

    override fun setValue(thisRef: Any, property: KProperty<*>, value: T?) {
        if (value != null)
            edit().setter(key ?: property.name, value).apply()
    }
}

/**
 * For example, `var count by prefs.Int()` reads and writes the entry "count", and returns null
 * until some value has been stored there.
 */
fun SharedPreferences.Int(
    key: String? = null,
    defaultValue: Int = 0
): ReadWriteProperty<Any, Int?> =
    object : ReadWriteProperty<Any, Int?> {
        override fun getValue(thisRef: Any, property: KProperty<*>) =
            if (contains(key ?: property.name)) getInt(key ?: property.name, defaultValue) else null

        override fun setValue(thisRef: Any, property: KProperty<*>, value: Int?) {
            if (value != null)
                // apply() updates the in-memory preferences at once and writes to disk
                // asynchronously.
                edit().putInt(key ?: property.name, value).apply()
        }
    }

fun SharedPreferences.Float(
    key: String? = null,
    defaultValue: Float = 0f
): ReadWriteProperty<Any, Float?> =
    object : ReadWriteProperty<Any, Float?> {
        override fun getValue(thisRef: Any, property: KProperty<*>) =
            if (contains(key ?: property.name)) getFloat(
                key ?: property.name,
                defaultValue
            ) else null

        override fun setValue(thisRef: Any, property: KProperty<*>, value: Float?) {
            if (value != null)
                edit().putFloat(key ?: property.name, value).apply()
        }
    }

fun SharedPreferences.String(
    key: String? = null,
    defaultValue: String = ""
): ReadWriteProperty<Any, String?> =
    object : ReadWriteProperty<Any, String?> {
        override fun getValue(thisRef: Any, property: KProperty<*>) =
            if (contains(key ?: property.name)) getString(
                key ?: property.name,
                defaultValue
            ) else null

        override fun setValue(thisRef: Any, property: KProperty<*>, value: String?) {
            if (value != null)
                edit().putString(key ?: property.name, value).apply()
        }
    }

fun SharedPreferences.Boolean(
    key: String? = null,
    defaultValue: Boolean = false
): ReadWriteProperty<Any, Boolean?> =
    object : ReadWriteProperty<Any, Boolean?> {
        override fun getValue(thisRef: Any, property: KProperty<*>): Boolean? {
            return if (contains(key ?: property.name)) getBoolean(
                key ?: property.name,
                defaultValue
            ) else null
        }

        // Assigning null is a no-op, so a stored value cannot be cleared through this delegate.
        override fun setValue(thisRef: Any, property: KProperty<*>, value: Boolean?) {
            if (value != null)
                edit().putBoolean(key ?: property.name, value).apply()
        }
    }

fun SharedPreferences.Long(
    key: String? = null,
    defaultValue: Long = 0L
): ReadWriteProperty<Any, Long?> =
    object : ReadWriteProperty<Any, Long?> {
        override fun getValue(thisRef: Any, property: KProperty<*>) =
            if (contains(key ?: property.name)) getLong(key ?: property.name, defaultValue) else null

        override fun setValue(thisRef: Any, property: KProperty<*>, value: Long?) {
            if (value != null)
                edit().putLong(key ?: property.name, value).apply()
        }
    }

/**
 * T is only the delegate's declared type, while type is what Gson deserializes into, so generic
 * values such as lists need a Type that carries their type arguments, for example one from a Gson
 * TypeToken.
 */
inline fun <reified T>SharedPreferences.Json(
        key: String? = null,
        type: Type
) = object : ReadWriteProperty<Any, T?> {
    override fun getValue(thisRef: Any, property: KProperty<*>): T? {
        // Each read parses the stored string again with a new Gson, so every access returns a
        // fresh object, and changes made to it are not saved until it is assigned back.
        return if (contains(key ?: property.name)) Gson().fromJson(getString(key ?: property.name, ""), type) else null
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: T?) {
        if (value != null)
            edit().putString(key ?: property.name, Gson().toJson(value)).apply()
    }
}
