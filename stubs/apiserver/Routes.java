// Stand-in for the app's REST API server (the service app/network/ApiService.java calls): part of a
// small in-memory HTTP server that answers every endpoint the app uses (see ApiStubServer).
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import apiserver.ApiStubServer.ApiError;
import apiserver.ApiStubServer.Reply;
import apiserver.ApiStubServer.Request;

/**
 * The endpoints of the stub API server (stand-in for the app's REST API), grouped as the app's
 * screens use them. Each one works on the in-memory {@link StubStore}.
 */
final class Routes {

    private static final List<String> SENTIDOS = List.of("ENTRADA", "SALIDA", "SIN_ASIGNAR", "AUTOMATICO");
    /** Prefix of the access tokens the MSAL stand-in hands out. */
    static final String AAD_TOKEN_PREFIX = "standin-aad.";

    private Routes() {
    }

    static void register(ApiStubServer server, StubStore store) {
        registerSession(server, store);
        registerPunches(server, store);
        registerProfile(server, store);
        registerCountersAndNotifications(server, store);
        registerRequests(server, store);
    }

    // ---- start and login ----

    private static void registerSession(ApiStubServer server, StubStore store) {
        server.route("POST", "authenticate", false, (req, m) -> {
            JsonObject credentials = req.json();
            JsonObject user = store.findUser(string(credentials, "username"));
            String password = string(credentials, "password");
            if (user == null || user.get("password").isJsonNull() || !user.get("password").getAsString().equals(password)) {
                throw new ApiError(401, "Bad credentials", null);
            }
            return Reply.ok(token(store.issueToken(user)));
        });
        server.route("POST", "users/check-aad-user", false, (req, m) -> {
            JsonObject user = store.findUser(string(req.json(), "username"));
            return Reply.ok(new JsonPrimitive(user != null && user.get("aad").getAsBoolean()));
        });
        server.route("POST", "authenticate/aad-token", false, (req, m) -> {
            String bearer = ApiStubServer.bearer(req);
            if (bearer == null || !bearer.startsWith(AAD_TOKEN_PREFIX)) throw new ApiError(401, "Unauthorized", null);
            String username = new String(Base64.getDecoder().decode(bearer.substring(AAD_TOKEN_PREFIX.length())), StandardCharsets.UTF_8);
            JsonObject user = store.findUser(username);
            if (user == null || !user.get("aad").getAsBoolean()) throw new ApiError(401, "Unauthorized", null);
            return Reply.ok(token(store.issueToken(user)));
        });
        server.route("POST", "account/reset-password", false, (req, m) -> {
            String email = string(req.json(), "email");
            for (JsonObject user : store.users) {
                if (email != null && email.equalsIgnoreCase(user.get("email").getAsString())) return Reply.empty();
            }
            throw new ApiError(400, "Email no registrado", null);
        });
        server.route("GET", "usuarios/me", true, (req, m) -> {
            JsonObject user = req.user;
            JsonObject company = store.find(store.list("empresas"), "id", user.get("empresaId").getAsLong());
            JsonObject session = new JsonObject();
            session.addProperty("empresaId", user.get("empresaId").getAsLong());
            session.addProperty("empresaNombre", company.get("nombre").getAsString());
            Long personalId = StubStore.personalId(user);
            if (personalId != null) {
                JsonObject personal = store.find(store.list("personals"), "id", personalId);
                session.addProperty("personalId", personalId);
                session.addProperty("personalNombre", personal.get("nombre").getAsString() + " " + personal.get("apellidos").getAsString());
            }
            JsonObject userRef = new JsonObject();
            userRef.addProperty("id", user.get("id").getAsLong());
            session.add("user", userRef);
            session.addProperty("geolocalizacion", user.get("geolocalizacion").getAsBoolean());
            return Reply.ok(session);
        });
        server.route("GET", "empresas/(\\d+)", true, (req, m) -> Reply.ok(required(store.find(store.list("empresas"), "id", Long.parseLong(m.group(1))))));
    }

    // ---- clocking in and the punch list ----

