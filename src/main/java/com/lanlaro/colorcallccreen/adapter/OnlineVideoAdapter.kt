/*
 * Turns the posts of a VideoResponsePojo into one thumbnail row per post, in list order, with
 * Glide loading each image from the address Constants.getThumbLink builds from the post's file
 * name. A tap passes the raw file name, not the thumbnail address, together with the row position
 * to the GetClick callback.
 */
package com.lanlaro.colorcallccreen.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lanlaro.colorcallccreen.R
import com.lanlaro.colorcallccreen.pojo.VideoResponsePojo
import com.lanlaro.colorcallccreen.utils.Constants

class OnlineVideoAdapter(val pojo: VideoResponsePojo, val getClick: GetClick) :
    RecyclerView.Adapter<OnlineVideoAdapter.ViewHolder>() {

    interface GetClick {
        fun getVideoClick(url: String, pos: Int)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumb: ImageView = view.findViewById(R.id.thumb)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_online_video, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val fileName = pojo.data.posts[position].file_name
        // Glide ties the request to this view, so a recycled row drops its old image load when it
        // is bound again.
        Glide.with(holder.thumb).load(Constants.getThumbLink(fileName)).into(holder.thumb)
        holder.itemView.setOnClickListener { getClick.getVideoClick(fileName, position) }
    }

    override fun getItemCount(): Int {
        return pojo.data.posts.size
    }
}
