/*
 * Exercises the requests screens against an ApiStubServer started by StubApi: login, the profile
 * tab, the paged list, the create/edit form for each request type, and the view screen. Helpers
 * drive the real widgets: dropdowns, the list's swipe menus, and Material date and time pickers
 * whose private models are set through reflection. Tests then check both the adapter's rows and
 * the JSON the server stored. Results arrive asynchronously, so most steps call StubApi.waitUntil
 * on a visible condition such as the refresh spinner stopping. A finished child screen's result is
 * handed back to the list by returnResult before the list is read again.
 */
package com.valtevel.lupe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import apiserver.ApiStubServer;
import app.helpers.StatusFilter;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.DateSelector;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.timepicker.MaterialTimePicker;
import com.google.gson.JsonObject;
import com.valtevel.lupe.models.Solicitud;
import com.valtevel.lupe.ui.activities.CreateOrEditSolicitudActivity;
import com.valtevel.lupe.ui.activities.SolicitudesActivity;
import com.valtevel.lupe.ui.activities.ViewSolicitudActivity;
import com.valtevel.lupe.ui.adapters.SolicitudAdapter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Requests (solicitudes), run from the launcher against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

    /**
     * Taken once in UTC, matching the UTC midnights the date picker works with; dates are built
     * relative to it, so the tests run on any day.
     */
    private static final LocalDate TODAY = LocalDate.now(ZoneOffset.UTC);
    private ApiStubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubApi.start();
        // StatusFilter is a process-wide instance; it is cleared before and after each test so a
        // filter chosen in one test cannot narrow another test's list.
        StatusFilter.Companion.getInstance().clear();
    }

    @After
    public void tearDown() throws Exception {
        StatusFilter.Companion.getInstance().clear();
    }

    /**
     * Opens a private field by name for the picker helpers; it throws NoSuchFieldException if the
     * library has no field of that name.
     */
    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    // ---- flow helpers ----

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Profile tab → requests row → the list, once its first page is shown. */
    private static SolicitudesActivity openList() {
        AppCompatActivity main = AppFlow.loginToMain("empleado", "secreto123");
        ((BottomNavigationView) main.findViewById(R.id.main_navigation)).setSelectedItemId(R.id.action_profile);
        idle();
        // The profile fragment is looked up by the tag "4"; requireView would throw if it were not
        // yet shown, hence the idle before.
        Fragment profile = main.getSupportFragmentManager().findFragmentByTag("4");
        profile.requireView().findViewById(R.id.activity_settings_solicitudes)
                .findViewById(R.id.component_settings_item_main_container).performClick();
        SolicitudesActivity list = AppFlow.follow(SolicitudesActivity.class);
        waitLoaded(list);
        return list;
    }

    private static void waitLoaded(SolicitudesActivity list) {
        // The list counts as loaded only when both the pull spinner and the progress bar are off,
        // which covers the first load, a refresh and the next page.
        StubApi.waitUntil(() -> !((SwipeRefreshLayout) list.findViewById(R.id.swipeRefresh_solicitudes)).isRefreshing()
                && list.findViewById(R.id.progress_bar_solicitudes).getVisibility() != View.VISIBLE);
    }

    private static RecyclerView recycler(SolicitudesActivity list) {
        return list.findViewById(R.id.rv_solicitudes);
    }

    private static List<Solicitud> rows(SolicitudesActivity list) {
        SolicitudAdapter adapter = (SolicitudAdapter) recycler(list).getAdapter();
        List<Solicitud> rows = new ArrayList<>();
        // Reads the adapter's items rather than the views, so rows beyond the screen are included.
        for (int i = 0; i < adapter.getItemCount(); i++) rows.add(adapter.getItem(i));
        return rows;
    }

    /** Opens the row's swipe menu by tapping it, then taps one of its options. */
    private static void rowOption(SolicitudesActivity list, int position, int optionId) {
        // findViewHolderForAdapterPosition returns null for rows not laid out, so callers pass
        // positions within the first screen.
        View row = recycler(list).findViewHolderForAdapterPosition(position).itemView;
        row.findViewById(R.id.swipeContainer).performClick();
        row.findViewById(optionId).performClick();
    }

    /** Hands the finished screen's result back to the list, as the system does. */
    private static void returnResult(SolicitudesActivity list, Activity child) {
        StubApi.waitUntil(child::isFinishing);
        // The child's starting intent is passed as the request intent; the list then reloads, and
        // waitLoaded waits that out.
        shadowOf(list).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        waitLoaded(list);
    }

    private CreateOrEditSolicitudActivity openForm(SolicitudesActivity list) {
        list.findViewById(R.id.fab_add_solicitudes).performClick();
        CreateOrEditSolicitudActivity form = AppFlow.follow(CreateOrEditSolicitudActivity.class);
        // The form is ready only when the type dropdown has one entry per stored request type and
        // both cause dropdowns are filled, since each dropdown fills on its own.
        StubApi.waitUntil(() -> count(form, R.id.atv_tipo_solicitud) == server.getStore().list("solicitudTipos").size()
                && count(form, R.id.atv_causa) > 0 && count(form, R.id.atv_causa_correccion) > 0);
        return form;
    }

    private static int count(Activity screen, int dropdownId) {
        AutoCompleteTextView view = screen.findViewById(dropdownId);
        // A dropdown with no adapter yet counts as 0 entries.
        return view.getAdapter() == null ? 0 : view.getAdapter().getCount();
    }

    /** Opens the dropdown and picks the item at that position. */
    private static void choose(Activity screen, int dropdownId, int position) {
        AutoCompleteTextView view = screen.findViewById(dropdownId);
        view.showDropDown();
        idle();
        // setListSelection followed by performCompletion picks the item as a tap would, firing the
        // item-click listener; each idle lets the popup and its listeners run.
        view.setListSelection(position);
        view.performCompletion();
        idle();
    }

    /** Picks the type; the page's list (schedules, counters) is read when the type is picked. */
    private static void chooseType(Activity form, int position, int listId) {
        // The pick is repeated inside the wait until the page's list is filled, because that list
        // is read when the type is picked and may still be empty on an early pick. A listId of 0
        // means the page has no list, so the first pick ends the wait.
        StubApi.waitUntil(() -> {
            choose(form, R.id.atv_tipo_solicitud, position);
            return listId == 0 || count(form, listId) > 0;
        });
    }

    /** Fills and saves a Causas request: first type, first cause, first day type. */
    private static void saveCausa(CreateOrEditSolicitudActivity form, String asunto, LocalDate start, LocalDate end) throws Exception {
        // The type at position 0 has no list to wait for, hence listId 0.
        chooseType(form, 0, 0);
        type(form, R.id.iet_solicitud_asunto_causa, asunto);
        choose(form, R.id.atv_causa, 0);
        pickDate(form, R.id.iet_fecha_inicio_causa, start);
        pickDate(form, R.id.iet_fecha_fin_causa, end);
        choose(form, R.id.atv_tipo_dia_causa, 0);
        form.findViewById(R.id.button_save_solicitud).performClick();
    }

    private static void type(Activity screen, int fieldId, String text) {
        ((EditText) screen.findViewById(fieldId)).setText(text);
    }

    private static <T extends Fragment> T lastShown(AppCompatActivity screen, Class<T> kind) {
        List<Fragment> fragments = screen.getSupportFragmentManager().getFragments();
        // The newest fragment is taken to be the picker just shown; this holds only when the
        // preceding click added it last.
        return kind.cast(fragments.get(fragments.size() - 1));
    }

    /** Taps a date field, selects the day in the picker (as a tap on it does) and confirms. */
    @SuppressWarnings("unchecked")
    private static MaterialDatePicker<?> pickDate(AppCompatActivity form, int fieldId, LocalDate day) throws Exception {
        form.findViewById(fieldId).performClick();
        idle();
        MaterialDatePicker<?> picker = lastShown(form, MaterialDatePicker.class);
        ((DateSelector<Long>) field(MaterialDatePicker.class, "dateSelector").get(picker)).select(utcMidnight(day));
        picker.requireView().findViewById(R.id.confirm_button).performClick();
        idle();
        return picker;
    }

    private static long utcMidnight(LocalDate day) {
        // For example, 1970-01-02 gives 86400000.
        return day.atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli();
    }

    /** Taps a time field, sets the picker's clock (as turning its hands does) and confirms. */
    private static void pickTime(AppCompatActivity form, int fieldId, int hour, int minute) throws Exception {
        form.findViewById(fieldId).performClick();
        idle();
        MaterialTimePicker picker = lastShown(form, MaterialTimePicker.class);
        // The picker's private time model is set through setters looked up on the model's class;
        // setAccessible allows the call even if that class is not public.
        Object model = field(MaterialTimePicker.class, "time").get(picker);
        Method setHour = model.getClass().getMethod("setHourOfDay", int.class);
        Method setMinute = model.getClass().getMethod("setMinute", int.class);
        setHour.setAccessible(true);
        setHour.invoke(model, hour);
        setMinute.setAccessible(true);
        setMinute.invoke(model, minute);
        picker.requireView().findViewById(R.id.material_timepicker_ok_button).performClick();
        idle();
    }

    private JsonObject stored(String asunto) {
        // Searches the server's stored requests by subject; the subjects in these tests are
        // unique, and a missing one fails the test.
        for (JsonObject s : server.getStore().solicitudes) {
            if (s.has("asunto") && s.get("asunto").getAsString().equals(asunto)) return s;
        }
        throw new AssertionError("not stored: " + asunto);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    // ---- the list ----

    @Test
    public void listRefreshesAndPagesInCreationOrderWithoutRepeats() {
        SolicitudesActivity list = openList();
        // The seeded server holds four requests, and "Cita con el gestor" comes first; its edit
        // option opens the form with the edit title.
        assertEquals(4, rows(list).size());
        assertEquals("Cita con el gestor", rows(list).get(0).getAsunto());
        rowOption(list, 0, R.id.btn_edit_solicitud_option);
        CreateOrEditSolicitudActivity edit = AppFlow.follow(CreateOrEditSolicitudActivity.class);
        assertEquals(list.getString(R.string.edit_solicitud), edit.getSupportActionBar().getTitle().toString());

        // 12 more requests reach the server: created newest first, dated in the opposite order
        DateTimeFormatter millis = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ").withZone(ZoneOffset.UTC);
        for (int i = 0; i < 12; i++) {
            JsonObject s = new JsonObject();
            s.addProperty("id", server.getStore().newId());
            s.addProperty("solicitanteId", 101);
            s.addProperty("solicitudTipoId", 1);
            s.addProperty("solicitudTipoNombre", "Ausencia justificada");
            s.addProperty("asunto", "Extra " + i);
            s.addProperty("estadoSolicitud", "PENDIENTE_APROBACION");
            // Extra i is created i+1 hours ago, so Extra 0 is the newest, while its date is
            // TODAY+i; ordering by date would therefore reverse them.
            s.addProperty("fechaHoraCreacion", millis.format(Instant.now().minusSeconds(3600L * (i + 1))));
            s.addProperty("fecha", millis.format(TODAY.plusDays(i).atStartOfDay().toInstant(ZoneOffset.UTC)));
            server.getStore().solicitudes.add(s);
        }
        // pull to refresh: the layout calls the screen's listener
        list.onRefresh();
        waitLoaded(list);
        // Four seeded plus twelve new make 16 requests; the first page shows 10 of them, with
        // Extra 0 first.
        assertEquals(10, rows(list).size());
        assertEquals("Extra 0", rows(list).get(0).getAsunto());

        // scrolling to the end loads page 1 (6 rows), then the list stops
        recycler(list).scrollToPosition(9);
        idle();
        waitLoaded(list);
        List<Solicitud> rows = rows(list);
        List<String> subjects = new ArrayList<>();
        for (Solicitud s : rows) subjects.add(s.getAsunto());
        // Sixteen distinct subjects prove that the second page added the remaining six rows
        // without repeating any of the first ten: Extra 10, Extra 11, then the four seeded
        // requests.
        assertEquals(16, new HashSet<>(subjects).size());
        assertEquals(List.of("Extra 10", "Extra 11", "Cita con el gestor", "Vacaciones de verano",
                "Jornada intensiva en agosto", "Mudanza"), subjects.subList(10, 16));
    }

    @Test
    public void statusFilterNarrowsTheListAndItsButtonClearsIt() {
        SolicitudesActivity list = openList();
        list.findViewById(R.id.fab_filter_solicitudes).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("FilterSolicitudesDialog");
        // Pending and rejected are both selected before the positive button applies the filter.
        dialog.requireDialog().findViewById(R.id.btn_pending).performClick();
        dialog.requireDialog().findViewById(R.id.btn_rejected).performClick();
        ((android.app.AlertDialog) dialog.requireDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitLoaded(list);

        List<String> states = new ArrayList<>();
        for (Solicitud s : rows(list)) states.add(s.getEstadoSolicitud().name());
        // One pending and one rejected seeded request remain, in list order. The FAB then reads
        // delete_filter, and tapping it clears the filter back to all four rows.
        assertEquals(List.of("PENDIENTE_APROBACION", "RECHAZADA"), states);
        assertEquals(list.getString(R.string.delete_filter), text(list, R.id.fab_filter_solicitudes));

        list.findViewById(R.id.fab_filter_solicitudes).performClick();
        waitLoaded(list);
        assertEquals(4, rows(list).size());
        assertEquals(list.getString(R.string.filter), text(list, R.id.fab_filter_solicitudes));
    }

    @Test
    public void rowCancelChangesTheRequestOnTheServerOrShowsTheRefusal() {
        SolicitudesActivity list = openList();
        // Row 0 is a pending request, so cancelling it changes both the row and the stored JSON.
        // Row 2 below is "Jornada intensiva en agosto", which must stay RECHAZADA on the server
        // while the error toast shows.
        confirmRowCancel(list, 0);
        StubApi.waitUntil(() -> rows(list).get(0).getEstadoSolicitud().name().equals("CANCELADA"));
        assertEquals("CANCELADA", stored("Cita con el gestor").get("estadoSolicitud").getAsString());

        // the server refuses to cancel a rejected request
        confirmRowCancel(list, 2);
        StubApi.waitUntil(() -> list.getString(R.string.error_cancel_solicitud).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("RECHAZADA", stored("Jornada intensiva en agosto").get("estadoSolicitud").getAsString());
    }

    private static void confirmRowCancel(SolicitudesActivity list, int position) {
        rowOption(list, position, R.id.btn_cancel_solicitud_option);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    // ---- the form ----

    @Test
    public void requestOfEachTypeIsCreatedWithItsStateAndListed() throws Exception {
        SolicitudesActivity list = openList();

        CreateOrEditSolicitudActivity form = openForm(list);
        assertEquals(list.getString(R.string.new_solicitud), form.getSupportActionBar().getTitle().toString());
        // The first cause in the dropdown is expected to be stored as causaSolicitadaId 1.
        saveCausa(form, "Médico de cabecera", TODAY.plusDays(7), TODAY.plusDays(8));
        returnResult(list, form);
        assertListed(list, "Ausencia justificada", "Médico de cabecera", "PENDIENTE_APROBACION", "RESPONSABLE");
        assertEquals(1, stored("Médico de cabecera").get("causaSolicitadaId").getAsLong());

        // Each row holds: type position, listed type name, subject, schedule position, expected
        // state, expected process and expected horarioSolicitadoId. For example, the first row
        // picks type 1 and schedule 1 and expects APROBADA, FINALIZADO and schedule id 2.
        String[][] schedules = {
            {"1", "Cambio de horario", "Tarde libre", "1", "APROBADA", "FINALIZADO", "2"},
            {"2", "Vacaciones", "Semana santa", "0", "PENDIENTE_APROBACION", "RESPONSABLE", "3"},
            {"3", "Vacaciones del año anterior", "Resto de vacaciones", "0", "PENDIENTE_APROBACION", "ADMINISTRADOR", "4"},
        };
        for (String[] s : schedules) {
            form = openForm(list);
            chooseType(form, Integer.parseInt(s[0]), R.id.atv_horario);
            type(form, R.id.iet_solicitud_asunto_horario_vacaciones, s[2]);
            choose(form, R.id.atv_horario, Integer.parseInt(s[3]));
            // the previous-year type must end by the deadline 31/03 of its start year
            pickDate(form, R.id.iet_fecha_inicio_horario, TODAY.withDayOfYear(33));
            // Days 33 and 34 of the year are 2 and 3 February, well before 31 March, so all three
            // schedule types accept the range.
            pickDate(form, R.id.iet_fecha_fin_horario, TODAY.withDayOfYear(34));
            choose(form, R.id.atv_tipo_dia_horario, 1);
            form.findViewById(R.id.button_save_solicitud).performClick();
            returnResult(list, form);
            assertListed(list, s[1], s[2], s[4], s[5]);
            assertEquals(Long.parseLong(s[6]), stored(s[2]).get("horarioSolicitadoId").getAsLong());
        }

        form = openForm(list);
        // Position 4 is the punch-correction type, which has no list to wait for.
        chooseType(form, 4, 0);
        type(form, R.id.iet_solicitud_asunto_marcaje, "Olvidé fichar");
        MaterialDatePicker<?> day = pickDate(form, R.id.iet_fecha_marcaje, TODAY.minusDays(1));
        // the punch to correct is a past one: days up to today can be picked
        CalendarConstraints.DateValidator bounds =
                ((CalendarConstraints) day.requireArguments().getParcelable("CALENDAR_CONSTRAINTS_KEY")).getDateValidator();
        // The picker's constraints are read back from its arguments; the validator must allow
        // yesterday and today but not tomorrow.
        assertTrue(bounds.isValid(utcMidnight(TODAY.minusDays(1))) && bounds.isValid(utcMidnight(TODAY)));
        assertFalse(bounds.isValid(utcMidnight(TODAY.plusDays(1))));
        // 9:05 shows as "09:05" in the field but is stored unpadded as "9:5".
        pickTime(form, R.id.iet_hora_marcaje, 9, 5);
        assertEquals("09:05", text(form, R.id.iet_hora_marcaje));
        choose(form, R.id.atv_tipo_correccion, 0);
        form.findViewById(R.id.button_save_solicitud).performClick();
        returnResult(list, form);
        assertListed(list, "Corrección de marcaje", "Olvidé fichar", "APROBADA", "FINALIZADO");
        assertEquals("9:5", stored("Olvidé fichar").get("hora").getAsString());
        assertEquals("ENTRADA", stored("Olvidé fichar").get("tipoCorreccion").getAsString());

        form = openForm(list);
        // Position 5 is the counter type; the wait covers its counter list before a counter is
        // chosen.
        chooseType(form, 5, R.id.atv_contador);
        type(form, R.id.iet_solicitud_asunto_contador, "Horas extra");
        choose(form, R.id.atv_contador, 0);
        // Choosing the first counter shows the hour amount field; 2 h 30 picked there is stored as
        // cantidad 2.5.
        assertEquals(View.VISIBLE, form.findViewById(R.id.til_cantidad_contador_hora).getVisibility());
        pickTime(form, R.id.atv_cantidad_contador_hora, 2, 30);
        choose(form, R.id.atv_contador_operacion, 0);
        pickDate(form, R.id.iet_fecha_contador, TODAY);
        form.findViewById(R.id.button_save_solicitud).performClick();
        returnResult(list, form);
        assertListed(list, "Incremento de contador", "Horas extra", "PENDIENTE_APROBACION", "RESPONSABLE");
        assertEquals(2.5f, stored("Horas extra").get("cantidad").getAsFloat(), 0.001f);
        assertEquals("SUMAR", stored("Horas extra").get("operacion").getAsString());

        // Four seeded requests plus six created here (one cause, three schedules, one correction,
        // one counter) make 10 rows.
        assertEquals(10, rows(list).size());
    }

    private void assertListed(SolicitudesActivity list, String type, String asunto, String state, String process) {
        // The request just created must be row 0; estadoProceso is checked on the server's stored
        // JSON.
        Solicitud first = rows(list).get(0);
        assertEquals(type, first.getSolicitudTipoNombre());
        assertEquals(asunto, first.getAsunto());
        assertEquals(state, first.getEstadoSolicitud().name());
        assertEquals(process, stored(asunto).get("estadoProceso").getAsString());
    }

    @Test
    public void missingRequiredFieldShowsItsToastAndSendsNothing() {
        // A type with no system id is appended to the server's seed before login, so it appears at
        // position 6 of the type dropdown.
        JsonObject noSystemId = new JsonObject();
        noSystemId.addProperty("id", 7);
        noSystemId.addProperty("nombre", "Otros");
        noSystemId.addProperty("tipoDeProceso", "RESPONSABLE");
        server.getStore().seed.getAsJsonArray("solicitudTipos").add(noSystemId);
        SolicitudesActivity list = openList();
        CreateOrEditSolicitudActivity form = openForm(list);
        chooseType(form, 0, 0);
        type(form, R.id.iet_solicitud_asunto_causa, "Sin causa");
        // Saving without a cause must show causa_obligatory, keep the form open and leave the
        // server at its four seeded requests.
        form.findViewById(R.id.button_save_solicitud).performClick();
        idle();
        assertEquals(form.getString(R.string.causa_obligatory), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertEquals(4, server.getStore().solicitudes.size());

        // a type without a system id shows the empty page, with nothing to save
        chooseType(form, 6, 0);
        assertEquals(View.GONE, form.findViewById(R.id.button_save_solicitud).getVisibility());
    }

    @Test
    public void serverProblemShowsItsMessageAndKeepsTheForm() throws Exception {
        SolicitudesActivity list = openList();
        CreateOrEditSolicitudActivity form = openForm(list);
        // Start after end: the failure must surface as error_solicitud_fechas, with the form still
        // open and nothing stored.
        saveCausa(form, "Fechas al revés", TODAY.plusDays(8), TODAY.plusDays(7));
        StubApi.waitUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(form.getString(R.string.error_solicitud_fechas), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertEquals(4, server.getStore().solicitudes.size());
    }

    // ---- viewing one request ----

    @Test
    public void pendingRequestIsViewedAndCancelled() {
        SolicitudesActivity list = openList();
        // Row 0 is the pending seeded request; the view screen shows its fields read-only and
        // hides the schedule field for this type.
        assertEquals("PENDIENTE_APROBACION", rows(list).get(0).getEstadoSolicitud().name());
        rowOption(list, 0, R.id.btn_view_solicitud_option);
        ViewSolicitudActivity view = AppFlow.follow(ViewSolicitudActivity.class);
        assertEquals("Cita con el gestor", text(view, R.id.iet_solicitud_asunto));
        assertEquals("Asuntos propios", text(view, R.id.atv_causa_solicitud));
        assertFalse(view.findViewById(R.id.iet_solicitud_asunto).isEnabled());
        assertEquals(View.GONE, view.findViewById(R.id.til_horario_solicitud).getVisibility());

        // Being pending, the request shows the cancel FAB; confirming it returns to the list,
        // which then shows the request as CANCELADA.
        View fab = view.findViewById(R.id.fab_delete_solicitud);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        returnResult(list, view);
        assertEquals("CANCELADA", rows(list).get(0).getEstadoSolicitud().name());

        // a cancelled request offers no cancel button
        rowOption(list, 0, R.id.btn_view_solicitud_option);
        view = AppFlow.follow(ViewSolicitudActivity.class);
        assertEquals(View.GONE, view.findViewById(R.id.fab_delete_solicitud).getVisibility());
    }
}
