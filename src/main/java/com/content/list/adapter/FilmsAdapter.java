/*
 * Binds the list to rows of item_content, one name per row. Each tap or long press goes back
 * through a ClickListener as the row's adapter position. The caller maps that position back into
 * its own list.
 */
package com.content.list.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrodex.blocks.R;
import com.belrodex.blocks.pojos.ContentForMcpe;

import java.util.List;

/**
 * Shows each item's name in a row and reports taps on a row by its position.
 */
public class FilmsAdapter extends RecyclerView.Adapter<FilmsAdapter.ViewHolder> {

    public interface ClickListener {
        void onItemClick(int position, View v);

        void onItemLongClick(int position, View v);
    }

    /**
     * The caller's list is held as is, so after changing it the caller must notify the adapter
     * before rows change.
     */
    private final List<ContentForMcpe> films;
    private final LayoutInflater inflater;
    /**
     * Stays null until set, and taps are ignored until then.
     */
    private ClickListener clickListener;

    public FilmsAdapter(List<ContentForMcpe> films, Context context) {
        this.films = films;
        this.inflater = LayoutInflater.from(context);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent still
        // supplies the layout params.
        return new ViewHolder(inflater.inflate(R.layout.item_content, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.name.setText(films.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return films.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.textViewName);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // getAdapterPosition can be NO_POSITION (-1) while a change to the row waits for
                // layout, so a listener that indexes a list should check for it.
                clickListener.onItemClick(getAdapterPosition(), v);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (clickListener != null) {
                clickListener.onItemLongClick(getAdapterPosition(), v);
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }
}
