/*
 * Shows a list of labels as plain text rows, one per entry, reading the list it was given each
 * time a row binds.
 */
package com.renrilin.advantage

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * The remote access screen's list of paired devices: one text row a label, read from the caller's
 * list at each bind.
 */
class DeviceListAdapter(private val labels: List<String?>) : RecyclerView.Adapter<DeviceListAdapter.LabelHolder>() {

    class LabelHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    /**
     * The root view of simple_list_item_1 is a TextView, which this cast relies on.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LabelHolder =
        LabelHolder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView)

    override fun onBindViewHolder(holder: LabelHolder, position: Int) {
        holder.text.text = labels[position]
    }

    /**
     * Counts the live list, so a caller that changes the list must notify the adapter for the rows
     * to redraw.
     */
    override fun getItemCount(): Int = labels.size

    /** The rows open no dialog, so there is none to close. */
    fun dismissDialog() {}
}
