/*
 * Gate in the save chain that receives the optional latest punch and either throws
 * MarcajeDuplicadoException or returns the createTimeMark request for the new punch. It throws
 * only when the latest punch has the same direction and lies under 300 seconds from the new time.
 */
package com.valtevel.lupe.utils

import android.util.Log
import app.helpers.DateUtils
import app.network.ApiService
import com.valtevel.lupe.models.Punch
import java.util.Calendar
import java.util.Optional
import kotlin.math.abs
import retrofit2.Response
import io.reactivex.SingleSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

internal class MarcajeDuplicateChecker(
    private val sentido: PunchType,
    private val horaNuevo: Calendar,
    private val apiService: ApiService,
    private val nuevo: Punch
) : Function<Optional<Punch>, SingleSource<out Response<Punch>>> {
    /**
     * Used as a flatMap mapper, so this exception reaches subscribers as the Single's error and no
     * request is sent.
     */
    @Throws(MarcajeUtil.MarcajeDuplicadoException::class)
    override fun apply(ultimoMarcajeOptional: Optional<Punch>): SingleSource<out Response<Punch>> {
        if (ultimoMarcajeOptional.orElse(null) != null) {
            val ultimoMarcaje = ultimoMarcajeOptional.orElse(null)
            if (sentido.name == ultimoMarcaje!!.sentido) {
                // calculo de diff en segundos entre marcaje nuevo y último
                val horaUltimoMarcaje =
                    DateUtils.parseCalendar(ultimoMarcaje.fecha, "yyy-MM-dd'T'HH:mm:ssZ")!!
                // Example: last at 10:00:00, new at 10:04:10 gives 250 s, under 300, so it throws.
                // Because of abs, a last punch stamped after the new time counts the same way.
                val diffSeconds = abs((horaUltimoMarcaje.timeInMillis - horaNuevo.timeInMillis) / 1000)
                Log.e("TEST_HORAS_MARCAJES", "nuevo: " + horaNuevo.timeInMillis + " - ultimo: " + horaUltimoMarcaje.timeInMillis + " - diff: " + diffSeconds)
                if (diffSeconds < 300) {
                    throw MarcajeUtil.MarcajeDuplicadoException()
                }
            }
        }
        return apiService.createTimeMark(nuevo)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
