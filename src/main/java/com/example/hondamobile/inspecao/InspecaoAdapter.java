/*
 * getView ties each row's RadioGroup to its item in both directions. It shows "S", "N" or no
 * choice, and its listener writes the user's choice back into the same ItemInspecao objects the
 * caller passed in, so that list holds the answers. Rows are reused through convertView.
 */
package com.example.hondamobile.inspecao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.hondamobile.R;

import java.util.List;

import linx.lib.model.ordemServico.inspecao.ItemInspecao;

/**
 * One row per checklist item of a step. Choosing OK / Não OK writes "S" / "N" into the item.
 */
public class InspecaoAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<ItemInspecao> itens;
    private final int passo;

    public InspecaoAdapter(Context context, List<ItemInspecao> itens, int passo) {
        this.inflater = LayoutInflater.from(context);
        this.itens = itens;
        this.passo = passo;
    }

    @Override
    public int getCount() {
        // A null list shows as empty.
        return itens == null ? 0 : itens.size();
    }

    @Override
    public ItemInspecao getItem(int position) {
        return itens.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids combine step and position. For example, step 2, row 5 gives 2005, and ids stay
        // unique across steps while a step has fewer than 1000 items.
        return passo * 1000L + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.inspecao_item, parent, false);
        }
        final ItemInspecao item = getItem(position);
        TextView tvDescricao = convertView.findViewById(R.id.tv_descricao_item);
        RadioGroup rgResposta = convertView.findViewById(R.id.rg_resposta);

        tvDescricao.setText(item.getDescricao());

        // A recycled row still carries the listener of its previous item, so it is cleared before
        // the answer is shown.
        rgResposta.setOnCheckedChangeListener(null);
        if ("S".equals(item.getResposta())) {
            rgResposta.check(R.id.rb_conforme);
        } else if ("N".equals(item.getResposta())) {
            rgResposta.check(R.id.rb_nao_conforme);
        } else {
            // Any other value, including null or empty, shows no choice.
            rgResposta.clearCheck();
        }

        // The listener is attached only after the check, so setting the button from the item does
        // not write back into it.
        rgResposta.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb_conforme) {
                item.setResposta("S");
            } else if (checkedId == R.id.rb_nao_conforme) {
                // Any other checkedId, such as -1 for no selection, leaves the stored answer
                // unchanged.
                item.setResposta("N");
            }
        });
        return convertView;
    }
}
