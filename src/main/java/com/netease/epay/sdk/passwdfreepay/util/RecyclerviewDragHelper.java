/*
 * Makes a RecyclerView's rows reorderable by dragging them up or down. An ItemTouchHelper callback
 * lifts the held row with extra elevation and a cell background when a drag starts, passes each
 * move to the adapter, and on release restores the saved elevation and translationZ and tells the
 * adapter the drag is done. The adapter takes part only if it implements the nested DragAdapter
 * interface; otherwise moves and the drag-done signal are not passed on.
 */
package com.netease.epay.sdk.passwdfreepay.util;

import android.graphics.drawable.ColorDrawable;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import com.netease.epay.sdk.passwdfreepay.R;

public class RecyclerviewDragHelper {

    public static void attachNewHelper(RecyclerView recyclerView) {
        // Lets the lifted row and its shadow draw into the list's padding instead of being cut off
        // there.
        recyclerView.setClipToPadding(false);
        ItemTouchHelper helper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            // Saved in onSelectedChanged when a drag starts and put back in clearView, so the row
            // ends at the values it had before.
            private float originalElevation = 0;
            private float originTranslationZ = 0;

            @Override
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                ViewCompat.setElevation(viewHolder.itemView, originalElevation);
                ViewCompat.setTranslationZ(viewHolder.itemView, originTranslationZ);
                // Swaps the drag background for a fully transparent one once the row is dropped.
                ViewCompat.setBackground(viewHolder.itemView, new ColorDrawable(0));
                if (recyclerView.getAdapter() instanceof DragAdapter) {
                    ((DragAdapter) recyclerView.getAdapter()).onDragDone();
                }
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                if (recyclerView.getAdapter() instanceof DragAdapter) {
                    ((DragAdapter) recyclerView.getAdapter()).move(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                }
                // Returning true reports the move as done even when the adapter is not a
                // DragAdapter.
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            }

            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                // Only up and down drags are allowed and no swipe direction is given, which is why
                // onSwiped is empty.
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    originalElevation = ViewCompat.getElevation(viewHolder.itemView);
                    originTranslationZ = ViewCompat.getTranslationZ(viewHolder.itemView);
                    ViewCompat.setBackground(viewHolder.itemView, new ColorDrawable(recyclerView.getContext().getResources().getColor(R.color.epaysdk_v2_cell_bg)));
                    // A row at elevation 2 is raised to 22 while held, then set back to 2 in
                    // clearView.
                    ViewCompat.setElevation(viewHolder.itemView, originalElevation + 20F);
                    ViewCompat.setTranslationZ(viewHolder.itemView, originTranslationZ + 20F);
                }
            }
        });

        helper.attachToRecyclerView(recyclerView);
    }

    public interface DragAdapter {
        void move(int position1, int position2);

        void onDragDone();
    }
}
