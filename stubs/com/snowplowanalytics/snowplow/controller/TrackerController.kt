// Stand-in for the Snowplow Android tracker 6 (not served here): a tracker that sends each event,
// with its entities, as JSON by POST to the collector endpoint (tracker protocol, tp2).
package com.snowplowanalytics.snowplow.controller

import android.content.Context
import android.os.Build
import android.util.Base64
import android.util.Log
import androidx.core.content.pm.PackageInfoCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.snowplowanalytics.snowplow.configuration.Configuration
import com.snowplowanalytics.snowplow.configuration.EmitterConfiguration
import com.snowplowanalytics.snowplow.configuration.NetworkConfiguration
import com.snowplowanalytics.snowplow.configuration.SessionConfiguration
import com.snowplowanalytics.snowplow.configuration.TrackerConfiguration
import com.snowplowanalytics.snowplow.event.Event
import com.snowplowanalytics.snowplow.payload.SelfDescribingJson
import com.snowplowanalytics.snowplow.tracker.LogLevel
import com.snowplowanalytics.snowplow.util.TimeMeasure
import java.io.IOException
import java.util.UUID
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

class TrackerController internal constructor(
    private val context: Context,
    private val namespace: String,
    private val network: NetworkConfiguration,
    configurations: List<Configuration>
) {
    private val tracker = configurations.filterIsInstance<TrackerConfiguration>().firstOrNull()
        ?: TrackerConfiguration(context.packageName)
    private val sessionConfiguration = configurations.filterIsInstance<SessionConfiguration>().firstOrNull()
        ?: SessionConfiguration(TimeMeasure(30, TimeUnit.MINUTES), TimeMeasure(30, TimeUnit.MINUTES))
    private val emitter = configurations.filterIsInstance<EmitterConfiguration>().firstOrNull() ?: EmitterConfiguration()
    private val httpClient = OkHttpClient()
    private val pending = mutableListOf<JSONObject>()

    /**
     * Session state lives only in memory in this stub, so a new controller starts again at index
     * 1, whereas the tracker keeps its session across app launches.
     */
    private var sessionId: String? = null
    private var previousSessionId: String? = null
    private var sessionIndex = 0
    private var firstEventId: String? = null
    private var lastEventAt = 0L

    /** Set by Snowplow.removeAllTrackers; a removed tracker sends nothing. */
    @Volatile
    internal var removed = false

    fun track(event: Event): UUID? {
        if (removed) return null
        val eventId = UUID.randomUUID()
        val payload = JSONObject()
        event.dataPayload.forEach { (key, value) -> if (value != null) payload.put(key, value.toString()) }
        payload.put("eid", eventId.toString())
            .put("dtm", System.currentTimeMillis().toString())
            .put("tv", TRACKER_VERSION)
            .put("tna", namespace)
            .put("aid", tracker.appId)
            .put("p", tracker.devicePlatform.value)
        val entities = event.entities + automaticEntities(eventId)
        if (entities.isNotEmpty()) {
            val contexts = JSONObject().put("schema", CONTEXTS_SCHEMA).put("data", JSONArray(entities.map { it.toJson() })).toString()
            if (tracker.base64encoding) {
                payload.put("cx", Base64.encodeToString(contexts.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP))
            } else {
                payload.put("co", contexts)
            }
        }
        if (tracker.logLevel == LogLevel.VERBOSE) Log.v(TAG, "Tracking $payload")
        emit(payload)
        return eventId
    }

    private fun automaticEntities(eventId: UUID): List<SelfDescribingJson> = listOfNotNull(
        if (tracker.sessionContext) sessionEntity(eventId) else null,
        if (tracker.platformContext) SelfDescribingJson(
            MOBILE_SCHEMA,
            mapOf("osType" to "android", "osVersion" to Build.VERSION.RELEASE, "deviceManufacturer" to Build.MANUFACTURER, "deviceModel" to Build.MODEL)
        ) else null,
        if (tracker.applicationContext) context.packageManager.getPackageInfo(context.packageName, 0).let {
            SelfDescribingJson(APPLICATION_SCHEMA, mapOf("version" to it.versionName, "build" to PackageInfoCompat.getLongVersionCode(it).toString()))
        } else null
    )

    /** A new session starts after the foreground or background timeout passed without events. */
    @Synchronized
    private fun sessionEntity(eventId: UUID): SelfDescribingJson {
        val now = System.currentTimeMillis()
        val inForeground = ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
        val timeout = if (inForeground) sessionConfiguration.foregroundTimeout else sessionConfiguration.backgroundTimeout
        if (sessionId == null || now - lastEventAt > timeout.toMillis()) {
            previousSessionId = sessionId
            sessionId = UUID.randomUUID().toString()
            sessionIndex++
            firstEventId = eventId.toString()
        }
        lastEventAt = now
        return SelfDescribingJson(
            SESSION_SCHEMA,
            mapOf(
                "userId" to userId(), "sessionId" to sessionId, "sessionIndex" to sessionIndex,
                "previousSessionId" to previousSessionId, "firstEventId" to firstEventId, "storageMechanism" to "LOCAL_STORAGE"
            )
        )
    }

    private fun userId(): String {
        if (tracker.userAnonymisation) return ANONYMOUS_USER_ID
        val preferences = context.getSharedPreferences("snowplow_$namespace", Context.MODE_PRIVATE)
        return preferences.getString("userId", null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString("userId", it).apply() }
    }

    /** Sends once the buffer holds as many events as the buffer option says, off the main thread. */
    private fun emit(payload: JSONObject) {
        val batch = synchronized(pending) {
            pending.add(payload)
            if (pending.size < emitter.bufferOption.code) return
            pending.toList().also { pending.clear() }
        }
        val sentAt = System.currentTimeMillis().toString()
        val body = JSONObject().put("schema", PAYLOAD_SCHEMA).put("data", JSONArray(batch.map { it.put("stm", sentAt) }))
        val request = Request.Builder()
            .url(network.endpoint.trimEnd('/') + "/com.snowplowanalytics.snowplow/tp2")
            .post(body.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
            .build()
        httpClient.newCall(request).enqueue(object : Callback {
            // Failed events are only logged and then lost here, whereas the tracker keeps events
            // in a local store and sends them again later.
            override fun onFailure(call: Call, e: IOException) {
                Log.w(TAG, "Sending events to ${network.endpoint} failed", e)
            }

            override fun onResponse(call: Call, response: Response) {
                response.use { if (!it.isSuccessful) Log.w(TAG, "Collector answered ${it.code}") }
            }
        })
    }

    private companion object {
        const val TAG = "Snowplow"
        const val TRACKER_VERSION = "andr-6.0.0"
        const val ANONYMOUS_USER_ID = "00000000-0000-0000-0000-000000000000"
        const val PAYLOAD_SCHEMA = "iglu:com.snowplowanalytics.snowplow/payload_data/jsonschema/1-0-4"
        const val CONTEXTS_SCHEMA = "iglu:com.snowplowanalytics.snowplow/contexts/jsonschema/1-0-1"
        const val SESSION_SCHEMA = "iglu:com.snowplowanalytics.snowplow/client_session/jsonschema/1-0-2"
        const val MOBILE_SCHEMA = "iglu:com.snowplowanalytics.snowplow/mobile_context/jsonschema/1-0-3"
        const val APPLICATION_SCHEMA = "iglu:com.snowplowanalytics.mobile/application/jsonschema/1-0-0"
    }
}
