/*
 * Holds one cached sequence entry: a returned number tied to an order id, serie, modelo, cnpj and
 * tipoAmbiente, plus a Date. The Date can be set directly or from yyyy-MM-dd HH:mm:ss text, and
 * the text getter formats it back the same way. equals and hashCode both use the six non-date
 * fields, so two entries that differ only in date count as the same key in hash-based collections.
 */
package br.com.zenmeren.localdatabase.sequence;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

public class DFeSequenceCacheModel {

    private Integer numeroRetornado;
    private String orderId;
    private Integer serie;
    private Integer modelo;
    private String cnpj;
    private Integer tipoAmbiente;
    /**
     * Left out of equals and hashCode; null unless it is set by one of the seven-argument
     * constructors or a setter.
     */
    private Date data;

    public DFeSequenceCacheModel() {
    }

    public DFeSequenceCacheModel(Integer numeroRetornado, String orderId, Integer serie, Integer modelo, String cnpj, Integer tipoAmbiente) {
        this.setNumeroRetornado(numeroRetornado);
        this.setOrderId(orderId);
        this.setSerie(serie);
        this.setModelo(modelo);
        this.setCnpj(cnpj);
        this.setTipoAmbiente(tipoAmbiente);
    }

    public DFeSequenceCacheModel(Integer numeroRetornado, String orderId, Integer serie, Integer modelo, String cnpj, Integer tipoAmbiente, Date data) {
        this.setNumeroRetornado(numeroRetornado);
        this.setOrderId(orderId);
        this.setSerie(serie);
        this.setModelo(modelo);
        this.setCnpj(cnpj);
        this.setTipoAmbiente(tipoAmbiente);
        this.setData(data);
    }

    /**
     * Parses data through setDataTimestamp, so a malformed string makes the constructor throw
     * ParseException, and a null string leaves data null.
     */
    public DFeSequenceCacheModel(Integer numeroRetornado, String orderId, Integer serie, Integer modelo, String cnpj, Integer tipoAmbiente, String data) throws ParseException {
        this.setNumeroRetornado(numeroRetornado);
        this.setOrderId(orderId);
        this.setSerie(serie);
        this.setModelo(modelo);
        this.setCnpj(cnpj);
        this.setTipoAmbiente(tipoAmbiente);
        this.setDataTimestamp(data);
    }

    public Integer getNumeroRetornado() {
        return numeroRetornado;
    }

    public void setNumeroRetornado(Integer numeroRetornado) {
        this.numeroRetornado = numeroRetornado;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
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

    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }

    public String getDataTimestamp() {
        // A new SimpleDateFormat per call keeps that non-thread-safe class unshared; formatting
        // uses the default time zone and stops at whole seconds, so milliseconds are dropped.
        return data == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(data);
    }

    public void setDataTimestamp(String data) throws ParseException {
        // Parsing is lenient and uses the default time zone, so out-of-range parts roll over, and
        // DateFormat.parse may ignore text after a valid prefix. A round trip through the getter
        // loses milliseconds.
        this.data = data == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(data);
    }

    @Override
    public int hashCode() {
        // Starts at 37 and multiplies in each non-null field, skipping nulls; int overflow wraps.
        // Example: modelo 2, serie 3 and every other field null give 37 × 2 × 3 = 222. A field
        // equal to zero makes the hash zero, and swapping values between fields keeps the same
        // product. Equal objects still hash equally, because equals checks the same six fields.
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

        if (this.getNumeroRetornado() != null) {
            h *= this.getNumeroRetornado();
        }

        if (this.getOrderId() != null) {
            h *= this.getOrderId().hashCode();
        }

        if (this.getSerie() != null) {
            h *= this.getSerie();
        }

        return h;
    }

    /**
     * Compares every field but data. A null field equals only a null field.
     */
    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false; instances of a subclass
        // pass the check.
        if (obj instanceof DFeSequenceCacheModel) {
            DFeSequenceCacheModel d = (DFeSequenceCacheModel) obj;

            if (Objects.equals(d.getCnpj(), this.getCnpj())) {
                if (Objects.equals(d.getModelo(), this.getModelo())) {
                    if (Objects.equals(d.getTipoAmbiente(), this.getTipoAmbiente())) {
                        if (Objects.equals(d.getNumeroRetornado(), this.getNumeroRetornado())) {
                            if (Objects.equals(d.getOrderId(), this.getOrderId())) {
                                if (Objects.equals(d.getSerie(), this.getSerie())) {
                                    return true;
                                }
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
        // data is printed with Date.toString, not in the yyyy-MM-dd HH:mm:ss form.
        final StringBuilder sb = new StringBuilder("DFeSequenceCacheModel{");
        sb.append("orderId='").append(orderId).append('\'');
        sb.append(", serie='").append(serie).append('\'');
        sb.append(", cnpj=").append(cnpj);
        sb.append(", modelo=").append(modelo);
        sb.append(", tipoAmbiente=").append(tipoAmbiente);
        sb.append(", data=").append(data);
        sb.append(", numeroRetornado=").append(numeroRetornado);
        sb.append('}');
        return sb.toString();
    }
}
