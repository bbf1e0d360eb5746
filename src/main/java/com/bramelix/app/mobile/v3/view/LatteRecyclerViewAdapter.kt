/*
 * Base adapter for the list adapters. It counts items from a dataSet that must be a List, while
 * the subclasses create and bind the holders.
 */
package com.bramelix.app.mobile.v3.view

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

open class LatteRecyclerViewAdapter<T>(private val dataSet: Any):
    RecyclerView.Adapter<LatteRecyclerViewAdapter.ViewHolder>() {

    class ViewHolder(view: View):RecyclerView.ViewHolder(view) {
        val row = view
    }

    override fun getItemCount(): Int {
        return (this.dataSet as List<*>).size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        TODO("Not yet implemented")
    }

    /**
     * Returning the position gives every item its own view type, so RecyclerView reuses a holder
     * only for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
