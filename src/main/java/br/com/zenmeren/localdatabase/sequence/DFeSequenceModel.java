/*
 * Holds one sequence state: the next number for a serie, modelo, cnpj and tipoAmbiente
 * combination, plus a modification Date. The Date can be given directly or as yyyy-MM-dd HH:mm:ss
 * text, and read back in that form. equals and hashCode use only the five non-date fields, so a
 * newer modification time does not make the entry a different key.
 */
package br.com.zenmeren.localdatabase.sequence;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

public class DFeSequenceModel {

    private Integer proximoNumero;
    private Integer serie;
    private Integer modelo;
    private String cnpj;
    private Integer tipoAmbiente;
    /**
     * Excluded from equals and hashCode; null after the five-argument constructor.
     */
    private Date dataModificacao;

    public DFeSequenceModel() {
    }

    public DFeSequenceModel(Integer proximoNumero, Integer serie, Integer modelo, String cnpj, Integer tipoAmbiente) {
        this.setProximoNumero(proximoNumero);
        this.setSerie(serie);
        this.setModelo(modelo);
        this.setCnpj(cnpj);
        this.setTipoAmbiente(tipoAmbiente);
    }

    /**
     * Delegates to setDataModificacaoTimestamp, so bad text throws ParseException and null text
     * leaves the date null.
     */
    public DFeSequenceModel(Integer proximoNumero, Integer serie, Integer modelo, String cnpj, Integer tipoAmbiente, String dataModificacao) throws ParseException {
        this.setProximoNumero(proximoNumero);
        this.setSerie(serie);
        this.setModelo(modelo);
        this.setCnpj(cnpj);
        this.setTipoAmbiente(tipoAmbiente);
        this.setDataModificacaoTimestamp(dataModificacao);
    }

    public DFeSequenceModel(Integer proximoNumero, Integer serie, Integer modelo, String cnpj, Integer tipoAmbiente, Date dataModificacao) {
        this.setProximoNumero(proximoNumero);
        this.setSerie(serie);
        this.setModelo(modelo);
        this.setCnpj(cnpj);
        this.setTipoAmbiente(tipoAmbiente);
        this.setDataModificacao(dataModificacao);
    }

    public Integer getProximoNumero() {
        return proximoNumero;
    }

    public void setProximoNumero(Integer proximoNumero) {
        this.proximoNumero = proximoNumero;
    }

    public Integer getSerie() {
        return serie;
    }

    public void setSerie(Integer serie) {
        this.serie = serie;
    }

    public Integer getModelo() {
        return modelo;
    }

    public void setModelo(Integer modelo) {
        this.modelo = modelo;
    }

    public String getCnpj() {
        return cnpj;
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }

    public Integer getTipoAmbiente() {
        return tipoAmbiente;
    }

    public void setTipoAmbiente(Integer tipoAmbiente) {
        this.tipoAmbiente = tipoAmbiente;
    }

    public Date getDataModificacao() {
        return dataModificacao;
    }

    public void setDataModificacao(Date dataModificacao) {
        this.dataModificacao = dataModificacao;
    }
    public String getDataModificacaoTimestamp() {
        // Formats in the default time zone to whole seconds, so milliseconds are dropped; a fresh
        // SimpleDateFormat per call keeps the non-thread-safe formatter unshared.
        return dataModificacao == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(dataModificacao);
    }

    public void setDataModificacaoTimestamp(String dataModificacao) throws ParseException {
        // Parsing is lenient and uses the default time zone: out-of-range fields roll over instead
        // of failing, and text after a valid prefix may be ignored.
        this.dataModificacao = dataModificacao == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dataModificacao);
    }

    @Override
    public int hashCode() {
        // Product of 37 and each non-null field's hash, with nulls skipped and overflow wrapping.
        // Example: cnpj null, modelo 4, tipoAmbiente 2, proximoNumero 10 and serie 1 give 37 × 4 ×
        // 2 × 10 × 1 = 2960. A zero field zeroes the whole hash, and the product ignores which
        // field holds which value. It stays consistent with equals, which compares the same five
        // fields.
        int h = 37;

        if (this.getCnpj() != null) {
            h *= this.getCnpj().hashCode();
        }

        if (this.getModelo() != null) {
            h *= this.getModelo();
        }

        if (this.getTipoAmbiente() != null) {
            h *= this.getTipoAmbiente();
        }

        if (this.getProximoNumero() != null) {
            h *= this.getProximoNumero();
        }

        if (this.getSerie() != null) {
            h *= this.getSerie();
        }

        return h;
    }

    @Override
    public boolean equals(Object obj) {
        // Null and non-DFeSequenceModel arguments return false; each field pair is compared with
        // Objects.equals, so a null matches only a null.
        if (obj instanceof DFeSequenceModel) {
            DFeSequenceModel d = (DFeSequenceModel) obj;

            if (Objects.equals(d.getCnpj(), this.getCnpj())) {
                if (Objects.equals(d.getModelo(), this.getModelo())) {
                    if (Objects.equals(d.getTipoAmbiente(), this.getTipoAmbiente())) {
                        if (Objects.equals(d.getProximoNumero(), this.getProximoNumero())) {
                            if (Objects.equals(d.getSerie(), this.getSerie())) {
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        }

        return false;
    }

    @Override
    public String toString() {
        // dataModificacao prints through Date.toString rather than in the timestamp format.
        final StringBuilder sb = new StringBuilder("DFeSequenceModel{");
        sb.append("proximoNumero='").append(proximoNumero).append('\'');
        sb.append(", serie='").append(serie).append('\'');
        sb.append(", ").append("cnpj=").append(cnpj);
        sb.append(", tipoAmbiente=").append(tipoAmbiente);
        sb.append(", modelo=").append(modelo);
        sb.append(", dataModificacao=").append(dataModificacao);
        sb.append('}');
        return sb.toString();
    }
}
