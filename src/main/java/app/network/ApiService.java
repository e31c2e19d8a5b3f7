/*
 * Declares the REST calls that Retrofit turns into HTTP requests against the base URL set in
 * RetrofitProvider, with bodies and responses converted by Gson. The caller runs methods returning
 * Call through execute or enqueue, while Single methods go through the RxJava2 adapter and send a
 * request on each subscribe. List endpoints take page, size and sort query values, and filter
 * queries add suffixes such as .equals, .in and .greaterOrEqualThan to field names.
 */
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

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;

import io.reactivex.Single;

public interface ApiService {
    /**
     * Credentials go out as a Gson JSON body, and the reply is parsed into a TokenResponse.
     */
    @POST("authenticate")
    Call<TokenResponse> authenticate(@Body Credentials creds);

    /**
     * Posts the same Credentials body and reads the reply as a JSON boolean.
     */
    @POST("users/check-aad-user")
    Call<Boolean> checkAadUser(@Body Credentials creds);

    /**
     * Void means the body is discarded, so success shows only in the response status.
     */
    @POST("account/reset-password")
    Call<Void> resetPassword(@Body EmailHolder emailHolder);

    /**
     * The bearer value is sent as given, so it must already include any scheme prefix. When a
     * stored token exists, RetrofitProvider's header interceptor also appends its own
     * Authorization header.
     */
    @POST("authenticate/aad-token")
    Call<TokenResponse> authenticateAad(@Header("Authorization") String bearer);

    /**
     * personId limits notifications to one person through personalId.equals.
     */
    @GET("notificaciones")
    Single<List<Notification>> getNotificationsForPerson(@Query("page") int page,
                                                               @Query("size") int size,
                                                               @Query("sort") String sort,
                                                               @Query("personalId.equals") long personId);

    /**
     * Same endpoint as getNotificationsForPerson, with added inclusive fecha bounds for the start
     * and end dates.
     */
    @GET("notificaciones")
    Single<List<Notification>> getNotificationsInRange(@Query("page") int page,
                                                             @Query("size") int size,
                                                             @Query("sort") String sort,
                                                             @Query("personalId.equals") long personId,
                                                             @Query("fecha.greaterOrEqualThan") String startDate,
                                                             @Query("fecha.lessOrEqualThan") String endDate);

    /**
     * A null id makes Retrofit throw IllegalArgumentException before any request is sent, because
     * path values must not be null.
     */
    @PUT("notificacion/{id}/mark-read")
    Call<Void> markNotificationRead(@Path("id") Long id);

    /**
     * Shares the causas endpoint with getCauses but filters on seleccionableDeSolicitud, and
     * DurationType is sent as its toString() value.
     */
    @GET("causas")
    Single<List<Process>> getRequestCauses(@Query("seleccionableDeSolicitud.equals") boolean solicitable,
                                                 @Query("periodo.equals") DurationType type);

    /**
     * Filters causas on seleccionableDeMarcaje instead.
     */
    @GET("causas")
    Single<List<Process>> getCauses(@Query("seleccionableDeMarcaje.equals") boolean markable,
                                          @Query("periodo.equals") DurationType type);

    /**
     * The filter is fixed in the relative URL, so this request always asks for counters selectable
     * in requests.
     */
    @GET("contador?seleccionableDeSolicitud.equals=true")
    Single<List<Counter>> getSelectableCounters();

    @GET("solicitud-tipos/active")
    Single<List<SolicitudTipo>> getActiveRequestTypes();

    @GET("agenda/actual")
    Single<List<Year>> getCurrentAgenda();

    /**
     * getVacationSchedules and getScheduleOptions both query horarios but set different flags:
     * vacaciones here and vacacionesAnoAnterior in the next method.
     */
    @GET("horarios")
    Single<List<CalendarEvent>> getVacationSchedules(@Query("seleccionableDeSolicitud.equals") boolean solicitable,
                                                           @Query("vacaciones.equals") boolean vacationsFlag);

    @GET("horarios")
    Single<List<CalendarEvent>> getScheduleOptions(@Query("seleccionableDeSolicitud.equals") boolean solicitable,
                                                         @Query("vacacionesAnoAnterior.equals") boolean previousYear);

    @GET("empresas/{id}")
    Single<Company> getCompany(@Path("id") long companyId);

    /**
     * Retrofit percent-encodes idAgenda, so a slash in it does not add a path segment.
     */
    @GET("agenda-horarios-list/{idAgenda}")
    Single<List<CalendarEvent>> getAgendaSchedules(@Path("idAgenda") String idAgenda);

    @GET("agenda/vacaciones/persona/{idPersona}")
    Single<VacationBalance> getPersonVacationAgenda(@Path("idPersona") long personId);

