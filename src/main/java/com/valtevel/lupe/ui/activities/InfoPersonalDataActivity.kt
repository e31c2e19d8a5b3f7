/*
 * Loads the employee record for the id stored in AppPreferences and fills the profile fields with
 * it. onCreate checks the network, shows a loading indicator and subscribes to getPerson on the IO
 * scheduler. The result arrives on the main thread, where showPersonal writes each text field and
 * passes any Base64 picture to AsyncExecutor for decoding. With no network, or if the load fails,
 * the screen closes.
 */
package com.valtevel.lupe.ui.activities

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.widget.Toast

import com.google.android.material.textfield.TextInputEditText
import com.valtevel.lupe.R
import com.valtevel.lupe.ViewIds
import com.valtevel.lupe.models.Employee

import de.hdodenhof.circleimageview.CircleImageView

import base.BaseActivity
import app.helpers.AppPreferences
import app.helpers.AsyncExecutor
import app.helpers.NetworkUtils

import app.network.ApiService
import app.network.RetrofitProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.Callable

class InfoPersonalDataActivity : BaseActivity() {

    /**
     * Created in onCreate before the network check, and used once for the profile request.
     */
    private var apiService: ApiService? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info_personal_data)
        setupToolbar()
        setToolbarTitle(getString(R.string.my_profile))

        apiService = RetrofitProvider.getRetrofit().create(ApiService::class.java)

        // With no network there is nothing to show, so the screen closes at once; the return keeps
        // the request from starting after finish.
        if (!NetworkUtils.checkNetworkAndToast(this)) {
            finish()
            return
        }

        // Both callbacks hide this indicator before they show the profile or close the screen.
        showLoading()
        getDisposables().add(
            apiService!!.getPerson(AppPreferences.getPersonalId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<Employee>() {
                    // The screen has nothing to show without the record, so the error message is
                    // followed by finish.
                    override fun onError(e: Throwable) {
                        hideLoading()
                        Toast.makeText(this@InfoPersonalDataActivity, getString(R.string.error_profile), Toast.LENGTH_SHORT).show()
                        finish()
                    }

                    override fun onSuccess(personal: Employee) {
                        hideLoading()
                        showPersonal(personal)
                    }
                })
        )
    }

    /**
     * The text fields are filled at once while the picture decodes in the background, so they can
     * appear before the image. With a null or empty imagen, the view keeps the image from the
     * layout.
     */
    private fun showPersonal(personal: Employee) {
        val imagen = personal.imagen
        if (!imagen.isNullOrEmpty()) {
            // The profile picture comes Base64-encoded; decode it off the main thread
            AsyncExecutor.getInstance()?.execute(Callable { decodeBitmap(imagen) }, object : AsyncExecutor.ResultCallback<Bitmap?> {
                // The result is null when BitmapFactory cannot make a bitmap from the bytes; the
                // current image is then left as it is.
                override fun onResult(result: Bitmap?) {
                    if (result != null) {
                        findViewById<CircleImageView>(ViewIds.iv_profile).setImageBitmap(result)
                    }
                }
            })
        }

        findViewById<TextInputEditText>(ViewIds.et_num_empleado).setText(personal.numEmpleado)
        findViewById<TextInputEditText>(ViewIds.et_dni).setText(personal.dni)
        findViewById<TextInputEditText>(ViewIds.et_nombre).setText(personal.nombre)
        findViewById<TextInputEditText>(ViewIds.et_apellidos).setText(personal.apellidos)
        findViewById<TextInputEditText>(ViewIds.et_email).setText(personal.email)
        findViewById<TextInputEditText>(ViewIds.et_telefono).setText(personal.telefono)
        findViewById<TextInputEditText>(ViewIds.et_empresa).setText(personal.empresaNombre)
        findViewById<TextInputEditText>(ViewIds.et_centro).setText(personal.centroNombre)
        findViewById<TextInputEditText>(ViewIds.et_departamento).setText(personal.departamentoNombre)
        findViewById<TextInputEditText>(ViewIds.et_secciones).setText(personal.seccionesDescripcion)
        findViewById<TextInputEditText>(ViewIds.et_cargos).setText(personal.cargosDescripcion)
    }

    /**
     * Runs on the executor's thread. With the DEFAULT flag, line breaks in the text are accepted,
     * while input that is not valid Base64 makes Base64.decode throw IllegalArgumentException.
     */
    private fun decodeBitmap(imageData: String): Bitmap? {
        val bytes = Base64.decode(imageData, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }
}
