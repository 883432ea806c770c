/*
 * Each public method calls passo with its step number, title and three item names. passo builds
 * the JSON by plain string appends, so these texts go in unescaped and must contain no quotes or
 * backslashes.
 */
package com.example.hondamobile.inspecao;

/**
 * Fixed checklist steps for demo mode, in the same JSON the server answers to OBTER_CHECKLIST.
 */
public class InspecaoDemo {

    public static String inspecaoChecklistUm() {
        return passo(1, "Inspeção Interna", "Buzina", "Painel de instrumentos", "Iluminação interna");
    }

    public static String inspecaoChecklistDois() {
        return passo(2, "Sob o Capô", "Bateria", "Correias", "Mangueiras");
    }

    public static String inspecaoChecklistTres() {
        return passo(3, "Verificação de Níveis", "Óleo do motor", "Fluido de freio", "Líquido de arrefecimento");
    }

    public static String inspecaoChecklistQuatro() {
        return passo(4, "Sob o Veículo", "Pneus", "Suspensão", "Escapamento");
    }

    private static String passo(int passo, String descricao, String... itens) {
        // Example: passo(1, "X", "A", "B") gives an ok resposta with erro 0 and empty mensagens.
        // It also gives a passo object with step 1, descricao "X", and itensChecklist holding
        // items 1 "A" and 2 "B", each with empty resposta and observacao.
        StringBuilder json = new StringBuilder("{\"resposta\":{\"ok\":true,\"erro\":0,\"mensagens\":[]},\"passo\":{\"passo\":")
                .append(passo).append(",\"descricao\":\"").append(descricao).append("\",\"itensChecklist\":[");
        for (int i = 0; i < itens.length; i++) {
            // The comma goes only between items, so a single item has none and nothing trails the
            // last one.
            if (i > 0) {
                json.append(',');
            }
            json.append("{\"item\":").append(i + 1).append(",\"descricao\":\"").append(itens[i])
                    .append("\",\"resposta\":\"\",\"observacao\":\"\"}");
        }
        return json.append("]}}").toString();
    }
}
