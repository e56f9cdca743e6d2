/*
 * Provides a JSON array as an OkHttp application/json request body, and maps NotificationData to a
 * NotificationRecord built from its notifications, config name and push group.
 */
package app.media

import app.entity.NotificationRecord
import app.model.NotificationData

import org.json.JSONArray

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

fun JSONArray.toJsonRequestBody(): RequestBody =
    this.toString().toRequestBody("application/json".toMediaType())

fun NotificationData.toRecord(): NotificationRecord =
    NotificationRecord(notifications, appConfig.name, pushGroup)
