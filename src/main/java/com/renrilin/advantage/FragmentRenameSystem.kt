/*
 * Edits the system name held in MasterStore. onResume fills the field from the store, onPause
 * writes a non-blank trimmed name back and sends the system JSON, and the back button returns to
 * pager page 9 or, outside the pager, to the advanced setup screen.
 */
package com.renrilin.advantage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.renrilin.advantage.aircon.AirconFunctions
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.launcher.views.LockableViewPager
import com.renrilin.advantage.myair5.R
import java.lang.ref.WeakReference

/**
 * Renames the system; the name goes to the system when the screen is left.
 */
class FragmentRenameSystem : BaseFragment(), View.OnClickListener {
    private lateinit var edtSystemName: EditText
    private var pagerRef: WeakReference<LockableViewPager>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_rename_system, container, false)
        edtSystemName = view.findViewById(R.id.edtSystemName)
        view.findViewById<View>(R.id.btnBack).setOnClickListener(this)
        return view
    }

    override fun onResume() {
        super.onResume()
        // Read under the MasterStore class lock that other code also takes; a null name shows as
        // an empty field, and the caret is placed after the text.
        val name = synchronized(MasterStore::class.java) { MasterStore.getInstance().masterData.system.name } ?: ""
        edtSystemName.setText(name)
        edtSystemName.setSelection(name.length)
    }

    override fun onPause() {
        super.onPause()
        // A blank or all-space entry is not sent, so the stored name stays; any other name is sent
        // on every pause, even when unchanged.
        val name = edtSystemName.text.toString().trim()
        if (name.isNotEmpty()) synchronized(MasterStore::class.java) {
            // The name is set before sending, inside the same lock, so the JSON carries it.
            AirconFunctions.setSystemName(name)
            MasterStore.getInstance().sendAirconSystemJson()
        }
    }

    override fun onClick(v: View) {
        val pager = pagerRef?.get()
        if (pager != null) pager.setCurrentItem(9, false)
        else AppUtils.showMainMessage(activity, "FragmentAdvancedSetup", 0)
    }

    fun newInstance(position: Int, pager: LockableViewPager?): FragmentRenameSystem {
        val f = FragmentRenameSystem()
        f.pagerRef = WeakReference(pager)
        f.arguments = Bundle().apply { putInt("position", position) }
        return f
    }
}
