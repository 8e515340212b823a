/*
 * Binds image cells for a RecyclerView: a cell whose path is the literal "tag" shows an add icon,
 * and any other path is downloaded on an IO coroutine and then shown on the main thread. setList,
 * addData and removeAt change data and post the matching change notice.
 */
package com.jalterel.jzf.adapter

import android.graphics.BitmapFactory
import android.view.*
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.jalterel.jzf.R
import com.jalterel.jzf.bean.CheckImgBean
import kotlinx.coroutines.*
import java.net.URL

typealias OnItemClick = (CheckImgAdapter, View, Int) -> Unit

class CheckImgAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val data = ArrayList<CheckImgBean>()
    /**
     * Views in each cell that report clicks to the child listener; each addChildClickViewIds call
     * replaces the whole set.
     */
    private var childIds = IntArray(0)
    private var editing = false
    private var onItemClick: OnItemClick? = null
    private var onItemChildClick: OnItemClick? = null

    fun setList(list: List<CheckImgBean>) = data.run { clear(); addAll(list); notifyDataSetChanged() }

    fun addData(item: CheckImgBean) = data.run { add(item); notifyItemInserted(size - 1) }

    fun removeAt(position: Int) = data.run { removeAt(position); notifyItemRemoved(position) }

    fun addChildClickViewIds(vararg ids: Int) { childIds = ids }

    /**
     * Sets whether non-add cells show their close view; cells already bound change only when they
     * are next bound.
     */
    fun a(editing: Boolean) { this.editing = editing }

    fun setOnItemClickListener(listener: OnItemClick) { onItemClick = listener }

    fun setOnItemChildClickListener(listener: OnItemClick) { onItemChildClick = listener }

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_check_img, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        val path = data[position].path
        view.setOnClickListener { onItemClick?.invoke(this, it, holder.adapterPosition) }
        for (id in childIds) view.findViewById<View>(id).setOnClickListener { onItemChildClick?.invoke(this, it, holder.adapterPosition) }
        view.findViewById<View>(R.id.closeImg).visibility = if (editing && path != "tag") View.VISIBLE else View.GONE
        val img = view.findViewById<ImageView>(R.id.userImg)
        // The tag records which path this view was last bound to, so a download that finishes
        // after the view was recycled for another path is not shown; a failed download sets a null
        // bitmap.
        img.tag = path
        if (path == "tag") return img.setImageResource(R.drawable.ic_add)
        GlobalScope.launch(Dispatchers.IO) {
            val bitmap = runCatching { URL(path).openStream().use(BitmapFactory::decodeStream) }.getOrNull()
            withContext(Dispatchers.Main) { if (img.tag == path) img.setImageBitmap(bitmap) }
        }
    }
}
