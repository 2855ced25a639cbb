/*
 * Shows a paged wardrobe catalog in a RecyclerView, with one row per item showing its name, coins,
 * sold-out badge, first photo and a like button. Paging code feeds it through addItems,
 * addLoadingFooter and clearItems. A loading footer is a WardrobeList with a null _id added at the
 * end, and addItems drops it before adding the next page. Row taps go to clickedItem.onItemClick2
 * with -1, the position and the item. Like taps record the id through Utils and send a tracking
 * event tagged with bucketCode.
 */
package com.belbera.wardrobe

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.belbera.R
import com.belbera.interfaces.ClickItemPosition
import com.belbera.interfaces.PaginationAdapterCallback
import com.belbera.models.WardrobeList
import com.belbera.utils.MoEngageUtil
import com.belbera.utils.Utils

class AdapterWardrobeList(
    val activity: Context,
    val retryWhilePaging: PaginationAdapterCallback,
    val clickedItem: ClickItemPosition,
    val bucketCode: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var wardrobeList: MutableList<WardrobeList> = emptyList<WardrobeList>().toMutableList()


    /**
     * The first page adopts the caller's list as the backing list instead of copying it, so later
     * pages change that same list. Later pages first drop a trailing footer, then append. For
     * example, with 10 rows and a footer, a page of 5 goes to indexes 10 to 14.
     */
    fun addItems(list: MutableList<WardrobeList>) {
        if (wardrobeList.isEmpty()) {
            wardrobeList = list
            notifyItemRangeInserted(0, list.size)
        } else {
            removeLoadingFooter()
            val startIndex = wardrobeList.size
            wardrobeList.addAll(startIndex, list)
            notifyItemRangeInserted(startIndex, list.size)
        }
    }

    /**
     * Appends an empty WardrobeList whose null _id marks it as the footer. It binds with blank
     * text, the placeholder image and the unliked icon.
     */
    fun addLoadingFooter() {
        this.wardrobeList.add(WardrobeList())
        notifyItemInserted(wardrobeList.size - 1)
    }

    fun clearItems() {
        this.wardrobeList.clear()
        notifyDataSetChanged()
    }

    /**
     * Expects at least one row. Removes the last row only if its _id is null, so calling it when
     * no footer is showing leaves the real item in place.
     */
    fun removeLoadingFooter() {
        val indexOfFooter = wardrobeList.size - 1
        val result = wardrobeList[indexOfFooter]
        if (result._id == null) {
            wardrobeList.remove(result)
            notifyItemRemoved(indexOfFooter)
        }
    }

    class ViewHolder(item: View) : RecyclerView.ViewHolder(item)

    override fun getItemCount(): Int {
        return wardrobeList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val wardrobeList = wardrobeList[position]
        if (wardrobeList.name != null) {
            holder.itemView.findViewById<TextView>(R.id.tvItemName).text = wardrobeList.name
        } else {
            holder.itemView.findViewById<TextView>(R.id.tvItemName).text = ""
        }
        if (wardrobeList.coins != null) {
            holder.itemView.findViewById<TextView>(R.id.tvCoins).text = wardrobeList.coins
        } else {
            holder.itemView.findViewById<TextView>(R.id.tvCoins).text = ""
        }
        // Only the exact string "yes" shows the sold-out badge. Null or any other value hides it.
        if (wardrobeList.outofstock != null && wardrobeList.outofstock == "yes") {
            holder.itemView.findViewById<ImageView>(R.id.iv_soldout).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<ImageView>(R.id.iv_soldout).visibility = View.GONE
        }
        // Loads the first media entry of type "photo". If none matches, the placeholder shows.
        if (wardrobeList.media != null && wardrobeList.media.size > 0) {
            // The placeholder is set before the search so that a recycled row which finds no photo
            // entry does not keep the previous item's image.
            holder.itemView.findViewById<ImageView>(R.id.iv_item)
                .setImageResource(R.drawable.wardrobe_placeholder)
            for (i in 0 until wardrobeList.media.size) {
                if (wardrobeList.media[i].type.equals("photo")) {
                    Glide.with(activity.applicationContext)
                        .load(wardrobeList.media[i].url)
                        .placeholder(R.drawable.wardrobe_placeholder)
                        .into(holder.itemView.findViewById<ImageView>(R.id.iv_item))
                    break
                }
            }
        } else {
            holder.itemView.findViewById<ImageView>(R.id.iv_item)
                .setImageResource(R.drawable.wardrobe_placeholder)
        }
        holder.itemView.setOnClickListener {
            clickedItem.onItemClick2(-1, position, wardrobeList)
        }
        // The like icon is set on every bind in both branches, because rows are recycled and would
        // otherwise keep another item's state.
        if (wardrobeList._id != null && Utils.isLiked(wardrobeList._id)) {
            holder.itemView.findViewById<ImageView>(R.id.iv_like)
                .setImageResource(R.drawable.ic_like_feed)
        } else {
            holder.itemView.findViewById<ImageView>(R.id.iv_like)
                .setImageResource(R.drawable.ic_unlike_feed)
        }
        holder.itemView.findViewById<ImageView>(R.id.iv_like).setOnClickListener {
            // The loading footer (null _id) is not an item. The icon is switched right away instead
            // of waiting for a rebind. Coins that are missing or not digits are tracked as 0.
            if (wardrobeList._id == null) return@setOnClickListener
            Utils.markLiked(wardrobeList._id)
            holder.itemView.findViewById<ImageView>(R.id.iv_like)
                .setImageResource(R.drawable.ic_like_feed)
            MoEngageUtil.trackLike(
                wardrobeList._id,
                bucketCode,
                wardrobeList.coins?.toLongOrNull() ?: 0,
                "Success", ""
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_wardrobe_alternate, parent, false)
        return ViewHolder(view)
    }
}