    private static void registerPunches(ApiStubServer server, StubStore store) {
        server.route("GET", "marcajes", true, (req, m) -> {
            List<JsonObject> punches = inRange(ofPersonal(store.marcajes, "personalId", req), req, "fecha");
            return Reply.ok(ApiStubServer.page(sorted(punches, req.param("sort"), Map.of()), req));
        });
        server.route("POST", "marcajes", true, (req, m) -> {
            JsonObject punch = req.json();
            Long personalId = StubStore.personalId(req.user);
            if (personalId == null || StubStore.longOr(punch, "personalId", -1) != personalId) throw new ApiError(403, "Forbidden", null);
            if (!SENTIDOS.contains(string(punch, "sentido"))) throw new ApiError(400, "Sentido no válido", null);
            punch.addProperty("fecha", StubStore.PUNCH_DATE.format(StubStore.parseInstant(string(punch, "fecha"))));
            punch.addProperty("id", store.newId());
            if (punch.has("causaId")) {
                JsonObject causa = store.find(store.list("causas"), "id", punch.get("causaId").getAsLong());
                if (causa == null) throw new ApiError(400, "Causa no válida", null);
                punch.addProperty("causaNombre", causa.get("nombre").getAsString());
            }
            punch.addProperty("tieneJustificante", false);
            store.marcajes.add(punch);
            return Reply.json(201, punch);
        });
        server.route("PUT", "justificantes", true, (req, m) -> {
            Map<String, Multipart.Part> parts = Multipart.parse(req);
            Multipart.Part id = parts.get("marcajeId");
            Multipart.Part file = parts.get("files");
            if (id == null || file == null || file.content.length == 0) throw new ApiError(400, "Faltan el marcaje o el documento", null);
            JsonObject punch = required(store.find(store.marcajes, "id", Long.parseLong(id.text().trim())));
            if (StubStore.personalId(req.user) == null || punch.get("personalId").getAsLong() != StubStore.personalId(req.user)) {
                throw new ApiError(403, "Forbidden", null);
            }
            punch.addProperty("tieneJustificante", true);
            punch.addProperty("estadoJustificante", "ENVIADO");
            JsonObject received = new JsonObject();
            received.addProperty("marcajeId", punch.get("id").getAsLong());
            received.addProperty("name", file.filename);
            received.addProperty("contentType", file.contentType);
            received.addProperty("size", file.content.length);
            store.justificantes.add(received);
            return Reply.empty();
        });
        server.route("GET", "causas/app/(entrada|salida)", true, (req, m) -> {
            JsonArray result = new JsonArray();
            for (JsonObject causa : store.list("causas")) {
                if (causa.get("seleccionableDeMarcaje").getAsBoolean()
                        && causa.getAsJsonArray("sentidos").contains(new JsonPrimitive(m.group(1).toUpperCase(Locale.ROOT)))) {
                    result.add(process(causa));
                }
            }
            return Reply.ok(result);
        });
        server.route("GET", "resumen-contadores-empleados/presenciaMensual", true,
                (req, m) -> Reply.ok(new JsonPrimitive(presence(store, req, store.monthStart()))));
        server.route("GET", "resumen-contadores-empleados/presenciaSemanal", true,
                (req, m) -> Reply.ok(new JsonPrimitive(presence(store, req, store.weekStart()))));
    }

    /** Hours between each ENTRADA and the SALIDA that follows it, from since until now. */
    private static double presence(StubStore store, Request req, Instant since) {
        List<JsonObject> punches = sorted(ofPersonal(store.marcajes, "personalId", req), "fecha,asc", Map.of());
        Instant entrada = null;
        long minutes = 0;
        for (JsonObject punch : punches) {
            Instant at = StubStore.parseInstant(punch.get("fecha").getAsString());
            if (at.isBefore(since)) continue;
            if ("ENTRADA".equals(punch.get("sentido").getAsString())) {
                entrada = at;
            } else if ("SALIDA".equals(punch.get("sentido").getAsString()) && entrada != null) {
                minutes += ChronoUnit.MINUTES.between(entrada, at);
                entrada = null;
            }
        }
        return minutes / 60.0;
    }

