/*
 * Binds installed-app records to RecyclerView rows that show the app's name, category, package and
 * decoded icon. A row either launches its app when tapped or, for the two drawer layouts with a
 * visible checkbox and a click area, toggles the record's shown flag and saves it through an
 * activity-scoped view model. setItems swaps in the whole list.
 */
package com.renrilin.advantage.launcher.adapter

import android.content.Context
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.renrilin.advantage.launcher.livedata.AppItemViewModel
import com.renrilin.advantage.launcher.room.model.AppItem
import com.renrilin.advantage.myair5.R

/*
 * Installed App Details (Name, Icon & Package name)
 */
internal class AppListAdapter(context: Context?,
                              private val layoutId: Int) : RecyclerView.Adapter<AppListAdapter.ViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var items: List<AppItem>? = null
    private var viewModel: AppItemViewModel? = null

    init {
        // Only the two drawer layouts get a view model. For them the context must be a
        // FragmentActivity or the cast throws.
        if (layoutId == R.layout.app_drawer_package_item_list ||
                layoutId == R.layout.app_drawer_package_item_list_mini) {
            val activity = context as FragmentActivity
            viewModel = ViewModelProvider(activity).get(
                    AppItemViewModel::class.java)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val items = items
        if (items != null) {
            val item = items[position]
            holder.nameView.text = item.name
            holder.categoryView.text = item.category
            holder.packageView.text = item.packageName

            val imageAsByte = item.icon
            // The icon is stored as encoded image bytes and is decoded again on every bind. An
            // undecodable array yields a null bitmap, which leaves the image empty.
            val bitmap = BitmapFactory.decodeByteArray(imageAsByte, 0, imageAsByte.size)
            holder.iconView.setImageBitmap(bitmap)

            // Any one of these conditions selects launch mode, so a layout without the click area
            // always launches the app.
            if ((holder.checkBox.visibility == View.GONE) ||
                    (viewModel == null) || (holder.clickArea == null)) {
                holder.itemView.setOnClickListener {
                    // A null launch intent or a failed start is caught and ends in the toast.
                    try {
                        val globalLaunchIntent = inflater.context.packageManager
                                .getLaunchIntentForPackage(item.packageName)
                        inflater.context.startActivity(globalLaunchIntent)
                    } catch (e: Exception) {
                        Toast.makeText(
                                inflater.context,
                                "Sorry package ${item.packageName} not found!",
                                Toast.LENGTH_SHORT).show()
                    }
                }
            } else {
                // The listener is attached before isChecked is restored. A recycled box whose
                // state differs therefore fires it, which writes the same isShown value back
                // through insert.
                holder.checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
                    item.isShown = buttonView.isChecked
                    viewModel!!.insert(item)
                }
                holder.checkBox.isChecked = item.isShown
                holder.clickArea?.setOnClickListener {
                    // Toggling the box goes through the listener above, so tapping the row area
                    // also saves the item.
                    holder.checkBox.isChecked = !holder.checkBox.isChecked
                }
            }
        } else {
            holder.nameView.text = "Empty"
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflater.inflate(layoutId, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    /**
     * Stores the list reference as given. notifyDataSetChanged then rebinds every visible row.
     */
    fun setItems(items: List<AppItem>?) {
        this.items = items
        notifyDataSetChanged()
    }

    internal inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView = view.findViewById(R.id.tvAppName)
        val categoryView: TextView = view.findViewById(R.id.tvCategory)
        val packageView: TextView = view.findViewById(R.id.tvPackageName)
        val iconView: ImageView = view.findViewById(R.id.imgAppIcon)
        val checkBox: CheckBox = view.findViewById(R.id.checkboxShow)
        /**
         * This is nullable because findViewById returns null when the layout lacks the view. The
         * four lookups above are typed non-null, so every layout passed in must contain them.
         */
        val clickArea: RelativeLayout? = view.findViewById(R.id.layoutAppClickableAreaSettings)
    }

    companion object {
        private val TAG : String = AppListAdapter::class.java.simpleName
    }
}
