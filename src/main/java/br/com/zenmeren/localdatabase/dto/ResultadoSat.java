/*
 * Mutable holder for one result, with a document number, a response text, a Date, a session number
 * and an access key. It has plain accessors and a readable toString.
 */
package br.com.zenmeren.localdatabase.dto;

import java.util.Date;

public class ResultadoSat {
    private String numeroDocumento;
    private String resposta;
    /**
     * setDate keeps the caller's Date reference and getDate returns that same object, so later
     * changes to that Date show up here.
     */
    private Date date;
    private Integer sessao;
    private String chaveAcesso;

    public String getNumeroDocumento() {
        return numeroDocumento;
    }

    public void setNumeroDocumento(String numeroDocumento) {
        this.numeroDocumento = numeroDocumento;
    }

    public String getResposta() {
        return resposta;
    }

    public void setResposta(String resposta) {
        this.resposta = resposta;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Integer getSessao() {
        return sessao;
    }

    public void setSessao(Integer sessao) {
        this.sessao = sessao;
    }

    public String getChaveAcesso() {
        return chaveAcesso;
    }

    public void setChaveAcesso(String chaveAcesso) {
        this.chaveAcesso = chaveAcesso;
    }

    @Override
    public String toString() {
        // Wraps numeroDocumento and resposta in single quotes but prints chaveAcesso bare. A null
        // field appears as the text null, and date prints through Date.toString.
        return "ResultadoSat{"
                + "numeroDocumento='" + numeroDocumento + '\''
                + ", resposta='" + resposta + '\''
                + ", date=" + date
                + ", sessao=" + sessao
                + ", chaveAcesso=" + chaveAcesso
                + '}';
    }
}
