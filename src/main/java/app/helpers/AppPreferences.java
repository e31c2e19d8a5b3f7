/*
 * Reads and writes the app's login, profile and feature flags in a single private
 * SharedPreferences file named "prefs_app", reached through the application context. String values
 * pass through ValueCodec.encode on write and ValueCodec.decode on read, while booleans and longs
 * are stored as they are. Each getter falls back to a default when its key is absent: false, -1,
 * an empty string, null or the built-in API base URL. Each setter uses commit, so it writes to
 * disk before it returns. clear writes the same fallback values back to the session and profile
 * keys.
 */
package app.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import app.codec.ValueCodec;

import com.valtevel.lupe.LupeApplication;

public class AppPreferences {

    /**
     * Resets login, profile and feature settings. The API base URL is the only key this method
     * leaves untouched, so a custom server survives a logout.
     */
    public static void clear() {
        setToken(null);
        setUser(null);
        setPassword(null);
        setPersonalId(-1);
        setUserId(-1);
        setCompanyName(null);
        setPersonalName(null);
        setBiometricAccess(false);
        setBiometricAsked(false);
        setMarcajeWithGeolocation(false);
        setRequestsAvailable(false);
        setVacationCarryOver(false);
        setVacationDeadline(null);
        setShowVacationBalance(false);
    }

    /**
     * Opened again on every call. Since the context comes from LupeApplication, these methods need
     * no caller context but depend on the application having been created.
     */
    private static SharedPreferences getPreferences() {
        return LupeApplication.getAppContext().getSharedPreferences("prefs_app", Context.MODE_PRIVATE);
    }

    public static boolean isBiometricAccess() {
        return getPreferences().getBoolean("access_biometric", false);
    }

    public static boolean isBiometricAsked() {
        return getPreferences().getBoolean("access_biometric_asked", false);
    }

    public static String getApiBaseUrl() {
        // When no custom URL has been stored, the built-in default is returned without decoding.
        return getPreferences().contains("api_base_url") ? ValueCodec.decode(getPreferences().getString("api_base_url", "https://api.worktime.example:8888/api/")) : "https://api.worktime.example:8888/api/";
    }

    public static String getVacationDeadline() {
        // An absent deadline reads as an empty string, not null.
        return getPreferences().contains("prefs_fecha_tope_vacaciones") ? ValueCodec.decode(getPreferences().getString("prefs_fecha_tope_vacaciones", "")) : "";
    }

    public static long getPersonalId() {
        // -1 means "not set", and it is also the value clear writes, so after a logout the id
        // reads the same as one that was never stored.
        return getPreferences().contains("id_personal") ? getPreferences().getLong("id_personal", -1) : -1;
    }

    public static long getUserId() {
        return getPreferences().contains("id_user") ? getPreferences().getLong("id_user", -1) : -1;
    }

    public static String getCompanyName() {
        return getPreferences().contains("nombre_empresa") ? ValueCodec.decode(getPreferences().getString("nombre_empresa", "")) : "";
    }

    public static String getPersonalName() {
        return getPreferences().contains("nombre_personal") ? ValueCodec.decode(getPreferences().getString("nombre_personal", "")) : "";
    }

    public static String getPassword() {
        // Unlike the name fields, an absent password gives null, which is what hasPassword tests.
        return getPreferences().contains("pass") ? ValueCodec.decode(getPreferences().getString("pass", null)): null;
    }

    public static void setPassword(String pass) {
        // Passes the value through ValueCodec.encode even when it is null, as clear does.
        getPreferences().edit().putString("pass", ValueCodec.encode(pass)).commit();
    }

    public static String getToken() {
        return getPreferences().contains("token") ? ValueCodec.decode(getPreferences().getString("token", null)) : null;
    }

    public static String getUser() {
        return getPreferences().contains("user") ? ValueCodec.decode(getPreferences().getString("user", null)) : null;
    }

    public static boolean hasPassword() {
        // Decodes the stored password just to test it for null.
        return getPassword() != null;
    }

    public static boolean hasUser() {
        return getUser() != null;
    }

    public static boolean isVacationCarryOver() {
        return getPreferences().getBoolean("prefs_arrastre_vacaciones", false);
    }

    public static boolean isMarcajeWithGeolocation() {
        return getPreferences().getBoolean("marcaje_with_geolocation", false);
    }

    public static boolean isShowVacationBalance() {
        return getPreferences().getBoolean("prefs_mostrar_saldo_vacaciones", false);
    }

    public static boolean isRequestsAvailable() {
        return getPreferences().getBoolean("prefs_solicitudes_disponibles", false);
    }

    public static void setBiometricAccess(boolean access) {
        getPreferences().edit().putBoolean("access_biometric", access).commit();
    }

    public static void setBiometricAsked(boolean asked) {
        getPreferences().edit().putBoolean("access_biometric_asked", asked).commit();
    }

    public static void setApiBaseUrl(String url) {
        // Stored encoded, so getApiBaseUrl must decode it. Writing this key directly with a raw
        // string would give a decoded value that does not match.
        getPreferences().edit().putString("api_base_url", ValueCodec.encode(url)).commit();
    }

    public static void setMarcajeWithGeolocation(boolean withGeolocation) {
        getPreferences().edit().putBoolean("marcaje_with_geolocation", withGeolocation).commit();
    }

    public static void setVacationCarryOver(boolean carryOver) {
        getPreferences().edit().putBoolean("prefs_arrastre_vacaciones", carryOver).commit();
    }

    public static void setVacationDeadline(String deadline) {
        getPreferences().edit().putString("prefs_fecha_tope_vacaciones", ValueCodec.encode(deadline)).commit();
    }

    public static void setPersonalId(long id) {
        // Passing -1 stores a value that getPersonalId cannot tell apart from an absent key.
        getPreferences().edit().putLong("id_personal", id).commit();
    }

    public static void setUserId(long id) {
        getPreferences().edit().putLong("id_user", id).commit();
    }

    public static void setCompanyName(String name) {
        getPreferences().edit().putString("nombre_empresa", ValueCodec.encode(name)).commit();
    }

    public static void setPersonalName(String name) {
        getPreferences().edit().putString("nombre_personal", ValueCodec.encode(name)).commit();
    }

    public static void setToken(String token) {
        getPreferences().edit().putString("token", ValueCodec.encode(token)).commit();
    }

    public static void setShowVacationBalance(boolean show) {
        getPreferences().edit().putBoolean("prefs_mostrar_saldo_vacaciones", show).commit();
    }

    public static void setRequestsAvailable(boolean enabled) {
        getPreferences().edit().putBoolean("prefs_solicitudes_disponibles", enabled).commit();
    }

    public static void setUser(String user) {
        getPreferences().edit().putString("user", ValueCodec.encode(user)).commit();
    }
}
