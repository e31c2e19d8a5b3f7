package com.valtevel.lupe.utils

import app.helpers.AppPreferences
import app.helpers.DateUtils
import app.network.ApiService
import com.valtevel.lupe.models.Punch
import java.util.Calendar
import java.util.TimeZone
import k5.g_2
import retrofit2.q_2
import s7.k_2

object MarcajeUtil {

    /**
     * Crea un nuevo marcaje en el servidor, verifica que no se envíe un marcaje duplicado, es decir,
     * no se deberán ver dos marcajes seguidos del mismo tipo.
     *
     * Entonces primero se descarga el último marcaje, luego se compara el tipo contra el
     * nuevo marcaje, luego se compara la hora del nuevo marcaje contra la hora del último. Si
     * la hora del último marcaje es anterior a la hora del nuevo marcaje menos la tolerancia de 300 segundos,
     * entonces se permite el marcaje.
     */
    fun saveMarcaje(
        apiService: ApiService, sentido: PunchType,
        causaId: Long?, latitud: String?, longitud: String?
    ): k_2<q_2<Punch>> {
        // The same Calendar fills fecha and goes to the checker, so the duplicate window is
        // measured from the exact time sent.
        val horaNuevoMarcaje = Calendar.getInstance()
        val nuevoMarcaje = Punch().apply {
            setMetodoMarcajeId(2)
            this.sentido = sentido.name
            this.latitud = latitud
            this.longitud = longitud
            personalId = AppPreferences.getPersonalId()
            fecha =
                DateUtils.formatCalendar(horaNuevoMarcaje, "yyy-MM-dd'T'HH:mm:ssZ")
            // The device zone id is sent alongside fecha, which already carries its offset through
            // Z.
            zonaHoraria = TimeZone.getDefault().id
            this.causaId = causaId
        }

        // createTimeMark is called only inside the checker, so a rejected duplicate never reaches
        // the server.
        return getLastMarcaje(apiService)
            .c(MarcajeDuplicateChecker(sentido, horaNuevoMarcaje, apiService, nuevoMarcaje))
    }


    fun getLastMarcaje(apiService: ApiService): k_2<g_2<Punch>> {
        // Results are sorted by fecha descending, so the first punch returned is the newest.
        return apiService.getMarcajes(0, 1, "fecha,desc")
            .j(u8.a_2.a())
            .f(u7.a_2.a())
            // we don't care about the length of the list, we just map the first element of it
            .e(FirstMarcajeMapper)
    }

    /**
     * Thrown by MarcajeDuplicateChecker when the new punch repeats the last sentido within 300
     * seconds.
     */
    class MarcajeDuplicadoException : Exception("El último marcaje tiene el mismo sentido y es muy cercano en el tiempo.")
}
