/*
 * Builds the popup's content as one vertical LinearLayout. The constructor adds a bold title row
 * at child 0, and each addActionItem call appends a clickable row after it. show places the popup
 * below an anchor. The position given to the listener counts only added items in call order, so
 * the first item reports 0 while sitting at child 1 of the layout. The listener is read at tap
 * time, so it may be set before or after items are added.
 */
package com.example.hondamobile.checkin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import linx.lib.util.quickAction.MenuAtalhoItem;

/**
 * Drop-down list of a marker's evidence actions: a title, then one row per added item. A tap on a
 * row closes the popup and reports the row position and the item's action id.
 */
public class EvidenciasPopup extends PopupWindow {

    public interface OnActionItemClickListener {
        void onItemClick(EvidenciasPopup source, int pos, int actionId);
    }

    private final Context context;
    private final LinearLayout llItens;
    private int quantidade = 0;
    private OnActionItemClickListener listener;

    public EvidenciasPopup(Context context, String titulo, View anchor) {
        super(context);
        this.context = context;

        llItens = new LinearLayout(context);
        llItens.setOrientation(LinearLayout.VERTICAL);
        llItens.setBackgroundColor(Color.WHITE);

        TextView tvTitulo = linha(titulo);
        tvTitulo.setTypeface(Typeface.DEFAULT_BOLD);
        llItens.addView(tvTitulo);

        setContentView(llItens);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background is needed for touches outside the popup to dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void addActionItem(final MenuAtalhoItem item) {
        // pos is read before the increment, so items get 0, 1, 2 in the order they are added, and
        // each click lambda keeps its own value.
        final int pos = quantidade++;
        TextView tvItem = linha(item.getTitulo());
        tvItem.setClickable(true);
        tvItem.setOnClickListener(v -> {
            // The popup closes before the listener is told. With no listener set, a tap only
            // closes it.
            dismiss();
            if (listener != null) {
                listener.onItemClick(EvidenciasPopup.this, pos, item.getActionId());
            }
        });
        llItens.addView(tvItem);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }

    private TextView linha(CharSequence texto) {
        TextView textView = new TextView(context);
        textView.setText(texto);
        textView.setTextColor(Color.BLACK);
        // 12 dp is converted to pixels and the cast truncates. At density 2.0 each side gets 24
        // px; at density 1.5 it gets 18 px.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }
}
