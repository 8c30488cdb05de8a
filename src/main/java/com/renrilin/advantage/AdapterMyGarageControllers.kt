package com.renrilin.advantage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renrilin.advantage.data.GarageController
import com.renrilin.advantage.data.GarageControllersData
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.lights.LightViewHolderBase
import com.renrilin.advantage.myair5.R
import timber.log.Timber

/**
 * [RecyclerView.Adapter] that displays the MyGarage controllers and hands the
 * specified [ResultCallback] to each view holder.
 *
 */
class AdapterMyGarageControllers(myGCListener: ResultCallback) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), GarageControllersData.GarageControllersListener {


    private val listener: ResultCallback

    /**
     * Only the two holder types made in onCreateViewHolder are bound. Any other holder is left as
     * is.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ViewHolderMyGarageController -> {


                holder.bind(position)


            }

            is ViewHolderGarageController -> {


                holder.bind(position)


            }

        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Both holder classes must be LightViewHolderBase for this shared declaration to hold
        // either one.
        val holder: LightViewHolderBase
        // Only the two types returned by getItemViewType are accepted. Any other viewType throws
        // IllegalArgumentException.
        when (viewType) {

            VIEW_TYPE_CONTROLLER -> {
                val layout: View = LayoutInflater.from(viewGroup.context).inflate(
                    R.layout.view_holder_mygcontroller, viewGroup, false
                )
                holder = ViewHolderMyGarageController(layout, listener)
            }

            VIEW_TYPE_SINGLE -> {
                val layout: View = LayoutInflater.from(viewGroup.context).inflate(
                    R.layout.view_holder_myg_controller_single, viewGroup, false
                )
                holder = ViewHolderGarageController(layout, listener)
            }

            else -> throw IllegalArgumentException("Invalid view type")

        }
        return holder
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {

        when {
            holder is ViewHolderMyGarageController -> {
                // Each holder type registered here is unregistered in onViewDetachedFromWindow, so every registration has
                // a matching unregister.
                holder.registerReceivers()
            }

            holder is ViewHolderGarageController -> {
                holder.registerReceivers()
            }
        }


    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        when (holder) {
            is ViewHolderMyGarageController -> {
                holder.unregisterReceivers()

            }

            is ViewHolderGarageController -> {
                holder.unregisterReceivers()

            }
        }


    }

    fun initControllers() {
        // Locks on the MasterStore class, the same monitor getItemCount uses when reading the
        // store.
        synchronized(MasterStore::class.java) {
            val masterStore: MasterStore = MasterStore.getInstance()
        }
    }

    fun resetControllers() {
        synchronized(MasterStore::class.java) {
            //TODO - Fix this reset for rebind completely
            val masterStore: MasterStore = MasterStore.getInstance()
        }
    }


    override fun getItemCount(): Int {
        synchronized(MasterStore::class.java) {
            val masterStore: MasterStore = MasterStore.getInstance()

            // The count is the size of the garageControllers map. If the map or the value holding
            // it is null, the count is 0.
            val garageControllers: HashMap<String, GarageController>? =
                masterStore.dataMyGarageControllersSubject.value?.garageControllers
            return garageControllers?.size ?: 0
        }
    }

    override fun onMyGCAdded(id: String?, index: Int, len: Int) {
        Timber.d("MyGC added $id at $index")

        // index and len from the listener are forwarded unchanged. They must match the positions
        // that bind() is given.
        notifyItemRangeInserted(index, len)
    }

    override fun onMyGCRemoved(id: String?, index: Int, len: Int) {
        Timber.d("Removing MyGC $id from $index")

        // index and len are forwarded unchanged, like additions.
        notifyItemRangeRemoved(index, len)
    }

    override fun onMyGCUpdated(id: String?, index: Int) {
        Timber.d("MyGC updated $id at $index")

        notifyItemChanged(index)
    }

    /**
     * Return the view type of the item at `position` for the purposes
     * of view recycling.
     *
     *
     * The default implementation of this method returns 0, making the assumption of
     * a single view type for the adapter. Unlike ListView adapters, types need not
     * be contiguous. Consider using id resources to uniquely identify item view types.
     *
     * @param position position to query
     * @return integer value identifying the type of the view needed to represent the item at
     * `position`. Type codes need not be contiguous.
     */
    override fun getItemViewType(position: Int): Int {
        // Every item gets the same view type, chosen by AppUtils.isAnywair(). position is never
        // used.
        return if (AppUtils.isAnywair()) {
            VIEW_TYPE_SINGLE
        }
        else {

            VIEW_TYPE_CONTROLLER
        }
    }


    /**
     * listener has no initializer and is assigned only here, so it is set before any holder is
     * created.
     */
    init {
        this.listener = myGCListener
    }

    companion object {

        private const val VIEW_TYPE_CONTROLLER = 1
        private const val VIEW_TYPE_SINGLE = 2
    }


}
