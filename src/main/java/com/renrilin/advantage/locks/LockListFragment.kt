/*
 * Shows the lock list in a one-column grid fed by the repository's locksModelSubject, and a server
 * message text fed by its lockMessages stream. Both streams are subscribed in onResume and dropped
 * in onPause, so updates reach the views only while the fragment is resumed. The main floating
 * button toggles the setup button's offset. The setup button drives the LockableViewPager handed
 * in through setPagerPosition.
 */
package com.renrilin.advantage.locks

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.di2.subscribeObservableMain
import com.renrilin.advantage.BaseFragment
import com.renrilin.advantage.ConnectionMonitor
import com.renrilin.advantage.launcher.views.LockableViewPager
import com.renrilin.advantage.locks.model.LockModel
import com.renrilin.advantage.myair5.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.disposables.CompositeDisposable
import org.koin.android.ext.android.get
import java.lang.ref.WeakReference

class LockListFragment : BaseFragment() {
    private val repository : LocksRepository = get()
    private val disposables = CompositeDisposable()
    private val lockAdapter = LocksAdapter(repository)
    private var lockableViewPager: WeakReference<LockableViewPager> = WeakReference<LockableViewPager>(null)
    /**
     * True while the setup button is shifted by hideFab; each main button click flips between the
     * two positions.
     */
    private var fabLowered = false

    private lateinit var textServerMessage: TextView
    private lateinit var fabMain: FloatingActionButton
    private lateinit var fabSetup: FloatingActionButton
    private val positionKey = "position"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val v = inflater.inflate(R.layout.fragment_lock_list, container, false)

        //setup main recyclerview
        val rv = v.findViewById(R.id.fragment_lock_rv) as RecyclerView
        rv.layoutManager = LinearLayoutManager(requireContext())
        rv.adapter = lockAdapter
        // This grid with one span replaces the linear manager set above, so the list lays out as
        // one column.
        rv.layoutManager = GridLayoutManager(context, 1)

        textServerMessage = v.findViewById(R.id.message_from_server)

        fabMain = v.findViewById(R.id.fabMain)
        fabSetup = v.findViewById(R.id.fabSetup)



        RxView.clicks(v.findViewById(R.id.fabMain)).subscribe {
            onFabMainClick(it)
        }
        RxView.clicks(v.findViewById(R.id.fabSetup)).subscribe {
            onFabSetupClick(it)
        }

        val co: ConnectionMonitor = get()

        // Connectivity is read only once, when the view is built; if the device is offline then,
        // both buttons are hidden and nothing here shows them again.
        if (co.isOnline().not()) {
            v.findViewById<ImageView>(R.id.fabMain).visibility = View.GONE
            v.findViewById<ImageView>(R.id.fabSetup).visibility = View.GONE
        }

        return v
    }


    //region public functions

    fun setPagerPosition(position: Int,lockableViewPager: LockableViewPager) : LockListFragment {
        // Until this runs the field holds no pager, so the setup button does nothing. The weak
        // reference does not keep the pager alive, so the click does nothing once the pager is gone.
        this.lockableViewPager  = WeakReference(lockableViewPager)
        val b = Bundle()
        b.putInt(positionKey,position)
        arguments = b
        return this
    }

    //endregion





    //region lifecycle functions

    override fun onPause() {
        super.onPause()
        showFab()
        // clear disposes the current subscriptions but leaves the container usable, so onResume
        // can add fresh ones on the next resume. The showFab call above also puts the setup button
        // back at rest.
        disposables.clear()
    }


    override fun onResume() {
        super.onResume()
        // distinctUntilChanged drops emissions equal to the previous one, so an unchanged list or
        // message is not resubmitted.
        disposables.add(repository.locksModelSubject.distinctUntilChanged().subscribeObservableMain({
            onLocksEmitted(it)
        }))
        disposables.add(repository.lockMessages.distinctUntilChanged().subscribeObservableMain({
            onServerMessageEmitted(it)
        }))
    }





    //endregion


    //region private functions

    private fun onLocksEmitted(list:List<LockModel>) {
        lockAdapter.submitList(list)
    }

    private fun onServerMessageEmitted(message : String) {
        // An empty message hides the text view. Otherwise each literal backslash-n pair in the
        // text becomes the platform line separator, so A\nB shows on two lines.
        textServerMessage.visibility = if (message.isEmpty()) View.GONE else View.VISIBLE
        val newLine = System.getProperty("line.separator")
        if (newLine != null) {
            textServerMessage.text = message.replace(("\\n"), newLine)
        }
        else
            textServerMessage.text = message


    }

    private fun onFabSetupClick(v: Any) {
        // When the pager already shows item 9, it is first moved to item 5 without animation, so
        // the final setCurrentItem(9) always comes from a different item. Every call is skipped if
        // the weak reference is empty.
        if (lockableViewPager.get()?.currentItem == 9) {
            lockableViewPager.get()?.setCurrentItem(5,false)
        }
        lockableViewPager.get()?.selectedPage = 5
        lockableViewPager.get()?.setCurrentItem(9,false)
    }

    private fun onFabMainClick(v: Any) {
        if (!fabLowered) {
            hideFab()
        } else {
            showFab()
        }
    }

    private fun hideFab() {
        fabLowered = true
        fabSetup.animate().translationY(-(resources.getDimension(R.dimen.app_drawer_floating_setting_image_width_and_height)
                + resources.getDimension(R.dimen.button_shadow_padding)))
    }

    private fun showFab() {
        fabLowered = false
        fabSetup.animate().translationY(0f)
    }


    //endregion

}
