/*
 * Lists every Difficulty from Difficulty.getAllDifficulty as a card that shows its block count.
 * Each card's view carries its position as a tag, so one shared click listener can tell which card
 * was tapped. getItem lets the fragment map a selected index back to its Difficulty.
 */
package com.simple.business.game.difficulty

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.simple.R
import com.simple.common.model.jigsaw.Difficulty

class DifficultyAdapter(private val itemClickListener: View.OnClickListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The list is filled once in init and never changed afterwards, so positions match the order
     * of getAllDifficulty.
     */
    private val difficulties = ArrayList<Difficulty>()

    init {
        difficulties.addAll(Difficulty.getAllDifficulty())
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemHolder = holder as ItemHolder
        val difficulty = difficulties[position]

        itemHolder.countView.text = difficulty.blockCount.toString()
        // The click listener reads this tag back as an Int.
        itemHolder.itemView.tag = position
        itemHolder.itemView.setOnClickListener(itemClickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.difficulty_card_layout, parent, false))
    }

    /**
     * A position outside 0 until getItemCount throws.
     */
    fun getItem(position: Int): Difficulty {
        return difficulties[position]
    }

    override fun getItemCount(): Int {
        return difficulties.size
    }

    private class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val countView: TextView = view.findViewById(R.id.cardview_text)
    }
}
