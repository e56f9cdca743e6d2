package app.media

import app.entity.NotificationRecord
import app.model.NotificationData

import org.json.JSONArray

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Sends the whole array as one body with an application/json media type.
 */
fun JSONArray.toJsonRequestBody(): RequestBody =
    this.toString().toRequestBody(MediaType.e.c("application/json"))

fun NotificationData.toRecord(): NotificationRecord =
    NotificationRecord(notifications, appConfig.name, pushGroup)
