/*
 * Base for the light list row holders: each resolves ConnectionMonitor from Koin when constructed,
 * binds by position and handles clicks; a null view throws.
 */
package com.renrilin.advantage.lights

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.renrilin.advantage.ConnectionMonitor
import org.koin.java.KoinJavaComponent

abstract class LightViewHolderBase(view: View?) : RecyclerView.ViewHolder(view!!), View.OnClickListener {
    protected val service: ConnectionMonitor = KoinJavaComponent.get(ConnectionMonitor::class.java)

    abstract fun bind(position: Int)
}
