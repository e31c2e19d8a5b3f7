package app.network;

import com.valtevel.lupe.models.CalendarEvent;
import com.valtevel.lupe.models.Company;
import com.valtevel.lupe.models.Counter;
import com.valtevel.lupe.models.CounterSummary;
import com.valtevel.lupe.models.Credentials;
import com.valtevel.lupe.models.EmailHolder;
import com.valtevel.lupe.models.Employee;
import com.valtevel.lupe.models.Notification;
import com.valtevel.lupe.models.Process;
import com.valtevel.lupe.models.Punch;
import com.valtevel.lupe.models.Session;
import com.valtevel.lupe.models.Solicitud;
import com.valtevel.lupe.models.SolicitudTipo;
import com.valtevel.lupe.models.TokenResponse;
import com.valtevel.lupe.models.VacationBalance;
import com.valtevel.lupe.models.Year;
import com.valtevel.lupe.utils.DurationType;

import java.util.List;

import call.ApiCall;

import httpapi.BodyParam;
import httpapi.GetRequest;
import httpapi.HeaderParam;
import httpapi.MultipartRequest;
import httpapi.PartParam;
import httpapi.PathParam;
import httpapi.PostRequest;
import httpapi.PutRequest;
import httpapi.QueryParam;

import httpclient.MultipartBody;
import httpclient.RequestBody;

import retrofit2.Response;

import rx.AgendaSingle;

/**
 * Paths are relative. Paged methods take page, size and sort as query parameters.
 */
public interface ApiService {
    @PostRequest("authenticate")
    ApiCall<TokenResponse> authenticate(@BodyParam Credentials creds);

    @PostRequest("users/check-aad-user")
    ApiCall<Boolean> checkAadUser(@BodyParam Credentials creds);

    @PostRequest("account/reset-password")
    ApiCall<Void> resetPassword(@BodyParam EmailHolder emailHolder);

    /**
     * The caller supplies the whole Authorization value, including any scheme prefix.
     */
    @PostRequest("authenticate/aad-token")
    ApiCall<TokenResponse> authenticateAad(@HeaderParam("Authorization") String bearer);

    @GetRequest("notificaciones")
    AgendaSingle<List<Notification>> getNotificationsForPerson(@QueryParam("page") int page,
                                                               @QueryParam("size") int size,
                                                               @QueryParam("sort") String sort,
                                                               @QueryParam("personalId.equals") long personId);

    /**
     * Same endpoint as getNotificationsForPerson, narrowed to fecha between startDate and endDate,
     * with both bounds inclusive.
     */
    @GetRequest("notificaciones")
    AgendaSingle<List<Notification>> getNotificationsInRange(@QueryParam("page") int page,
                                                             @QueryParam("size") int size,
                                                             @QueryParam("sort") String sort,
                                                             @QueryParam("personalId.equals") long personId,
                                                             @QueryParam("fecha.greaterOrEqualThan") String startDate,
                                                             @QueryParam("fecha.lessOrEqualThan") String endDate);

    @PutRequest("notificacion/{id}/mark-read")
    ApiCall<Void> markNotificationRead(@PathParam("id") Long id);

    /**
     * getRequestCauses filters on seleccionableDeSolicitud and getCauses on
     * seleccionableDeMarcaje. Both also filter on periodo.
     */
    @GetRequest("causas")
    AgendaSingle<List<Process>> getRequestCauses(@QueryParam("seleccionableDeSolicitud.equals") boolean solicitable,
                                                 @QueryParam("periodo.equals") DurationType type);

    @GetRequest("causas")
    AgendaSingle<List<Process>> getCauses(@QueryParam("seleccionableDeMarcaje.equals") boolean markable,
                                          @QueryParam("periodo.equals") DurationType type);

    /**
     * The filter is fixed in the path, so this always asks for counters selectable in requests.
     */
    @GetRequest("contador?seleccionableDeSolicitud.equals=true")
    AgendaSingle<List<Counter>> getSelectableCounters();

    @GetRequest("solicitud-tipos/active")
    AgendaSingle<List<SolicitudTipo>> getActiveRequestTypes();

    @GetRequest("agenda/actual")
    AgendaSingle<List<Year>> getCurrentAgenda();

    /**
     * getVacationSchedules filters on vacaciones.equals and getScheduleOptions on
     * vacacionesAnoAnterior.equals. Both also filter on seleccionableDeSolicitud.
     */
    @GetRequest("horarios")
    AgendaSingle<List<CalendarEvent>> getVacationSchedules(@QueryParam("seleccionableDeSolicitud.equals") boolean solicitable,
                                                           @QueryParam("vacaciones.equals") boolean vacationsFlag);

    @GetRequest("horarios")
    AgendaSingle<List<CalendarEvent>> getScheduleOptions(@QueryParam("seleccionableDeSolicitud.equals") boolean solicitable,
                                                         @QueryParam("vacacionesAnoAnterior.equals") boolean previousYear);

    @GetRequest("empresas/{id}")
    AgendaSingle<Company> getCompany(@PathParam("id") long companyId);

    @GetRequest("agenda-horarios-list/{idAgenda}")
    AgendaSingle<List<CalendarEvent>> getAgendaSchedules(@PathParam("idAgenda") String idAgenda);

