package com.renrilin.advantage.launcher.fragments

import android.os.Bundle
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renrilin.advantage.launcher.adapter.AppListAdapter
import com.renrilin.advantage.launcher.livedata.AppItemViewModel
import com.renrilin.advantage.launcher.room.model.AppItem
import com.renrilin.advantage.launcher.tools.Utility
import com.renrilin.advantage.launcher.views.LockableViewPager
import com.renrilin.advantage.launcher.views.SpacingItemDecoration
import com.renrilin.advantage.myair5.R
import java.lang.ref.WeakReference
import java.util.regex.Pattern
import timber.log.Timber

/**
 * Shows every app item in a grid, with the column count taken from the screen width, plus a help
 * text that is visible only while the list is empty.
 */
class AppDrawerFilterFragment : Fragment() {

    private var recyclerView: RecyclerView? = null
    private var adapter: AppListAdapter? = null
    private var viewModel: AppItemViewModel? = null
    private var pagerReference: WeakReference<LockableViewPager>? = null
    private var backgroundHelpView: TextView? = null

    // called when the view is created, sets up the list of apps.
    private fun setupList(){
        adapter = AppListAdapter(requireContext(),
                R.layout.app_drawer_package_item_list_mini)
        val columnCount = Utility.getColumnCount(requireContext(), 320.0f)
        // GridLayoutManager rejects a span count below 1, so a result of zero or less becomes a
        // single column.
        val numberOfGridColumns = if (columnCount>0) columnCount else 1
        val layoutManager = GridLayoutManager(context, numberOfGridColumns)
        recyclerView!!.layoutManager = layoutManager
        recyclerView!!.addItemDecoration(SpacingItemDecoration(context, R.dimen.item_offset))
        recyclerView!!.adapter = adapter

        // Clears observers tied to the fragment itself; the new one is tied to the view lifecycle,
        // so it stops when the view is destroyed.
        viewModel?.getItems()?.removeObservers(this)
        var shownItems: List<AppItem>? = null
        viewModel?.getItems()?.observe(
                viewLifecycleOwner, { items ->

            // workout the list of item to set in the adapter.
            val validList = ArrayList<AppItem>()
            items?.forEach() {
                if (it!=null){
                    validList.add(it)
                }
            }
            // only set the list if it has changed to avoid unnecessary refreshes. comparisons may not be valid overtime.
            val adapterSize = adapter!!.itemCount
            // The adapter is replaced only when the valid items differ from those last set on it.
            if (shownItems != validList || adapterSize != validList.size){
                adapter!!.setItems(validList)
                shownItems = validList
            }

            // Emptiness is checked on the raw list, so a list holding only nulls keeps the help
            // text hidden.
            if (items!!.isEmpty()){
                backgroundHelpView!!.visibility = View.VISIBLE
            }else{
                backgroundHelpView!!.visibility = View.INVISIBLE
            }
        })

    }



    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        val view =  inflater.inflate(R.layout.app_drawer_filter_fragment, container, false)

        recyclerView = view.findViewById(R.id.appDrawerListView)
        val backButton: Button = view.findViewById(R.id.btnBack)
        backButton.setOnClickListener {
            // Passing false switches pages without the smooth-scroll animation.
            pagerReference?.get()?.setCurrentItem(7, false)
        }
        backgroundHelpView = view.findViewById(R.id.tvAppDrawerSettingsBackgroundHelp)
        // The matched text is ignored, so every match of the pattern links to the same
        // supported-apps string.
        val matchFilter = Linkify.TransformFilter { _, _ ->
            getString(R.string.app_drawer_background_help_supported_apps_link)
        }
        val pattern = Pattern.compile(getString(R.string.app_drawer_background_help_text_pattern_to_linkify))
        Linkify.addLinks(backgroundHelpView!!, pattern, null, null, matchFilter)

        setupList()
        Timber.d(TAG, "onCreateView: AppDrawerFilterFragment")

        return view
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        // Scoped to this fragment, so the same view model is returned each time the view is
        // recreated.
        viewModel = ViewModelProvider(this).get(AppItemViewModel::class.java)

        super.onCreate(savedInstanceState)
    }



    companion object {
        private val TAG = AppDrawerFilterFragment::class.java.simpleName

        /**
         * Use this factory method to create a new instance of this fragment using the provided parameters.
         *
         * @param position          this define the position of the fragment.
         * @param lockableViewPager the pager used to navigate between pages.
         * @return A new instance of this fragment.
         */
        fun newInstance(
                position: Int,
                lockableViewPager: LockableViewPager
        ): AppDrawerFilterFragment {
            val fragment = AppDrawerFilterFragment()
            // Held weakly so this fragment does not keep the pager alive. Only the position goes
            // into the arguments bundle.
            fragment.pagerReference = WeakReference(lockableViewPager)

            val args = Bundle()
            args.putInt(ARG_POSITION, position)
            fragment.arguments = args
            return fragment
        }

        private const val ARG_POSITION = "position"
    }
}
