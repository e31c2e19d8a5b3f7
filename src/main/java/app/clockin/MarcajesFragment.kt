/*
 * Shows the user's time punches as a paged list grouped under day headers, with monthly and weekly
 * presence totals above it, and lets a punch be swiped to attach a supporting image. Pages come
 * from ApiService through RxJava Singles, either all punches or a date range from the shared
 * DatePresetFilter, ten at a time and newest first. reloadMarcajes starts from page zero and
 * fetchNextPage continues as the user scrolls; both feed showMarcajes, which appends rows and
 * advances currentPage. The image path runs from onSwipedAt through a permission request, a camera
 * or gallery activity, onActivityResult and saveBitmapToFile to a multipart upload, with
 * selectedId and justificanteFile carrying the punch id and file between those steps. Local
 * broadcasts either mark the list for a later refresh or reload it after filter changes, and the
 * list and totals subscriptions are dropped when the view is destroyed.
 */
package app.clockin

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.view.ViewCompat
import androidx.fragment.app.DialogFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.valtevel.lupe.R
import com.valtevel.lupe.models.DateHolder
import com.valtevel.lupe.models.Punch
import com.valtevel.lupe.ui.adapters.MarcajeAdapter
import com.valtevel.lupe.ui.fragments.MarcajesFilterFragment
import com.valtevel.lupe.widget.CustomTextView
import com.valtevel.lupe.widget.EmptyRecyclerView

import app.helpers.DatePresetFilter
import app.helpers.EndlessScrollListener
import app.helpers.NetworkUtils
import app.helpers.SwipeTouchCallback
import app.helpers.ViewStyler

import app.network.ApiService
import app.network.RetrofitProvider

import base.BaseFragment

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import com.gun0912.tedpermission.TedPermissionResult
import com.gun0912.tedpermission.rx2.TedPermission
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

/**
 * Acts both as the refresh listener for its SwipeRefreshLayout and as the
 * SwipeTouchCallback.SwipeListener whose onSwipedAt receives the swiped row.
 */
class MarcajesFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener, SwipeTouchCallback.SwipeListener {
    /**
     * Page index that reloadMarcajes always requests first and resets currentPage to.
     */
    private val startPage = 0
    /**
     * Set once a page comes back with fewer than pageSize items; the scroll listener reports it as
     * the last page until reloadMarcajes clears it again.
     */
    private var endReached = false
    /**
     * Set by MarcajeSentReceiver and consumed in onHiddenChanged, so the reload after a punch is
     * sent waits until the fragment is shown again.
     */
    private var pendingRefresh = false
    /**
     * Created in onViewCreated; the loaders and the upload use it with !! or ?., so they rely on
     * that having run.
     */
    private var api: ApiService? = null
    /**
     * Image written by saveBitmapToFile and read by uploadJustificante; set back to null once the
     * upload answers.
     */
    private var justificanteFile: File? = null
    /**
     * Items asked for per page, and also the size below which showMarcajes decides the list has
     * ended.
     */
    private val pageSize = 10
    /**
     * Next page to request; reset to startPage on reload and incremented by showMarcajes after
     * each page is added.
     */
    private var currentPage = startPage
    /**
     * Holds the list and presence-total subscriptions; onDestroyView calls clear, which disposes
     * them but leaves the container usable for the next onViewCreated.
     */
    private val disposables = CompositeDisposable()
    /**
     * Day string of the last header added. It survives between pages so a day that spans a page
     * boundary gets only one header, and is reset on reload so the first punch always gets one.
     */
    private var lastDateHeader = ""
    /**
     * Request codes that onActivityResult uses to tell the filter, gallery and camera results
     * apart.
     */
    private val requestCodeFilter = 10
    private val requestCodeGallery = 12
    private val requestCodeCamera = 13
    /**
     * Id of the punch chosen by swiping, sent as the text part of the upload and set to null after
     * each upload answer.
     */
    private var selectedId: Long? = -1L
    private val sendReceiver = MarcajeSentReceiver()
    private val filterReceiver = FiltersChangedReceiver()
    /**
     * Absolute path of the temp file the camera writes into; set by createImageFile and read back
     * by scanMediaFile and onActivityResult.
     */
    private var currentImagePath = ""

