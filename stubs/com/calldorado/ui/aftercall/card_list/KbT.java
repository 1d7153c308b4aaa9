package com.calldorado.ui.aftercall.card_list;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the Calldorado caller-ID SDK's after-call card list adapter (the SDK is not served
 * here): k tells the adapter that the card at a position was seen.
 */
public abstract class KbT extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public abstract void k(int position);
}
