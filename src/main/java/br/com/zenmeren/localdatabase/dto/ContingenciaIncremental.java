/*
 * Plain data holder for one contingency record, with getters and setters for each field. The
 * status text in retorno is what the two boolean checks read. They compare it against fixed
 * literals, so a status counts only if the stored string matches one of them exactly.
 */
package br.com.zenmeren.localdatabase.dto;

public class ContingenciaIncremental {

    private String id;
    private String chaveNormal;
    private String chaveOff;
    private String nomeArquivo;
    private Integer ambiente;
    private String retorno;
    private Integer serie;
    private String emitente;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChaveNormal() {
        return chaveNormal;
    }

    public void setChaveNormal(String chaveNormal) {
        this.chaveNormal = chaveNormal;
    }

    public String getChaveOff() {
        return chaveOff;
    }

    public void setChaveOff(String chaveOff) {
        this.chaveOff = chaveOff;
    }

    public String getNomeArquivo() {
        return nomeArquivo;
    }

    public void setNomeArquivo(String nomeArquivo) {
        this.nomeArquivo = nomeArquivo;
    }

    public Integer getAmbiente() {
        return ambiente;
    }

    public void setAmbiente(Integer ambiente) {
        this.ambiente = ambiente;
    }

    public String getRetorno() {
        return retorno;
    }

    public void setRetorno(String retorno) {
        this.retorno = retorno;
    }

    public Integer getSerie() {
        return serie;
    }

    public void setSerie(Integer serie) {
        this.serie = serie;
    }
    
    public String getEmitente() {
        return emitente;
    }
    
    public void setEmitente(String emitente) {
        this.emitente = emitente;
    }
    
    /**
     * True for AGUARDANDO or AGUARDANDO_OFF. A null retorno gives false because the literal is the
     * receiver of equals, and the match is case-sensitive.
     */
    public boolean isAguardando() {
        return "AGUARDANDO".equals(retorno) || "AGUARDANDO_OFF".equals(retorno);
    }

    /**
     * Overlaps with isAguardando on AGUARDANDO_OFF, so such a record is both waiting and
     * delivered. AGUARDANDO alone is waiting but not delivered, and null or any other text gives
     * false for both checks.
     */
    public boolean isRetornoEntregue() {
        return "AGUARDANDO_OFF".equals(retorno) || "OFF".equals(retorno) || "NORMAL".equals(retorno);
    }
    
}