    /**
     * page and size select the page, and sort is passed through unchanged.
     */
    @GET("marcajes")
    Single<List<Punch>> getTimeMarks(@Query("page") int page,
                                           @Query("size") int size,
                                           @Query("sort") String sort);

    /**
     * startDate is the inclusive lower fecha bound and endDate the inclusive upper bound. The same
     * holds for the other range methods below.
     */
    @GET("marcajes")
    Single<List<Punch>> getMarksInRange(@Query("page") int page,
                                              @Query("size") int size,
                                              @Query("sort") String sort,
                                              @Query("fecha.greaterOrEqualThan") String startDate,
                                              @Query("fecha.lessOrEqualThan") String endDate);

    /**
     * Because the result is wrapped in Response, a non-2xx reply arrives as a success value
     * carrying the status code instead of an HttpException error in the Single.
     */
    @POST("marcajes")
    Single<Response<Punch>> createTimeMark(@Body Punch mark);

    @Multipart
    @PUT("justificantes")
    Call<Void> updateJustification(@Part("marcajeId") RequestBody marcajeId,
                                      @Part List<MultipartBody.Part> documents);

    @GET("personals/{id}")
    Single<Employee> getPerson(@Path("id") long id);

    @GET("usuarios/me")
    Single<Session> getCurrentUser();

    /**
     * The body must be a bare JSON number for Gson to produce the Double.
     */
    @GET("resumen-contadores-empleados/presenciaMensual")
    Single<Double> getAttendanceMonthly();

    @GET("resumen-contadores-empleados/presenciaSemanal")
    Single<Double> getAttendanceWeekly();

    /**
     * Retrofit appends the page, size and sort values to the fixed query already in the URL.
     */
    @GET("resumen-contadores-empleados/permitidos?webApp.equals=true&rangeValue.contains=VALOR_ZERO")
    Single<List<CounterSummary>> getAllowedEmployeeCounters(@Query("page") int page,
                                                                   @Query("size") int size,
                                                                   @Query("sort") String sort);

    @GET("resumen-contadores-empleados/permitidos?webApp.equals=true&rangeValue.contains=VALOR_ZERO")
    Single<List<CounterSummary>> getEmployeeCountersInRange(@Query("page") int page,
                                                                  @Query("size") int size,
                                                                  @Query("sort") String sort,
                                                                  @Query("fecha.greaterOrEqualThan") String startDate,
                                                                  @Query("fecha.lessOrEqualThan") String endDate);

    /**
     * Uses the same fixed filters as the per-employee counters, but on the totals endpoint.
     */
    @GET("resumen-contadores-empleado-totals/permitidos?webApp.equals=true&rangeValue.contains=VALOR_ZERO")
    Single<List<CounterSummary>> getEmployeeTotalCounters(@Query("page") int page,
                                                                @Query("size") int size,
                                                                @Query("sort") String sort);

    @GET("resumen-contadores-empleado-totals/permitidos?webApp.equals=true&rangeValue.contains=VALOR_ZERO")
    Single<List<CounterSummary>> getEmployeeTotalsInRange(@Query("page") int page,
                                                                @Query("size") int size,
                                                                @Query("sort") String sort,
                                                                @Query("fecha.greaterOrEqualThan") String startDate,
                                                                @Query("fecha.lessOrEqualThan") String endDate);

    /**
     * sentido is percent-encoded into the path.
     */
    @GET("causas/app/{sentido}")
    Single<List<Process>> getCausesByDirection(@Path("sentido") String sentido);

    /**
     * The states array is expanded into repeated parameters, so {A, B} becomes
     * estadoSolicitud.in=A&estadoSolicitud.in=B.
     */
    @GET("solicitudes")
    Single<List<Solicitud>> getRequests(@Query("page") int page,
                                              @Query("size") int size,
                                              @Query("sort") String sort,
                                              @Query("estadoSolicitud.in") String[] states,
                                              @Query("solicitanteId.equals") long solicitanteId);

    /**
     * Same as getRequests but without the estadoSolicitud.in parameter.
     */
    @GET("solicitudes")
    Single<List<Solicitud>> getRequestsForApplicant(@Query("page") int page,
                                                          @Query("size") int size,
                                                          @Query("sort") String sort,
                                                          @Query("solicitanteId.equals") long solicitanteId);

    /**
     * The Solicitud is sent as the JSON body, and the response body is parsed back into one.
     */
    @POST("solicitudes")
    Call<Solicitud> createRequest(@Body Solicitud request);

    /**
     * As with markNotificationRead, a null id fails inside Retrofit before anything is sent.
     */
    @PUT("solicitudes/{id}/cancel")
    Call<Void> cancelRequest(@Path("id") Long id);
}
