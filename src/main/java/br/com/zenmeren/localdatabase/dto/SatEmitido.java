/*
 * Mutable holder of five text values for one issued record, with a getter and setter for each.
 * Every field is a String, including the total and the date, so any number or date formatting must
 * happen before the setter is called.
 */
package br.com.zenmeren.localdatabase.dto;

public class SatEmitido {
    private String chaveAcesso;
    private String assinaturaQRCode;
    private String dataNoFormatoSAT;
    private String valorTotal;
    private String cnpjCNPJDest;

    public String getChaveAcesso() {
        return chaveAcesso;
    }

    public void setChaveAcesso(String chaveAcesso) {
        this.chaveAcesso = chaveAcesso;
    }

    /**
     * The accessor pair is named AssinaturaQrCode while the field is assinaturaQRCode, so
     * bean-style property lookup sees assinaturaQrCode.
     */
    public String getAssinaturaQrCode() {
        return assinaturaQRCode;
    }

    public void setAssinaturaQrCode(String assinaturaQRCode) {
        this.assinaturaQRCode = assinaturaQRCode;
    }

    public String getDataNoFormatoSAT() {
        return dataNoFormatoSAT;
    }

    public void setDataNoFormatoSAT(String dataNoFormatoSAT) {
        this.dataNoFormatoSAT = dataNoFormatoSAT;
    }

    public String getValorTotal() {
        return valorTotal;
    }

    public void setValorTotal(String valorTotal) {
        this.valorTotal = valorTotal;
    }

    public String getCnpjCNPJDest() {
        return cnpjCNPJDest;
    }

    public void setCnpjCNPJDest(String cnpjCNPJDest) {
        this.cnpjCNPJDest = cnpjCNPJDest;
    }
}