    // ---- profile screens ----

    private static void registerProfile(ApiStubServer server, StubStore store) {
        server.route("GET", "personals/(\\d+)", true, (req, m) -> Reply.ok(required(store.find(store.list("personals"), "id", Long.parseLong(m.group(1))))));
        server.route("GET", "agenda/vacaciones/persona/(\\d+)", true,
                (req, m) -> Reply.ok(required(store.find(store.list("vacaciones"), "personalId", Long.parseLong(m.group(1))))));
        server.route("GET", "agenda/actual", true, (req, m) -> {
            JsonArray years = new JsonArray();
            for (JsonObject agenda : store.list("agendas")) {
                Long personalId = StubStore.personalId(req.user);
                if (personalId != null && agenda.getAsJsonArray("personalIds").contains(new JsonPrimitive(personalId))) {
                    JsonObject year = new JsonObject();
                    year.addProperty("id", agenda.get("id").getAsLong());
                    year.addProperty("anyo", String.valueOf(store.today.getYear()));
                    years.add(year);
                }
            }
            return Reply.ok(years);
        });
        server.route("GET", "agenda-horarios-list/(\\d+)", true, (req, m) -> {
            required(store.find(store.list("agendas"), "id", Long.parseLong(m.group(1))));
            JsonObject rules = store.seed.getAsJsonObject("agendaHorarios");
            JsonArray events = new JsonArray();
            LocalDate day = store.today.withDayOfYear(1);
            long id = 1;
            for (; day.getYear() == store.today.getYear(); day = day.plusDays(1)) {
                JsonObject event = new JsonObject();
                JsonElement base = rules.getAsJsonObject("porDiaSemana").get(String.valueOf(day.getDayOfWeek().getValue()));
                if (base != null) {
                    for (Map.Entry<String, JsonElement> e : base.getAsJsonObject().entrySet()) event.add(e.getKey(), e.getValue());
                }
                for (JsonElement alt : rules.getAsJsonArray("alternativos")) {
                    JsonObject alternative = alt.getAsJsonObject().deepCopy();
                    if (alternative.remove("mesDia").getAsString().equals(String.format("%02d-%02d", day.getMonthValue(), day.getDayOfMonth()))) {
                        for (Map.Entry<String, JsonElement> e : alternative.entrySet()) event.add(e.getKey(), e.getValue());
                    }
                }
                if (event.size() == 0) continue;
                event.addProperty("id", id++);
                event.addProperty("fecha", StubStore.DAY.format(day));
                event.addProperty("titulo", event.has("horarioAlternativoTitulo") ? event.get("horarioAlternativoTitulo").getAsString() : event.get("horarioTitulo").getAsString());
                event.addProperty("tipoDeProceso", "SIN_PROCESO");
                events.add(event);
            }
            return Reply.ok(events);
        });
    }

    // ---- counters and notifications ----

