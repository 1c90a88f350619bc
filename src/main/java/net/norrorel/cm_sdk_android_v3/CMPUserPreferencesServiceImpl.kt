/*
 * Stores consent data in the app's default SharedPreferences. saveConsentData keeps the raw JSON
 * and the consent string, and also stores each "metadata" entry under its own name as a separate
 * key. getConsentData reads the two raw values back. getMetadataValue looks up one stored key by
 * trying int, then string, then boolean, and resetConsentManagementData empties the whole
 * preference store. Every method catches exceptions and logs them instead of throwing.
 */
package net.norrorel.cm_sdk_android_v3

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.util.Log
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class CMPUserPreferencesServiceImpl(context: Context) : CMPUserPreferencesService {
    companion object {
        private const val KEY_CONSENT_JSON = "consentJson"
        private const val KEY_CONSENT_STRING = "consentString"
    }

    private val prefs: SharedPreferences = 
        PreferenceManager.getDefaultSharedPreferences(context)
    
    override fun saveConsentData(json: String, consentString: String) {
        try {
            // The JSON is parsed before edit() is called, so malformed JSON throws here and
            // nothing is stored.
            val jsonObject = Json.parseToJsonElement(json).jsonObject
            with(prefs.edit()) {
                putString(KEY_CONSENT_JSON, json)
                putString(KEY_CONSENT_STRING, consentString)
                
                // A metadata item that is not an object throws and skips apply(), so the whole
                // save is lost. Items with no name are skipped, only "int" and "string" types are
                // stored, and an "int" whose value is not an integer is dropped.
                jsonObject["metadata"]?.jsonArray?.forEach { item ->
                    item.jsonObject.let { metadata ->
                        val name = metadata["name"]?.jsonPrimitive?.content ?: return@let
                        val type = metadata["type"]?.jsonPrimitive?.content
                        val value = metadata["value"]?.jsonPrimitive
                        
                        when (type) {
                            "int" -> value?.intOrNull?.let { putInt(name, it) }
                            "string" -> value?.content?.let { putString(name, it) }
                        }
                    }
                }
                
                // apply() writes to disk asynchronously, so this log runs before the write is
                // finished.
                apply()
                Log.d("CMPUserPrefsService", "Consent data saved successfully")
            }
        } catch (e: Exception) {
            Log.e("CMPUserPrefsService", "Error saving consent data", e)
        }
    }
    
    override fun getConsentData(): Pair<String?, String?> {
        return try {
            val json = prefs.getString(KEY_CONSENT_JSON, null)
            val consentString = prefs.getString(KEY_CONSENT_STRING, null)
            Pair(json, consentString)
        } catch (e: Exception) {
            Log.e("CMPUserPrefsService", "Error retrieving consent data", e)
            Pair(null, null)
        }
    }
    
    override fun getMetadataValue(key: String): Any? {
        return try {
            // Missing keys return null here, so the -1 and false defaults below are never returned
            // for a key that does not exist.
            if (!prefs.contains(key)) return null
            
            try {
                // If the key holds a String, getInt throws ClassCastException and the String is
                // tried next. A key stored as a long or a float fails all three tries and yields
                // null.
                prefs.getInt(key, -1).takeIf { prefs.contains(key) }
            } catch (e: ClassCastException) {
                try {
                    prefs.getString(key, null)
                } catch (e: ClassCastException) {
                    try {
                        prefs.getBoolean(key, false).takeIf { prefs.contains(key) }
                    } catch (e: ClassCastException) {
                        null
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("CMPUserPrefsService", "Error retrieving metadata value for key: $key", e)
            null
        }
    }
    
    override fun resetConsentManagementData() {
        try {
            // clear() removes every key in the default preferences, not only the consent keys and
            // the metadata keys.
            prefs.edit().clear().apply()
            Log.d("CMPUserPrefsService", "Consent data cleared successfully")
        } catch (e: Exception) {
            Log.e("CMPUserPrefsService", "Error clearing consent data", e)
        }
    }
}
