// Stand-in for the app's REST API server (the service app/network/ApiService.java calls): part of a
// small in-memory HTTP server that answers every endpoint the app uses (see ApiStubServer).
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * In-memory data of the stub API server (part of the stand-in for the app's REST API). Loaded
 * from seed.json; dates in the seed are relative to the day the data is loaded, in UTC.
 */
public class StubStore {

    static final DateTimeFormatter PUNCH_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ").withZone(ZoneOffset.UTC);
    static final DateTimeFormatter MILLIS_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ").withZone(ZoneOffset.UTC);
    static final DateTimeFormatter DAY = DateTimeFormatter.ISO_LOCAL_DATE;
    private static final DateTimeFormatter ANY_INSTANT = new DateTimeFormatterBuilder()
            .appendPattern("yyyy-MM-dd'T'HH:mm:ss")
            .optionalStart().appendFraction(ChronoField.NANO_OF_SECOND, 0, 9, true).optionalEnd()
            .appendOffset("+HHMM", "+0000")
            .toFormatter();

    public JsonObject seed;
    public LocalDate today;
    public final List<JsonObject> users = new ArrayList<>();
    public final List<JsonObject> marcajes = new ArrayList<>();
    public final List<JsonObject> notificaciones = new ArrayList<>();
    public final List<JsonObject> solicitudes = new ArrayList<>();
    public final List<JsonObject> resumenContadores = new ArrayList<>();
    /** Files received by PUT justificantes: marcajeId, name, size. */
    public final List<JsonObject> justificantes = new ArrayList<>();
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private long nextId;

    public StubStore() {
        reset();
    }

    /** Drops everything received and reloads the seed. */
    public synchronized void reset() {
        try (InputStream in = StubStore.class.getResourceAsStream("/apiserver/seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("seed.json not found on the class path", e);
        }
        today = LocalDate.now(ZoneOffset.UTC);
        nextId = 1000;
        tokens.clear();
        users.clear();
        marcajes.clear();
        notificaciones.clear();
        solicitudes.clear();
        resumenContadores.clear();
        justificantes.clear();
        for (JsonObject user : list("users")) users.add(user.deepCopy());
        for (JsonObject m : list("marcajes")) {
            JsonObject punch = m.deepCopy();
            punch.addProperty("id", newId());
            punch.addProperty("fecha", PUNCH_DATE.format(relative(punch)));
            punch.addProperty("metodoMarcajeId", 1);
            punch.addProperty("zonaHoraria", "UTC");
            marcajes.add(punch);
        }
        for (JsonObject n : list("notificaciones")) {
            JsonObject notificacion = n.deepCopy();
            notificacion.addProperty("id", newId());
            notificacion.addProperty("fecha", MILLIS_DATE.format(relative(notificacion)));
            notificaciones.add(notificacion);
        }
        for (JsonObject s : list("solicitudes")) {
            JsonObject solicitud = s.deepCopy();
            solicitud.addProperty("id", newId());
            solicitud.addProperty("fechaHoraCreacion", MILLIS_DATE.format(relative(solicitud)));
            solicitud.addProperty("fecha", MILLIS_DATE.format(today.minusDays(solicitud.remove("fechaDaysAgo").getAsLong()).atStartOfDay().toInstant(ZoneOffset.UTC)));
            solicitud.addProperty("fechaFin", MILLIS_DATE.format(today.minusDays(solicitud.remove("fechaFinDaysAgo").getAsLong()).atStartOfDay().toInstant(ZoneOffset.UTC)));
            completeSolicitud(solicitud);
            solicitudes.add(solicitud);
        }
        for (JsonObject personal : list("personals")) {
            for (JsonObject contador : list("contadores")) {
                for (int day = 0; day < seed.get("contadorDias").getAsInt(); day++) {
                    JsonObject row = new JsonObject();
                    row.addProperty("personalId", personal.get("id").getAsLong());
                    row.addProperty("fecha", DAY.format(today.minusDays(day)));
                    row.addProperty("contadorNombre", contador.get("nombre").getAsString());
                    row.addProperty("valor", contador.get("valorDiario").getAsFloat());
                    row.addProperty("periodo", contador.get("periodo").getAsString());
                    resumenContadores.add(row);
                }
            }
        }
    }

    public long newId() {
        return ++nextId;
    }

    /** The seed list of that name (read-only data: causes, types, schedules …). */
    public List<JsonObject> list(String name) {
        List<JsonObject> result = new ArrayList<>();
        JsonArray array = seed.getAsJsonArray(name);
        if (array != null) for (JsonElement e : array) result.add(e.getAsJsonObject());
        return result;
    }

    public JsonObject find(List<JsonObject> items, String field, long value) {
        for (JsonObject item : items) {
            if (item.has(field) && !item.get(field).isJsonNull() && item.get(field).getAsLong() == value) return item;
        }
        return null;
    }

    public JsonObject findUser(String username) {
        for (JsonObject user : users) {
            if (username != null && user.get("username").getAsString().equalsIgnoreCase(username)) return user;
        }
        return null;
    }

    public String issueToken(JsonObject user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        return token;
    }

    public JsonObject userForToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** Every session token stops working, as when they expire on a real server. */
    public synchronized void revokeTokens() {
        tokens.clear();
    }

    /** The personal (employee) id of a user, or null for an account without an employee. */
    public static Long personalId(JsonObject user) {
        return user.get("personalId").isJsonNull() ? null : user.get("personalId").getAsLong();
    }

    /** Fills the names the app shows next to the ids of a request. */
    void completeSolicitud(JsonObject solicitud) {
        JsonObject tipo = find(list("solicitudTipos"), "id", longOr(solicitud, "solicitudTipoId", -1));
        if (tipo != null) {
            solicitud.addProperty("solicitudTipoNombre", tipo.get("nombre").getAsString());
            solicitud.addProperty("solicitudTipoSolicitudTipoSistemaId", tipo.get("solicitudTipoSistemaId").getAsLong());
        }
        JsonObject causa = find(list("causas"), "id", longOr(solicitud, "causaSolicitadaId", -1));
        if (causa != null) solicitud.addProperty("causaSolicitadaNombre", causa.get("nombre").getAsString());
        JsonObject incidencia = find(list("causas"), "id", longOr(solicitud, "causaMarcajeIncidenciaId", -1));
        if (incidencia != null) solicitud.addProperty("causaMarcajeIncidenciaNombre", incidencia.get("nombre").getAsString());
        JsonObject horario = find(list("horarios"), "id", longOr(solicitud, "horarioSolicitadoId", -1));
        if (horario != null) solicitud.addProperty("horarioSolicitadoTitulo", horario.get("titulo").getAsString());
        JsonObject contador = find(list("contadores"), "id", longOr(solicitud, "contadorSolicitadoId", -1));
        if (contador != null) {
            solicitud.addProperty("contadorSolicitadoNombre", contador.get("nombre").getAsString());
            if (solicitud.has("cantidad")) {
                float cantidad = solicitud.get("cantidad").getAsFloat();
                solicitud.addProperty("cantidadFormatted", "HORAS".equals(contador.get("periodo").getAsString())
                        ? String.format("%02d:%02d", (int) cantidad, Math.round((cantidad - (int) cantidad) * 60))
                        : String.valueOf(cantidad));
            }
        }
    }

    static long longOr(JsonObject o, String field, long fallback) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsLong() : fallback;
    }

    private Instant relative(JsonObject item) {
        LocalDate day = today.minusDays(item.remove("daysAgo").getAsLong());
        return day.atTime(LocalTime.parse(item.remove("hora").getAsString())).toInstant(ZoneOffset.UTC);
    }

    /**
     * Reads the date forms the app sends: yyyy-MM-dd (start of that day, UTC) or an ISO date-time
     * with or without fraction and a Z, z, +0000 or +00:00 offset.
     */
    public static Instant parseInstant(String value) {
        if (value.length() == 10) return LocalDate.parse(value, DAY).atStartOfDay().toInstant(ZoneOffset.UTC);
        String normalized = value.replaceFirst("[zZ]$", "+0000").replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        return OffsetDateTime.parse(normalized, ANY_INSTANT).toInstant();
    }

    /** Start of the current week (Monday) or month, UTC. */
    Instant weekStart() {
        return today.with(DayOfWeek.MONDAY).atStartOfDay().toInstant(ZoneOffset.UTC);
    }

    Instant monthStart() {
        return today.withDayOfMonth(1).atStartOfDay().toInstant(ZoneOffset.UTC);
    }
}
