/*
 * Lets the user enter a Wi-Fi name and password, asks DoorbellService for a QR code bitmap built
 * from them and shows it, then waits for the service's camera registry subject to report a camera.
 * All subscriptions share one CompositeDisposable: the registry subscription is made in onResume,
 * the QR request is made when the button is pressed, and onPause clears both. configure must be
 * called before the fragment is shown. Without it, the back button and the camera-added event
 * cannot move the pager back to page 0.
 */
package com.renrilin.advantage.doorbell

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.renrilin.advantage.BaseFragment
import com.renrilin.advantage.launcher.views.LockableViewPager
import com.renrilin.advantage.myair5.R
import app.di2.subscribeObservableMain
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import org.koin.android.ext.android.get
import timber.log.Timber
import java.lang.ref.WeakReference

/**
 * Apps page 1: adds a camera. The Wi-Fi name and password go into a QR code (with the vendor
 * cloud's bind session) for the camera to scan; DoorbellService then polls for the bind result
 * and registers the camera it reports.
 */
class FragmentDoorBellSetup : BaseFragment() {

    private val doorbellService: DoorbellService = get()
    private val disposables = CompositeDisposable()
    private val positionKey = "position"
    /**
     * Held weakly so the fragment does not keep the pager alive. When configure was never called,
     * or the pager is gone, the back button and the camera-added event do nothing.
     */
    private var viewPager: WeakReference<LockableViewPager>? = null

    private lateinit var ssidText: EditText
    private lateinit var passwordText: EditText
    private lateinit var qrImage: ImageView
    private lateinit var messageText: TextView

    fun configure(position: Int, lockableViewPager: LockableViewPager): FragmentDoorBellSetup {
        viewPager = WeakReference(lockableViewPager)
        arguments = Bundle().apply { putInt(positionKey, position) }
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_doorbell_setup, container, false)
        ssidText = view.findViewById(R.id.edtWifiName)
        passwordText = view.findViewById(R.id.edtWifiPassword)
        qrImage = view.findViewById(R.id.imgQrCode)
        messageText = view.findViewById(R.id.setup_message)
        view.findViewById<Button>(R.id.btnShowQrCode).setOnClickListener { showQrCode() }
        view.findViewById<Button>(R.id.btnBack).setOnClickListener { viewPager?.get()?.setCurrentItem(0, false) }
        return view
    }

    override fun onResume() {
        super.onResume()
        // A camera the cloud reports as bound is being registered: back to the camera list.
        disposables.add(subscribeObservableMain(doorbellService.getCameraRegistrySubject()) {
            messageText.text = getString(R.string.doorbell_camera_added)
            viewPager?.get()?.setCurrentItem(0, false)
        })
    }

    override fun onPause() {
        super.onPause()
        // clear disposes every subscription, including a QR request still in flight, so no
        // callback touches the views after the pause. onResume subscribes to the registry again.
        disposables.clear()
    }

    private fun showQrCode() {
        val ssid = ssidText.text.toString().trim()
        // Only the name is trimmed and checked. The password is passed as typed and may be empty.
        if (ssid.isEmpty()) {
            messageText.text = getString(R.string.doorbell_enter_wifi_name)
            return
        }
        messageText.text = getString(R.string.doorbell_getting_qr_code)
        disposables.add(doorbellService.getQrCode(ssid, passwordText.text.toString())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ bitmap ->
                qrImage.setImageBitmap(bitmap)
                messageText.text = getString(R.string.doorbell_scan_qr_code)
            }, { e ->
                Timber.e(e)
                messageText.text = getString(R.string.doorbell_qr_code_failed)
            }, {
                // Runs when the request finishes without giving a bitmap, and is shown the same
                // way as an error.
                messageText.text = getString(R.string.doorbell_qr_code_failed)
            }))
    }
}
