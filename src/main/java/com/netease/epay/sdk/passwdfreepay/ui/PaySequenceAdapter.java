/*
 * Keeps a reorderable working copy of the pay sequence for a RecyclerView and reports order
 * changes to OnPaySequenceAction. The drag helper calls move for each step of a drag and
 * onDragDone when the drag ends. Only then is the full order sent to the listener. The constructor
 * reports the starting order at once, so it needs a non-null listener.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import com.netease.epay.sdk.passwdfreepay.R;
import com.netease.epay.sdk.passwdfreepay.model.DefaultPaySequence;
import com.netease.epay.sdk.passwdfreepay.util.RecyclerviewDragHelper;

import java.util.ArrayList;
import java.util.List;

class PaySequenceAdapter extends RecyclerView.Adapter<PaySequenceViewHolder> implements RecyclerviewDragHelper.DragAdapter {
    /**
     * The working order, changed in place by move; rows are bound from it by position.
     */
    final List<DefaultPaySequence> data = new ArrayList<>();
    final PaySequenceFragment.OnPaySequenceAction onPaySequenceAction;


    PaySequenceAdapter(List<DefaultPaySequence> initDatas, PaySequenceFragment.OnPaySequenceAction onPaySequenceAction) {
        this.onPaySequenceAction = onPaySequenceAction;
        data.addAll(initDatas);
        // Reported before any drag, so the host has a baseline to compare later orders against.
        onPaySequenceAction.setInitSequence(collectPaySequence());
    }

    /**
     * Returns a new list each time, so receivers keep a snapshot that later moves do not change.
     */
    List<DefaultPaySequence> collectPaySequence() {
        return new ArrayList<>(data);
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void move(int fromPosition, int toPosition) {
        // Remove, then insert at the target index counted after removal. For [A,B,C], move(0,2)
        // gives [B,C,A].
        DefaultPaySequence removed = data.remove(fromPosition);
        data.add(toPosition, removed);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onDragDone() {
        // Reports once when the drag finishes rather than on every step, with the order as it
        // stands then.
        if (onPaySequenceAction != null) {
            onPaySequenceAction.onPaySequenceChanged(collectPaySequence());
        }
    }

    @Override
    public void onBindViewHolder(PaySequenceViewHolder holder, int position) {
        holder.bind(data.get(position));
    }

    @Override
    public PaySequenceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View inflate = inflater.inflate(R.layout.epaysdk_passwdfreepay_seq_item, parent, false);
        return new PaySequenceViewHolder(inflate);
    }
}
