/*
 * Value object for the optional sender block of a payload. parse returns null when the JSON is
 * null or lacks id, name or image_url, because getString throws and the catch turns that into
 * null.
 */
package ai.lorribex.rnpushnotification.notification

import org.json.JSONObject

data class SenderData(
  val id: String,
  val name: String,
  val imageUrl: String,
  val imageCornersRadius: Int,
  val thumbnailCornersRadius: Int,
  val link: String?,
) {
  companion object {
    fun parse(json: JSONObject?): SenderData? = try {
      json?.let {
        SenderData(
          id = it.getString("id"),
          name = it.getString("name"),
          imageUrl = it.getString("image_url"),
          imageCornersRadius = it.optInt("image_corners_radius", 0),
          thumbnailCornersRadius = it.optInt("thumbnail_corners_radius", 0),
          link = it.optString("link"),
        )
      }
    } catch (error: Exception) {
      null
    }
  }
}
