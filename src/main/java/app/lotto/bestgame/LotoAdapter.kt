/*
 * Shows number cells in a RecyclerView and passes taps on non-empty cells to a ClickListener. The
 * adapter owns dataSet. setData replaces the whole list and redraws everything, while updateData
 * copies a selection flag onto one matching cell and redraws that position only. Each bind sets
 * text, size, backgrounds, padding, click listener and selection marker again, because holders are
 * recycled between positions.
 */
package app.lotto.bestgame

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * itemSize goes to TextView.textSize, so it is in scaled pixels. rootPadding goes to setPadding in
 * raw pixels on all four sides. The two background values are drawable resource ids.
 */
class LotoAdapter(
    private val clickListener: ClickListener,
    val dataSet: MutableList<DataModel> = mutableListOf(),
    val itemSize: Float = 17f,
    val rootPadding: Int = 6,
    private val barrelBackground: Int,
    private val selectBackground: Int
) : RecyclerView.Adapter<LotoAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater
            .from(parent.context).inflate(R.layout.item_cell_layout, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = dataSet[position]
        // For example, value 7 shows "7" and becomes tappable, while a null value gives an empty
        // cell.
        holder.cellValue.text = data.value?.toString() ?: ""
        holder.cellValue.textSize = itemSize
        holder.defaultBg.setBackgroundResource(barrelBackground)
        holder.cellSelect.setBackgroundResource(selectBackground)
        holder.cellRoot.setPadding(rootPadding, rootPadding, rootPadding, rootPadding)

        // Only cells holding a number react to clicks
        if (!data.value?.toString().isNullOrEmpty()) {
            holder.cellValue.setOnClickListener {
                clickListener.itemClick(
                    item = data
                )
            }
        } else {
            // Clearing is needed because a recycled holder may still carry the listener from a
            // numbered cell it showed before.
            holder.cellValue.setOnClickListener(null)
        }

        // Both branches are set so that a recycled holder never keeps a marker from another cell.
        holder.cellSelect.visibility = if (data.isSelected) View.VISIBLE else View.GONE
    }

    /**
     * Matches by value, not identity, and updates only the first match; if no cell has that value,
     * nothing changes. The -1 payload is not read here, so the two-argument bind runs and redraws
     * the whole cell.
     */
    fun updateData(item: DataModel) {
        dataSet.indexOfFirst {
            it.value == item.value
        }.takeIf { it != -1 }?.let { index ->
            dataSet[index].isSelected = item.isSelected
            notifyItemChanged(index, -1)
        }

    }

    fun setData(newData: List<DataModel>) {
        dataSet.clear()
        dataSet.addAll(newData)
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var cellValue: TextView = itemView.findViewById<TextView>(R.id.valueTV)
        var cellSelect: ImageView = itemView.findViewById<ImageView>(R.id.selectTV)
        var defaultBg: ImageView = itemView.findViewById<ImageView>(R.id.bgTV)
        var cellRoot: RelativeLayout = itemView.findViewById<CustomRelativeLayout>(R.id.rootItem)
    }

    interface ClickListener {
        fun itemClick(item: DataModel)
    }
}
