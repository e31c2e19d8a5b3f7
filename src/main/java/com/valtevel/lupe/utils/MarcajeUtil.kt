package com.valtevel.lupe.utils

import app.helpers.AppPreferences
import app.helpers.DateUtils
import app.network.ApiService
import com.valtevel.lupe.models.Punch
import java.util.Calendar
import java.util.TimeZone
import java.util.Optional
import retrofit2.Response
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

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
    ): Single<Response<Punch>> {
        // The same Calendar fills fecha and goes to the checker, so the duplicate window is
        // measured from the exact time sent.
        val horaNuevoMarcaje = Calendar.getInstance()
        val nuevoMarcaje = Punch().apply {
            setMetodoMarcajeId(2)
            this.sentido = sentido.name
            setLatitud(latitud)
            setLongitud(longitud)
            setPersonalId(AppPreferences.getPersonalId())
            fecha =
                DateUtils.formatCalendar(horaNuevoMarcaje, "yyy-MM-dd'T'HH:mm:ssZ")
            // The device zone id is sent alongside fecha, which already carries its offset through
            // Z.
            setZonaHoraria(TimeZone.getDefault().id)
            this.causaId = causaId
        }

        // createTimeMark is called only inside the checker, so a rejected duplicate never reaches
        // the server.
        return getLastMarcaje(apiService)
            .flatMap(MarcajeDuplicateChecker(sentido, horaNuevoMarcaje, apiService, nuevoMarcaje))
    }


    fun getLastMarcaje(apiService: ApiService): Single<Optional<Punch>> {
        // Results are sorted by fecha descending, so the first punch returned is the newest.
        return apiService.getTimeMarks(0, 1, "fecha,desc")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            // we don't care about the length of the list, we just map the first element of it
            .map(FirstMarcajeMapper)
    }

    /**
     * Thrown by MarcajeDuplicateChecker when the new punch repeats the last sentido within 300
     * seconds.
     */
    class MarcajeDuplicadoException : Exception("El último marcaje tiene el mismo sentido y es muy cercano en el tiempo.")
}
