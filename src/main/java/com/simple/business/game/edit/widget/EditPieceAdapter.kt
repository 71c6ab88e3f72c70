/*
 * RecyclerView adapter that shows each JigsawPiece's bitmap in an EditPieceFlickerImageView,
 * rotated by the piece's rotation; updateItems swaps the whole list and rebinds everything.
 */
package com.simple.business.game.edit.widget

import com.simple.R
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.simple.common.model.jigsaw.JigsawPiece

class EditPieceAdapter(private var items: ArrayList<JigsawPiece>) : RecyclerView.Adapter<ViewHolder>() {

    private class PieceViewHolder(itemView: View) : ViewHolder(itemView) {
        private val imageView: EditPieceFlickerImageView = itemView.findViewById(R.id.piece_image)

        fun getImageView(): EditPieceFlickerImageView {
            return imageView
        }
    }

    fun updateItems(items: ArrayList<JigsawPiece>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return PieceViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.game_edit_item_piece, parent, false))
    }

    override fun getItemViewType(position: Int): Int {
        // Every position returns one constant type, so all holders are interchangeable.
        return 9999
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates PieceViewHolder.
        val holderItem = holder as PieceViewHolder
        val item = items[position]

        with(holderItem.getImageView()) {
            // Reset so that a reused holder always starts fully opaque.
            this.alpha = 1F
            this.setImageBitmap(item.bitmap)
            this.rotate = 1F * item.rotate
            // The tag carries the bound piece so it can be read back from the view.
            this.tag = items[position]
        }
    }
}
