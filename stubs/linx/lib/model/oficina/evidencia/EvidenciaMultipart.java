// Stand-in for the outside linx.lib library: written from its callers in this app.
package linx.lib.model.oficina.evidencia;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import linx.lib.model.general.ModoOperacao;

public class EvidenciaMultipart implements Parcelable {
    private int codigoCheckin;
    private int codigoFilial;
    private int codigoParteVeiculo;
    private int codigoTipoVeiculo;
    private String descricaoParteVeiculo;
    private int position;
    private ModoOperacao mode;
    private String observacao;
    private int sequenciaEvidencia;
    private String imageName;
    private Uri imageUri;
    private int nroOS;

    public EvidenciaMultipart() {
    }

    protected EvidenciaMultipart(Parcel in) {
        codigoCheckin = in.readInt();
        codigoFilial = in.readInt();
        codigoParteVeiculo = in.readInt();
        codigoTipoVeiculo = in.readInt();
        descricaoParteVeiculo = in.readString();
        position = in.readInt();
        mode = ModoOperacao.fromCodigo(in.readString());
        observacao = in.readString();
        sequenciaEvidencia = in.readInt();
        imageName = in.readString();
        imageUri = in.readParcelable(Uri.class.getClassLoader());
        nroOS = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(codigoCheckin);
        out.writeInt(codigoFilial);
        out.writeInt(codigoParteVeiculo);
        out.writeInt(codigoTipoVeiculo);
        out.writeString(descricaoParteVeiculo);
        out.writeInt(position);
        out.writeString(mode == null ? null : mode.getCodigo());
        out.writeString(observacao);
        out.writeInt(sequenciaEvidencia);
        out.writeString(imageName);
        out.writeParcelable(imageUri, flags);
        out.writeInt(nroOS);
    }

    @Override
    public int describeContents() { return 0; }

    public static final Creator<EvidenciaMultipart> CREATOR = new Creator<EvidenciaMultipart>() {
        @Override
        public EvidenciaMultipart createFromParcel(Parcel in) { return new EvidenciaMultipart(in); }

        @Override
        public EvidenciaMultipart[] newArray(int size) { return new EvidenciaMultipart[size]; }
    };

    public int getCodigoCheckin() { return codigoCheckin; }
    public void setCodigoCheckin(int codigoCheckin) { this.codigoCheckin = codigoCheckin; }
    public int getCodigoFilial() { return codigoFilial; }
    public void setCodigoFilial(int codigoFilial) { this.codigoFilial = codigoFilial; }
    public int getCodigoParteVeiculo() { return codigoParteVeiculo; }
    public void setCodigoParteVeiculo(int codigoParteVeiculo) { this.codigoParteVeiculo = codigoParteVeiculo; }
    public int getCodigoTipoVeiculo() { return codigoTipoVeiculo; }
    public void setCodigoTipoVeiculo(int codigoTipoVeiculo) { this.codigoTipoVeiculo = codigoTipoVeiculo; }
    public String getDescricaoParteVeiculo() { return descricaoParteVeiculo; }
    public void setDescricaoParteVeiculo(String descricao) { this.descricaoParteVeiculo = descricao; }
    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }
    public ModoOperacao getMode() { return mode; }
    public void setMode(ModoOperacao mode) { this.mode = mode; }
    public String getObservacao() { return observacao; }
    public void setObservacao(String observacao) { this.observacao = observacao; }
    public int getSequenciaEvidencia() { return sequenciaEvidencia; }
    public void setSequenciaEvidencia(int sequenciaEvidencia) { this.sequenciaEvidencia = sequenciaEvidencia; }
    public String getImageName() { return imageName; }
    public void setImageName(String imageName) { this.imageName = imageName; }
    public Uri getImageUri() { return imageUri; }
    public void setImageUri(Uri imageUri) { this.imageUri = imageUri; }
    public int getNroOS() { return nroOS; }
    public void setNroOS(int nroOS) { this.nroOS = nroOS; }
}