    private inner class MarcajeSentReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Sends that arrive while the fragment is not added are ignored.
            if (isAdded) pendingRefresh = true
        }
    }

    private inner class FiltersChangedReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (view != null) {
                // The button label and icon are synced before the list is fetched again with the
                // new range.
                updateFilterButton()
                reloadMarcajes()
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_marcajes

    /**
     * Wires the list, its swipe and scroll handling and the filter button, then starts the first
     * loads; api is created first because loadPresenceStats and reloadMarcajes use it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        api = (RetrofitProvider.getRetrofit().create(ApiService::class.java))

        // SwipeRefreshLayout color
        ViewStyler.applyRefreshColors(requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_marcajes), requireContext())
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_marcajes).setOnRefreshListener(this)

        // EmptyRecyclerView
        val layoutManager = LinearLayoutManager(context)
        requireView().findViewById<EmptyRecyclerView>(R.id.rv_marcajes).setLayoutManager(layoutManager)
        // Every later step looks the adapter up again and casts it to MarcajeAdapter, so it has to
        // stay that type.
        requireView().findViewById<EmptyRecyclerView>(R.id.rv_marcajes).setAdapter(MarcajeAdapter())

        // DividerItemDecoration to RecyclerView
        requireView().findViewById<EmptyRecyclerView>(R.id.rv_marcajes).addItemDecoration(DividerItemDecoration(requireView().findViewById<EmptyRecyclerView>(R.id.rv_marcajes).context, DividerItemDecoration.VERTICAL))

        // Init ItemTouchHelper
        val swipeTouchHelperCallback: ItemTouchHelper.Callback = SwipeTouchCallback(0, ItemTouchHelper.LEFT, this)
        // The fragment is passed as the listener, so a swipe on a row ends up in onSwipedAt.
        ItemTouchHelper(swipeTouchHelperCallback).attachToRecyclerView(requireView().findViewById<EmptyRecyclerView>(R.id.rv_marcajes))

        loadPresenceStats()

        // Load marcajes
        reloadMarcajes()

        // Add scroll listener
        requireView().findViewById<EmptyRecyclerView>(R.id.rv_marcajes).addOnScrollListener(object : EndlessScrollListener(layoutManager) {
            override fun isLastPage(): Boolean {
                return endReached
            }

            // Treats the list as busy while either the bottom progress bar or the pull-to-refresh
            // spinner shows, so reaching the end does not start a second request while one is
            // running.
            override fun isLoading(): Boolean {
                return requireView().findViewById<ProgressBar>(R.id.progress_bar_marcajes).getVisibility() == View.VISIBLE || requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_marcajes).isRefreshing()
            }

            override fun loadMore() {
                // Continues from currentPage, which the last shown page has already advanced.
                fetchNextPage()
            }
        })

        // The button toggles: with a filter set it clears it and reloads at once; without one it
        // opens MarcajesFilterFragment, which back or an outside tap cannot dismiss.
        requireView().findViewById<ExtendedFloatingActionButton>(R.id.fab_filter).setOnClickListener {
            if (DatePresetFilter.instance.hasFilter()) {
                DatePresetFilter.instance.clear()
                updateFilterButton()
                reloadMarcajes()
            } else {
                val dialog: DialogFragment = MarcajesFilterFragment()
                dialog.setCancelable(false)
                dialog.show(requireFragmentManager(), "FilterMarcajesDialog")
            }
        }
    }

    /**
     * Fetches the monthly and weekly totals as two independent Singles on the io scheduler, each
     * writing its own text view on the main thread; a failure in one leaves the other alone and
     * shows the literal 0:0.
     */
    fun loadPresenceStats() {
        disposables.addAll(
            api?.getAttendanceMonthly()!!
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<Double>() {
                    private fun showHours(value: Double) {
                        requireView().findViewById<CustomTextView>(R.id.presencia_mensual_value).setText(formatHours(value))
                    }

                    override fun onError(e: Throwable) {
                        requireView().findViewById<CustomTextView>(R.id.presencia_mensual_value).setText("0:0")
                    }

                    override fun onSuccess(data: Double) {
                        showHours(data)
                    }
                }),
            api?.getAttendanceWeekly()!!
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<Double>() {
                    private fun showHours(value: Double) {
                        requireView().findViewById<CustomTextView>(R.id.presencia_semanal_value).setText(formatHours(value))
                    }

                    override fun onError(e: Throwable) {
                        requireView().findViewById<CustomTextView>(R.id.presencia_semanal_value).setText("0:0")
                    }

                    override fun onSuccess(data: Double) {
                        showHours(data)
                    }
                }))
    }

    /**
     * The argument is in hours: 7.5 becomes 27000 seconds, giving 7 hours and 30 minutes, printed
     * "07:30". Values of 100 hours or more print with three digits.
     */
    private fun formatHours(totalHours: Double): String {
        // Rounding is done on the total seconds, so 7.9999 hours becomes 28800 seconds and prints
        // 08:00, not 07:59; leftover seconds below a minute are dropped.
        val hours = Math.round(totalHours * 3600) / 3600
        val minutes = Math.round(totalHours * 3600) % 3600 / 60
        return (if (hours < 10) "0$hours" else hours.toString()) + ":" + (if (minutes < 10) "0$minutes" else minutes.toString())
    }

    /**
     * Requests currentPage with the same sort and filter choice as reloadMarcajes, showing the
     * bottom progress bar meanwhile; on success showMarcajes appends without clearing.
     */
    private fun fetchNextPage() {
        requireView().findViewById<ProgressBar>(R.id.progress_bar_marcajes).setVisibility(View.VISIBLE)

        disposables.add(
            (if (DatePresetFilter.instance.hasFilter())
                api?.getMarksInRange(currentPage, pageSize, "fecha,desc", DatePresetFilter.instance.sinceString, DatePresetFilter.instance.untilString)!!
            else
                api?.getTimeMarks(currentPage, pageSize, "fecha,desc")!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<List<Punch>>() {
                    // Only the progress bar is hidden; currentPage is not advanced, so the next
                    // loadMore asks for the same page again.
                    override fun onError(e: Throwable) {
                        requireView().findViewById<ProgressBar>(R.id.progress_bar_marcajes).setVisibility(View.GONE)
                    }

                    override fun onSuccess(marcajes: List<Punch>) {
                        if (isAdded) showMarcajes(marcajes, false)
                    }
                }))
    }

    /**
     * Renders one page: on reload it first sets the empty message and clears the adapter, then
     * adds each punch, preceded by a DateHolder header whenever its day differs from the previous
     * one.
     */
    private fun showMarcajes(marcajes: List<Punch>, isReload: Boolean) {
        if (isReload) {
            if (marcajes.isEmpty()) {
                requireView().findViewById<CustomTextView>(R.id.empty_view_marcajes).setVisibility(View.VISIBLE)
                requireView().findViewById<CustomTextView>(R.id.empty_view_marcajes).setText(
                    getString(
                        R.string.without_marcajes
                    )
                )
            } else {
                requireView().findViewById<CustomTextView>(R.id.empty_view_marcajes).setVisibility(View.GONE)
            }
            lastDateHeader = ""
            (requireView().findViewById<EmptyRecyclerView>(R.id.rv_marcajes).adapter as MarcajeAdapter).clear()
        }
        // Pages are sorted by fecha descending, so the punches of one day arrive together and
        // share one header, with the dd/MM/yyyy string as the key compared.
        for (marcaje in marcajes) {
            // A date header is added whenever the day changes
            if (marcaje.formatFecha("dd/MM/yyyy") != lastDateHeader) {
                lastDateHeader = marcaje.formatFecha("dd/MM/yyyy")
                (requireView().findViewById<EmptyRecyclerView>(R.id.rv_marcajes).adapter as MarcajeAdapter).addItem(DateHolder(
                    lastDateHeader
                ))
            }
            (requireView().findViewById<EmptyRecyclerView>(R.id.rv_marcajes).adapter as MarcajeAdapter).addItem(marcaje)
        }

        // Example: a reload returning 10 punches sets currentPage to 1 and keeps endReached false;
        // a next page of 7 sets currentPage to 2 and endReached to true. A last page of exactly 10
        // leaves it false, so one more request comes back empty and sets it then.
        currentPage++
        if (marcajes.size < pageSize) {
            endReached = true
        }
        // Each path turns off the indicator it turned on: the refresh spinner for reloadMarcajes,
        // the bottom progress bar for fetchNextPage.
        if (isReload) requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_marcajes).setRefreshing(false)
        else requireView().findViewById<ProgressBar>(R.id.progress_bar_marcajes).setVisibility(View.GONE)
    }

    /**
     * Offers the two upload sources by array position: index 0 goes to the camera and index 1 to
     * the gallery, so the order of options_upload_justificante has to match.
     */
    private fun showJustificanteDialog() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext(), R.style.CustomAlertDialogStyle)
        builder.setTitle(getString(R.string.select_justificante))
        builder.setItems(
            resources.getStringArray(R.array.options_upload_justificante),
            DialogInterface.OnClickListener { _, which ->
                when (which) {
                    0 -> requestCameraPermissions()
                    1 -> requestStoragePermission(false)
                }
            })
        // CancelClickListener does nothing itself; the AlertDialog closes on the button press, and
        // selectedId keeps the swiped id until the next swipe or upload answer.
        builder.setNegativeButton(android.R.string.cancel, CancelClickListener())
        val dialog: Dialog = builder.create()
        dialog.show()
    }

    /**
     * Asks for any image with ACTION_GET_CONTENT through a chooser; EXTRA_LOCAL_ONLY false lets
     * providers offer images not yet stored on the device. The result comes back under
     * requestCodeGallery.
     */
    private fun pickImageFromGallery() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.setType("image/*")
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, false)
        val chooserIntent = Intent.createChooser(intent, getString(R.string.select_justificante))
        startActivityForResult(chooserIntent, requestCodeGallery)
    }

    private class CancelClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
        }
    }

    /**
     * Asks the media scanner to index the camera file at currentImagePath, which createImageFile
     * set before the capture.
     */
    private fun scanMediaFile() {
        val scanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val contentUri = Uri.fromFile(File(currentImagePath))
        scanIntent.setData(contentUri)
        context?.sendBroadcast(scanIntent)
    }

    /**
     * Re-encodes the bitmap as JPEG at quality 50 into a file named by the current time in
     * milliseconds under the app's external Pictures directory; this file, not the source image,
     * is what gets uploaded.
     */
    private fun saveBitmapToFile(bitmap: Bitmap): File {
        val bytes = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bytes)

        val fileName = System.currentTimeMillis().toString() + ".jpg"
        val file = File(
            context?.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
            fileName
        )
        // A file left with the same millisecond name is removed before writing.
        if (file.exists()) file.delete()

        // A write failure is logged and rethrown, so the caller shows its error and uploads nothing.
        try {
            FileOutputStream(file).use { out -> out.write(bytes.toByteArray()) }
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        }
        return file
    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        // The timestamp plus the random part that File.createTempFile adds keep names distinct, in
        // the same Pictures directory that saveBitmapToFile writes to.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir = context?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val image = File.createTempFile(imageFileName, ".jpg", storageDir)
        // Recorded so onActivityResult can decode the photo the camera writes here, since the
        // result intent does not carry the image.
        currentImagePath = image.getAbsolutePath()
        return image
    }

    /**
     * Launches the camera only when some activity handles ACTION_IMAGE_CAPTURE and the temp file
     * could be created; otherwise nothing happens and no result arrives.
     */
    private fun dispatchTakePicture() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (takePictureIntent.resolveActivity(context?.packageManager!!) != null) {
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
            if (photoFile != null) {
                // The authority is the package name plus .provider, which has to match a
                // FileProvider declared in the manifest, or getUriForFile throws.
                val photoURI = FileProvider.getUriForFile(
                    requireContext(),
                    context?.packageName + ".provider", photoFile
                )
                // With EXTRA_OUTPUT the camera writes the full image into that file instead of
                // returning a thumbnail in the result intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                startActivityForResult(takePictureIntent, requestCodeCamera)
            }
        }
    }

    /**
     * Asks for camera and storage access together; the capture starts only when the result reports
     * them granted, otherwise a toast explains both are needed.
     */
    @SuppressLint("CheckResult")
    private fun requestCameraPermissions() {
        TedPermission.create().setPermissions(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).request().subscribe(object : Consumer<TedPermissionResult?> {
            override fun accept(permission: TedPermissionResult?) {
                if (permission?.isGranted()!!) dispatchTakePicture()
                else Toast.makeText(
                    this@MarcajesFragment.context,
                    getString(R.string.camera_storage_permissions_necessary),
                    Toast.LENGTH_SHORT
                ).show()
            }
        })
    }

    private fun onStorageGranted() {
    }

    @SuppressLint("CheckResult")
    private fun requestStoragePermission(afterCamera: Boolean) {
        TedPermission.create().setPermissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).request().subscribe(object : Consumer<TedPermissionResult?> {
            override fun accept(permission: TedPermissionResult?) {
                // Kotlin binds the first else to the inner if: granted with afterCamera calls
                // onStorageGranted, granted without it opens the gallery, and a denial shows the
                // toast. showJustificanteDialog passes false, so its path is the gallery.
                if (permission?.isGranted()!!) if (afterCamera) onStorageGranted()
                else pickImageFromGallery()
                else Toast.makeText(
                    this@MarcajesFragment.context,
                    getString(R.string.storage_permissions_necessary),
                    Toast.LENGTH_SHORT
                ).show()
            }
        })
    }

    /**
     * Sends the stored punch id as a text/plain part and justificanteFile as the image part, using
     * the refresh spinner as progress. justificanteFile has to be set first, as onActivityResult
     * does just before calling this; both answers reset the id and file to null, so each chosen
     * image is sent once.
     */
    private fun uploadJustificante() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_marcajes)
            .setRefreshing(true)
        // Idmarcaje
        val marcajeIdBody = RequestBody.create(MediaType.parse("text/plain"), selectedId.toString())
        // This call goes through Retrofit's enqueue rather than the Rx disposables, so clearing
        // them in onDestroyView does not stop it.
        api?.updateJustification(marcajeIdBody, buildImagePart(justificanteFile!!))?.enqueue(object : Callback<Void> {
            override fun onFailure(call: Call<Void>, t: Throwable) {
                // The answer may come after the view is gone; there is nothing left to update then.
                if (view == null) return
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_marcajes).setRefreshing(false)
                setSelectedId(null)
                setJustificanteFile(null)
                Toast.makeText(
                    context,
                    getString(R.string.error_something_wrong),
                    Toast.LENGTH_SHORT
                ).show()
            }

            // A non-2xx answer gets the same error toast as a failure. On success the adapter is
            // cleared before reloadMarcajes, so the list is empty while the reload runs.
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                if (view == null) return
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_marcajes).setRefreshing(false)
                setSelectedId(null)
                setJustificanteFile(null)
                if (response.isSuccessful) {
                    Toast.makeText(
                        context,
                        getString(R.string.justificante_send_success),
                        Toast.LENGTH_SHORT
                    ).show()
                    (requireView().findViewById<EmptyRecyclerView>(R.id.rv_marcajes).adapter as MarcajeAdapter).clear()
                    reloadMarcajes()
                } else Toast.makeText(
                    context,
                    getString(R.string.error_something_wrong),
                    Toast.LENGTH_SHORT
                ).show()
            }
        })
    }

    /**
     * Lets the upload callbacks clear the swiped punch id once the upload has answered.
     */
    fun setSelectedId(id: Long?) {
        selectedId = id
    }

    /**
     * Lets the upload callbacks drop the file reference once the upload has answered.
     */
    fun setJustificanteFile(file: File?) {
        justificanteFile = file
    }

    /**
     * Completes the upload begun by a swipe: a gallery or camera result becomes a bitmap, is saved
     * by saveBitmapToFile and uploaded. Canceled results do nothing, and an exception while
     * reading, decoding or saving shows error_manage_justificante instead.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == requestCodeFilter) {
            // Nothing to handle for the filter request
        } else if (requestCode == requestCodeGallery) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.data != null) {
                    val photoUri = data.data
                    try {
                        // Reads the chosen image through the content resolver, so URIs from other
                        // providers work without a file path.
                        val image = MediaStore.Images.Media.getBitmap(context?.contentResolver, photoUri)
                        // Save file
                        justificanteFile = saveBitmapToFile(image)
                        // Send to server:
                        uploadJustificante()
                    } catch (t: Exception) {
                        t.printStackTrace()
                        Toast.makeText(
                            context,
                            getString(R.string.error_manage_justificante),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }
        } else {
            if (requestCode == requestCodeCamera) {
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // The photo is already in currentImagePath because the capture intent was
                        // given that file as EXTRA_OUTPUT; it is decoded and saved again at
                        // quality 50 before the upload.
                        scanMediaFile()
                        val imageCamera = BitmapFactory.decodeFile(currentImagePath)
                        // Save file
                        justificanteFile = saveBitmapToFile(imageCamera)
                        uploadJustificante()
                    } catch (t: Exception) {
                        t.printStackTrace()
                        Toast.makeText(
                            context,
                            getString(R.string.error_manage_justificante),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }
        }
    }

    private fun buildImagePart(file: File): MutableList<MultipartBody.Part> {
        val parts: MutableList<MultipartBody.Part> =
            ArrayList<MultipartBody.Part>()
        parts.add(MultipartBody.Part.createFormData(
            "files", file.name,
            RequestBody.create(MediaType.parse("image/*"), file)
        ))
        return parts
    }

    /**
     * Restarts the list from startPage. Without network it only stops the spinner and leaves the
     * list as it is; otherwise it resets paging, shows the spinner and replaces the contents with
     * the first page. On failure the list is emptied and the empty view shows the network error.
     */
    fun reloadMarcajes() {
        if (!NetworkUtils.checkNetworkAndToast(requireContext())) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_marcajes).setRefreshing(false)
            return
        }
        // Paging state is reset before the request, so the page that comes back is treated as the
        // first one.
        endReached = false
        currentPage = startPage
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_marcajes).setRefreshing(true)
        disposables.add(
            (if (DatePresetFilter.instance.hasFilter())
                api?.getMarksInRange(startPage, pageSize, "fecha,desc", DatePresetFilter.instance.sinceString, DatePresetFilter.instance.untilString)!!
            else
                api?.getTimeMarks(startPage, pageSize, "fecha,desc")!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<List<Punch>>() {
                    override fun onError(e: Throwable) {
                        // The UI is only touched if the fragment is still added when the answer
                        // arrives.
                        if (isAdded) {
                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_marcajes)
                                .setRefreshing(false)
                            (requireView().findViewById<EmptyRecyclerView>(R.id.rv_marcajes).adapter as MarcajeAdapter).clear()
                            Toast.makeText(
                                context,
                                getString(R.string.error_network),
                                Toast.LENGTH_SHORT
                            ).show()
                            requireView().findViewById<CustomTextView>(R.id.empty_view_marcajes)
                                .setVisibility(View.VISIBLE)
                            requireView().findViewById<CustomTextView>(R.id.empty_view_marcajes)
                                .setText(getString(R.string.error_network))
                        }
                    }

                    override fun onSuccess(marcajes: List<Punch>) {
                        if (isAdded) showMarcajes(marcajes, true)
                    }
                }))
    }

    /**
     * Does nothing when there is no view. A vertical non-touch nested scroll is started first so
     * nested-scrolling parents are told of the programmatic scroll.
     */
    fun scrollToTop() {
        val recyclerView: EmptyRecyclerView? =
            view?.findViewById<EmptyRecyclerView>(R.id.rv_marcajes)
        recyclerView?.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_NON_TOUCH)
        recyclerView?.smoothScrollToPosition(0)
    }

    override fun onSwipedAt(viewHolder: RecyclerView.ViewHolder?, direction: Int, adapterPosition: Int) {
        val adapter: MarcajeAdapter =
            requireView().findViewById<EmptyRecyclerView>(R.id.rv_marcajes).adapter as MarcajeAdapter
        // Expects the row at adapterPosition to be a Punch; a DateHolder there would fail this
        // cast.
        val swipedMarcaje = adapter.getItem(adapterPosition) as Punch
        // The row is redrawn in place, so it stays listed if no image is sent. Its id is stored in
        // selectedId so uploadJustificante can send it with the image.
        adapter.notifyItemChanged(adapterPosition)
        selectedId = swipedMarcaje.id
        showJustificanteDialog()
    }

    /**
     * Pull to refresh reloads both the presence totals and the list from the first page.
     */
    override fun onRefresh() {
        loadPresenceStats()
        reloadMarcajes()
    }

    /**
     * Shows delete_filter with a clear icon while a filter is set, and filter with a filter icon
     * otherwise, matching what a click on the button does.
     */
    private fun updateFilterButton() {
        if (DatePresetFilter.instance.hasFilter()) {
            requireView().findViewById<ExtendedFloatingActionButton>(R.id.fab_filter)
                .setText(getString(R.string.delete_filter))
            requireView().findViewById<ExtendedFloatingActionButton>(R.id.fab_filter)
                .setIcon(ContextCompat.getDrawable(requireContext(), R.drawable.ic_clear))
        } else {
            requireView().findViewById<ExtendedFloatingActionButton>(R.id.fab_filter)
                .setText(getString(R.string.filter))
            requireView().findViewById<ExtendedFloatingActionButton>(R.id.fab_filter)
                .setIcon(ContextCompat.getDrawable(requireContext(), R.drawable.ic_filter))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The receivers are registered for the whole fragment lifetime, from onCreate to
        // onDestroy, not just while the view exists. That is why the filter one checks the view.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(sendReceiver, IntentFilter("BROADCAST_SEND_MARCAJE"))
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
            filterReceiver,
            IntentFilter("BROADCAST_FILTERS_MARCAJES_CHANGE")
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the same receiver instances registered in onCreate, so neither fires after
        // the fragment is destroyed.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(sendReceiver)
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(filterReceiver)
    }

    /**
     * Requests in flight answer into the view, so they go with it; onViewCreated loads again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()
    }

    /**
     * Runs when a hide/show transaction changes this fragment's visibility. A pending send makes
     * it scroll to the top and reload from the first page when shown; otherwise the list is left
     * as it was.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden && pendingRefresh) {
            pendingRefresh = false
            requireView().findViewById<EmptyRecyclerView>(R.id.rv_marcajes).smoothScrollToPosition(0)
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh_marcajes).setRefreshing(true)
            reloadMarcajes()
        }
    }
}
