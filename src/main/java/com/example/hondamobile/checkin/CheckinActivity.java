package com.example.hondamobile.checkin;

import android.os.Bundle;
import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;

import com.example.hondamobile.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import linx.lib.model.checklist.EvidenciasListener;
import linx.lib.model.oficina.evidencia.Evidencia;

/**
 * Check-in screen: hosts the sketch (EvidenciasFragment) and keeps the check-in's photo evidence
 * list for it.
 */
public class CheckinActivity extends AppCompatActivity implements EvidenciasListener {

    private List<Evidencia> evidencias = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Photos and the sketch of this check-in are written into this folder.
        new File(Environment.getExternalStorageDirectory(), "honda-mobile/checkins/" + getCodigoCheckin()).mkdirs();

        // A new check-in starts with no markings; null would mean loading them failed.
        if (EvidenciasFragment.marcacaoList == null) {
            EvidenciasFragment.marcacaoList = new ArrayList<>();
        }

        setContentView(R.layout.checkin_activity);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_checkin, new EvidenciasFragment())
                    .commit();
        }
    }

    @Override
    public int getCodigoCheckin() {
        return getIntent().getIntExtra("checkin", 0);
    }

    @Override
    public List<Evidencia> getEvidencias() {
        return evidencias;
    }

    @Override
    public void setEvidencias(List<Evidencia> evidencias) {
        this.evidencias = evidencias;
    }
}