    private static void registerCountersAndNotifications(ApiStubServer server, StubStore store) {
        server.route("GET", "resumen-contadores-empleados/permitidos", true, (req, m) -> {
            List<JsonObject> rows = inRange(ofPersonal(store.resumenContadores, "personalId", req), req, "fecha");
            return Reply.ok(ApiStubServer.page(sorted(rows, req.param("sort"), Map.of("nombre", "contadorNombre")), req));
        });
        server.route("GET", "resumen-contadores-empleado-totals/permitidos", true, (req, m) -> {
            Map<String, JsonObject> totals = new LinkedHashMap<>();
            for (JsonObject row : inRange(ofPersonal(store.resumenContadores, "personalId", req), req, "fecha")) {
                JsonObject total = totals.computeIfAbsent(row.get("contadorNombre").getAsString(), name -> {
                    JsonObject t = row.deepCopy();
                    t.addProperty("valor", 0f);
                    return t;
                });
                total.addProperty("valor", Math.round((total.get("valor").getAsDouble() + row.get("valor").getAsDouble()) * 100) / 100.0);
                if (row.get("fecha").getAsString().compareTo(total.get("fecha").getAsString()) > 0) total.add("fecha", row.get("fecha"));
            }
            return Reply.ok(ApiStubServer.page(sorted(new ArrayList<>(totals.values()), req.param("sort"), Map.of("nombre", "contadorNombre")), req));
        });
        server.route("GET", "notificaciones", true, (req, m) -> {
            long personalId = Long.parseLong(req.param("personalId.equals"));
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject n : store.notificaciones) if (n.get("personalId").getAsLong() == personalId) mine.add(n);
            return Reply.ok(ApiStubServer.page(sorted(inRange(mine, req, "fecha"), req.param("sort"), Map.of()), req));
        });
        server.route("PUT", "notificacion/(\\d+)/mark-read", true, (req, m) -> {
            JsonObject notificacion = required(store.find(store.notificaciones, "id", Long.parseLong(m.group(1))));
            notificacion.addProperty("leido", true);
            return Reply.empty();
        });
    }

    // ---- requests (solicitudes) ----

    private static void registerRequests(ApiStubServer server, StubStore store) {
        server.route("GET", "solicitudes", true, (req, m) -> {
            long solicitanteId = Long.parseLong(req.param("solicitanteId.equals"));
            List<String> states = req.params("estadoSolicitud.in");
            List<JsonObject> result = new ArrayList<>();
            for (JsonObject s : store.solicitudes) {
                if (s.get("solicitanteId").getAsLong() != solicitanteId) continue;
                if (!states.isEmpty() && !states.contains(string(s, "estadoSolicitud"))) continue;
                result.add(s);
            }
            return Reply.ok(ApiStubServer.page(sorted(result, req.param("sort"), Map.of()), req));
        });
        server.route("POST", "solicitudes", true, (req, m) -> {
            JsonObject solicitud = req.json();
            if (store.find(store.list("solicitudTipos"), "id", StubStore.longOr(solicitud, "solicitudTipoId", -1)) == null) {
                throw new ApiError(400, "Tipo de solicitud no válido", null);
            }
            if (solicitud.has("fecha") && solicitud.has("fechaFin")
                    && StubStore.parseInstant(string(solicitud, "fechaFin")).isBefore(StubStore.parseInstant(string(solicitud, "fecha")))) {
                throw new ApiError(400, "Fechas no válidas", "error.solicitud.fechas");
            }
            solicitud.addProperty("id", store.newId());
            if (!solicitud.has("fechaHoraCreacion")) solicitud.addProperty("fechaHoraCreacion", StubStore.MILLIS_DATE.format(Instant.now()));
            store.completeSolicitud(solicitud);
            store.solicitudes.add(solicitud);
            return Reply.json(201, solicitud);
        });
        server.route("PUT", "solicitudes/(\\d+)/cancel", true, (req, m) -> {
            JsonObject solicitud = required(store.find(store.solicitudes, "id", Long.parseLong(m.group(1))));
            String state = string(solicitud, "estadoSolicitud");
            if ("PENDIENTE_APROBACION".equals(state)) {
                solicitud.addProperty("estadoSolicitud", "CANCELADA");
            } else if ("APROBADA".equals(state)) {
                solicitud.addProperty("estadoSolicitud", "PENDIENTE_CANCELACION");
            } else {
                throw new ApiError(400, "La solicitud no se puede cancelar", null);
            }
            return Reply.empty();
        });
        server.route("GET", "solicitud-tipos/active", true, (req, m) -> {
            JsonArray result = new JsonArray();
            for (JsonObject tipo : store.list("solicitudTipos")) result.add(tipo);
            return Reply.ok(result);
        });
        server.route("GET", "causas", true, (req, m) -> {
            JsonArray result = new JsonArray();
            for (JsonObject causa : matching(store.list("causas"), req)) result.add(process(causa));
            return Reply.ok(result);
        });
        server.route("GET", "horarios", true, (req, m) -> {
            JsonArray result = new JsonArray();
            for (JsonObject horario : matching(store.list("horarios"), req)) {
                JsonObject event = new JsonObject();
                event.add("id", horario.get("id"));
                event.add("titulo", horario.get("titulo"));
                event.add("tipoDeProceso", horario.get("tipoDeProceso"));
                result.add(event);
            }
            return Reply.ok(result);
        });
        server.route("GET", "contador", true, (req, m) -> {
            JsonArray result = new JsonArray();
            for (JsonObject contador : matching(store.list("contadores"), req)) {
                JsonObject counter = new JsonObject();
                for (String field : new String[] {"id", "nombre", "tipoDeProceso", "periodo"}) counter.add(field, contador.get(field));
                result.add(counter);
            }
            return Reply.ok(result);
        });
    }

    // ---- helpers ----

    private static final Pattern FILTER = Pattern.compile("(\\w+)\\.equals");

    /** Items whose fields equal every "field.equals" query parameter. */
    private static List<JsonObject> matching(List<JsonObject> items, Request req) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject item : items) {
            boolean matches = true;
            for (Map.Entry<String, List<String>> e : req.query.entrySet()) {
                Matcher filter = FILTER.matcher(e.getKey());
                if (filter.matches() && (!item.has(filter.group(1)) || !item.get(filter.group(1)).getAsString().equals(e.getValue().get(0)))) {
                    matches = false;
                }
            }
            if (matches) result.add(item);
        }
        return result;
    }

    private static JsonObject process(JsonObject causa) {
        JsonObject process = new JsonObject();
        process.add("id", causa.get("id"));
        process.add("nombre", causa.get("nombre"));
        process.add("tipoDeProceso", causa.get("tipoDeProceso"));
        return process;
    }

    private static List<JsonObject> ofPersonal(List<JsonObject> items, String field, Request req) {
        Long personalId = StubStore.personalId(req.user);
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject item : items) if (personalId != null && item.get(field).getAsLong() == personalId) result.add(item);
        return result;
    }

    /** Keeps the items whose date field lies within fecha.greaterOrEqualThan / fecha.lessOrEqualThan (both inclusive). */
    private static List<JsonObject> inRange(List<JsonObject> items, Request req, String field) {
        String since = req.param(field + ".greaterOrEqualThan");
        String until = req.param(field + ".lessOrEqualThan");
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject item : items) {
            Instant at = StubStore.parseInstant(item.get(field).getAsString());
            if (since != null && at.isBefore(StubStore.parseInstant(since))) continue;
            if (until != null && at.isAfter(until.length() == 10 ? StubStore.parseInstant(until).plus(1, ChronoUnit.DAYS).minusMillis(1) : StubStore.parseInstant(until))) continue;
            result.add(item);
        }
        return result;
    }

    /** Sorts by "field,asc|desc"; date strings compare as instants. Unknown fields keep the order. */
    private static List<JsonObject> sorted(List<JsonObject> items, String sort, Map<String, String> aliases) {
        List<JsonObject> result = new ArrayList<>(items);
        if (sort == null) return result;
        String[] parts = sort.split(",");
        String field = aliases.getOrDefault(parts[0], parts[0]);
        Comparator<JsonObject> byField = Comparator.comparing(item -> sortKey(item, field), Comparator.nullsFirst(Comparator.naturalOrder()));
        result.sort(parts.length > 1 && parts[1].equalsIgnoreCase("desc") ? byField.reversed() : byField);
        return result;
    }

    private static String sortKey(JsonObject item, String field) {
        if (!item.has(field) || item.get(field).isJsonNull()) return null;
        String value = item.get(field).getAsString();
        return value.matches("\\d{4}-\\d\\d-\\d\\d.*") ? String.format("%020d", StubStore.parseInstant(value).toEpochMilli()) : value.toLowerCase(Locale.ROOT);
    }

    private static JsonObject required(JsonObject item) {
        if (item == null) throw new ApiError(404, "Not Found", null);
        return item;
    }

    private static String string(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : null;
    }

    private static JsonObject token(String token) {
        JsonObject body = new JsonObject();
        body.addProperty("id_token", token);
        return body;
    }
}
