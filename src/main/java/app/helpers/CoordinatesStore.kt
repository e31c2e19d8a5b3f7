/*
 * Holds one process-wide latitude and longitude pair in memory, with 0.0 in both fields as the
 * unset state that clear restores.
 */
package app.helpers

object CoordinatesStore {
    private var longitude = 0.0
    private var latitude = 0.0

    fun getLatitude(): Double {
        return latitude
    }

    fun getLongitude(): Double {
        return longitude
    }

    fun hasLocation(): Boolean {
        // Both values must be non-zero. A stored point with either coordinate exactly 0.0
        // therefore reports no location.
        return latitude != 0.0 && longitude != 0.0
    }

    fun setLatitude(latitude: Double) {
        this.latitude = latitude
    }

    fun setLongitude(longitude: Double) {
        this.longitude = longitude
    }

    fun clear() {
        this.longitude = 0.0
        this.latitude = 0.0
    }
}
