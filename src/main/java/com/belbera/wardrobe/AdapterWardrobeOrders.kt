/*
 * Shows a paged list of wardrobe orders in a RecyclerView. Each row shows the product name, coins,
 * order id, date, delivery status and product image, plus a help link. It follows the same paging
 * contract as the catalog adapter: addItems appends pages, addLoadingFooter appends an item with a
 * null _id, and removeLoadingFooter drops it. A row tap reports -1, the position and the order to
 * clickedItem.onItemClick2, and the help link opens HelpSupportActivity for that order.
 */
package com.belbera.wardrobe

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.belbera.R
import com.belbera.activity.HelpSupportActivity
import com.belbera.interfaces.ClickItemPosition
import com.belbera.interfaces.PaginationAdapterCallback
import com.belbera.models.WardrobeList

class AdapterWardrobeOrders(
    val activity: Context,
    val retryWhilePaging: PaginationAdapterCallback,
    val clickedItem: ClickItemPosition
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var selectionMode = false

    private var wardrobeList: MutableList<WardrobeList> = emptyList<WardrobeList>().toMutableList()


    /**
     * The first page becomes the backing list itself. Later pages remove a trailing footer and
     * append at the end, notifying only the inserted range.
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

    fun addLoadingFooter() {
        this.wardrobeList.add(WardrobeList())
        notifyItemInserted(wardrobeList.size - 1)
    }

    fun clearItems() {
        this.wardrobeList.clear()
        notifyDataSetChanged()
    }

    /**
     * Needs a non-empty list. The last row is removed only when its _id is null, which is how a
     * footer is told apart from an order.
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
        if (wardrobeList.product != null && wardrobeList.product.name != null) {
            holder.itemView.findViewById<TextView>(R.id.tv_name).text = wardrobeList.product.name
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_name).text = ""
        }
        if (wardrobeList.coins != null) {
            holder.itemView.findViewById<TextView>(R.id.tv_coins).text = wardrobeList.coins
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_coins).text = ""
        }
        // The order id shown is the item's own _id, so a footer row binds with a blank id.
        if (wardrobeList._id != null) {
            holder.itemView.findViewById<TextView>(R.id.tv_order_id).text =
                wardrobeList._id
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_order_id).text = ""
        }
        if (wardrobeList.created_at != null) {
            holder.itemView.findViewById<TextView>(R.id.tv_order_date).text =
                wardrobeList.created_at
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_order_date).text = ""
        }
        // The status is blank when either delivery_info or its delivery_status is null.
        if (wardrobeList.delivery_info?.delivery_status != null) {
            holder.itemView.findViewById<TextView>(R.id.tv_status).text =
                wardrobeList.delivery_info.delivery_status
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_status).text = ""
        }
        if (wardrobeList.product?.media != null && wardrobeList.product.media.size > 0) {
            if (wardrobeList.product.media.size > 0) {
                // Only the first media entry is used. A "photo" entry loads its url, and an entry
                // of any other type loads its cover, even if a photo entry comes after it.
                val imageUrl = if (wardrobeList.product.media[0].type.equals("photo")) {
                    wardrobeList.product.media!![0].url
                } else {
                    wardrobeList.product.media!![0].cover
                }

                Glide.with(activity.applicationContext)
                    .load(imageUrl)
                    .placeholder(R.drawable.wardrobe_placeholder)
                    .into(holder.itemView.findViewById<ImageView>(R.id.iv_item))
            }
        } else {
            holder.itemView.findViewById<ImageView>(R.id.iv_item)
                .setImageResource(R.drawable.wardrobe_placeholder)
        }
        // The help screen receives the order id under ORDER_ID and an empty CAPTURE_TYPE. For a
        // footer row, the id extra is null.
        holder.itemView.findViewById<TextView>(R.id.tv_help).setOnClickListener {
            val helpIntent = Intent(activity, HelpSupportActivity::class.java)
            helpIntent.putExtra("ORDER_ID", wardrobeList._id)
            helpIntent.putExtra("CAPTURE_TYPE", "")
            activity.startActivity(helpIntent)
        }
        // The position is captured at bind time and passed as the second argument.
        holder.itemView.setOnClickListener { clickedItem.onItemClick2(-1, position, wardrobeList) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_wardrobe_order, parent, false)
        return ViewHolder(view)
    }
}