    @GetRequest("agenda/vacaciones/persona/{idPersona}")
    AgendaSingle<VacationBalance> getPersonVacationAgenda(@PathParam("idPersona") long personId);

    @GetRequest("marcajes")
    AgendaSingle<List<Punch>> getTimeMarks(@QueryParam("page") int page,
                                           @QueryParam("size") int size,
                                           @QueryParam("sort") String sort);

    /**
     * json is the inclusive lower fecha bound and json1 the inclusive upper bound. The same holds
     * for the other range methods below.
     */
    @GetRequest("marcajes")
    AgendaSingle<List<Punch>> getMarksInRange(@QueryParam("page") int page,
                                              @QueryParam("size") int size,
                                              @QueryParam("sort") String sort,
                                              @QueryParam("fecha.greaterOrEqualThan") String json,
                                              @QueryParam("fecha.lessOrEqualThan") String json1);

    /**
     * Returns the full Response, so the caller can inspect status and headers as well as the Punch
     * body.
     */
    @PostRequest("marcajes")
    AgendaSingle<Response<Punch>> createTimeMark(@BodyParam Punch mark);

    /**
     * Multipart PUT: marcajeId is sent as its own part, followed by one part per document.
     */
    @MultipartRequest
    @PutRequest("justificantes")
    ApiCall<Void> updateJustification(@PartParam("marcajeId") RequestBody marcajeId,
                                      @PartParam List<MultipartBody.Part> documents);

    @GetRequest("personals/{id}")
    AgendaSingle<Employee> getPerson(@PathParam("id") long id);

    @GetRequest("usuarios/me")
    AgendaSingle<Session> getCurrentUser();

    @GetRequest("resumen-contadores-empleados/presenciaMensual")
    AgendaSingle<Double> getAttendanceMonthly();

    @GetRequest("resumen-contadores-empleados/presenciaSemanal")
    AgendaSingle<Double> getAttendanceWeekly();

    /**
     * These summary endpoints always send webApp.equals=true and rangeValue.contains=VALOR_ZERO
     * from the path. Paging and date parameters are appended to them.
     */
    @GetRequest("resumen-contadores-empleados/permitidos?webApp.equals=true&rangeValue.contains=VALOR_ZERO")
    AgendaSingle<List<CounterSummary>> getAllowedEmployeeCounters(@QueryParam("page") int page,
                                                                   @QueryParam("size") int size,
                                                                   @QueryParam("sort") String sort);

    @GetRequest("resumen-contadores-empleados/permitidos?webApp.equals=true&rangeValue.contains=VALOR_ZERO")
    AgendaSingle<List<CounterSummary>> getEmployeeCountersInRange(@QueryParam("page") int page,
                                                                  @QueryParam("size") int size,
                                                                  @QueryParam("sort") String sort,
                                                                  @QueryParam("fecha.greaterOrEqualThan") String json,
                                                                  @QueryParam("fecha.lessOrEqualThan") String json1);

    /**
     * Same fixed filters as above, against the totals endpoint.
     */
    @GetRequest("resumen-contadores-empleado-totals/permitidos?webApp.equals=true&rangeValue.contains=VALOR_ZERO")
    AgendaSingle<List<CounterSummary>> getEmployeeTotalCounters(@QueryParam("page") int page,
                                                                @QueryParam("size") int size,
                                                                @QueryParam("sort") String sort);

    @GetRequest("resumen-contadores-empleado-totals/permitidos?webApp.equals=true&rangeValue.contains=VALOR_ZERO")
    AgendaSingle<List<CounterSummary>> getEmployeeTotalsInRange(@QueryParam("page") int page,
                                                                @QueryParam("size") int size,
                                                                @QueryParam("sort") String sort,
                                                                @QueryParam("fecha.greaterOrEqualThan") String json,
                                                                @QueryParam("fecha.lessOrEqualThan") String json1);

    @GetRequest("causas/app/{sentido}")
    AgendaSingle<List<Process>> getCausesByDirection(@PathParam("sentido") String sentido);

    /**
     * states limits estadoSolicitud to the given values. getRequestsForApplicant is the same query
     * without a state filter.
     */
    @GetRequest("solicitudes")
    AgendaSingle<List<Solicitud>> getRequests(@QueryParam("page") int page,
                                              @QueryParam("size") int size,
                                              @QueryParam("sort") String sort,
                                              @QueryParam("estadoSolicitud.in") String[] states,
                                              @QueryParam("solicitanteId.equals") long solicitanteId);

    @GetRequest("solicitudes")
    AgendaSingle<List<Solicitud>> getRequestsForApplicant(@QueryParam("page") int page,
                                                          @QueryParam("size") int size,
                                                          @QueryParam("sort") String sort,
                                                          @QueryParam("solicitanteId.equals") long solicitanteId);

    @PostRequest("solicitudes")
    ApiCall<Solicitud> createRequest(@BodyParam Solicitud request);

    /**
     * Cancels through a PUT to the cancel sub-path rather than a DELETE.
     */
    @PutRequest("solicitudes/{id}/cancel")
    ApiCall<Void> cancelRequest(@PathParam("id") Long id);
}
