package br.com.zenmeren.localdatabase.repository;

import br.com.zenmeren.localdatabase.SQLiteServer;
import br.com.zenmeren.localdatabase.dto.ContingenciaIncremental;
import br.com.zenmeren.localdatabase.exception.SqliteExecutionException;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Essa classe tem a função de persistir o controle de contingências incrementais em um banco de dados local
 */
public class ContingenciaIncrementalRepository {

    private static final Logger LOG = LoggerFactory.getLogger(ContingenciaIncrementalRepository.class);

    /**
     * This must stay below LOG. Static fields initialize in textual order, and the constructor
     * logs while starting the timer, so LOG has to be set before this line runs. Loading the class
     * starts the cleanup task.
     */
    private static final ContingenciaIncrementalRepository INSTANCE = new ContingenciaIncrementalRepository();

    private static final String TABELA_CONTINGENCIA_INCREMENTAL_CTRL = "contingencia_incremental_ctrl";
    private static final String COLUNA_CHAVE_NORMAL = "chave_acesso_normal";
    private static final String COLUNA_CHAVE_OFF = "chave_acesso_off";
    private static final String COLUNA_NOME_ARQUIVO = "nome_arquivo";
    private static final String COLUNA_AMBIENTE = "ambiente";
    private static final String COLUNA_RETORNO = "retorno";
    private static final String COLUNA_SERIE = "serie";
    private static final String COLUNA_EMITENTE = "emitente";
    private static final String COLUNA_ID = "id";

    private static final String TIME_TASK_NAME = "Limpador_Contingencia_Incremental";
    private static final long DURACAO_12_HORAS = 43_200_000L; // em milisegundos
    private static final int QUANTIDADE_DIAS_EXCLUSAO = 2; // registros acima de X dias serão excluídos

    /**
     * This is written by the timer thread and read by getLastCleanup without a lock, so volatile
     * makes the latest value visible to readers.
     */
    private volatile Date lastCleanup = null; // registrar quando foi a última limpeza

    private ContingenciaIncrementalRepository() {
        inicialializarTaskDeLimpeza();
    }

    public static ContingenciaIncrementalRepository getInstance() {
        return INSTANCE;
    }

    /**
     * Duplica as aspas simples para que o valor possa ser usado dentro de um literal SQL.
     */
    private static String escapar(Object valor) {
        // String.valueOf turns a null value into the text "null". A null field is therefore stored
        // as the quoted string 'null', not as SQL NULL.
        return String.valueOf(valor).replace("'", "''");
    }

    public synchronized void salvar(ContingenciaIncremental contingencia) {
        // Ambiente and serie are appended unquoted as numeric literals. Every other value is
        // quoted and passed through escapar.
        String sql = new StringBuilder("INSERT INTO ").append(TABELA_CONTINGENCIA_INCREMENTAL_CTRL)
                .append(" (").append(COLUNA_ID)
                .append(", ").append(COLUNA_CHAVE_NORMAL)
                .append(", ").append(COLUNA_CHAVE_OFF)
                .append(", ").append(COLUNA_NOME_ARQUIVO)
                .append(", ").append(COLUNA_AMBIENTE)
                .append(", ").append(COLUNA_RETORNO)
                .append(", ").append(COLUNA_SERIE)
                .append(", ").append(COLUNA_EMITENTE)
                .append(") VALUES ( '")
                .append(escapar(contingencia.getId())).append("', '")
                .append(escapar(contingencia.getChaveNormal())).append("', '")
                .append(escapar(contingencia.getChaveOff())).append("', '")
                .append(escapar(contingencia.getNomeArquivo())).append("', ")
                .append(contingencia.getAmbiente()).append(", '")
                .append(escapar(contingencia.getRetorno())).append("', ")
                .append(contingencia.getSerie()).append(", '")
                .append(escapar(contingencia.getEmitente())).append("' )")
                .toString();

        LOG.debug("Persistindo novo registro: {}", sql);

        try {
            SQLiteServer.executeUpdate(sql);
        } catch (SQLException e) {
            // The failure is logged and thrown, so the caller knows the row was not written.
            LOG.error(new StringBuilder("Falha ao salvar: ").append(contingencia).toString(), e);
            throw new SqliteExecutionException(e);
        }
    }

    /**
     * Returns null when no row matches. The casts require the result map to hold Integer for
     * ambiente and serie.
     */
    public synchronized ContingenciaIncremental find(String id) {
        String sql = new StringBuilder("SELECT * FROM ").append(TABELA_CONTINGENCIA_INCREMENTAL_CTRL)
                .append(" WHERE ").append(COLUNA_ID)
                .append(" = '").append(escapar(id)).append("'")
                .toString();

        LOG.trace("Buscando registro: {}", sql);

        List<Map<String, Object>> resultadoConsulta = obterResultadoQuery(sql);
        if (CollectionUtils.isNotEmpty(resultadoConsulta)) {
            ContingenciaIncremental contingencia = new ContingenciaIncremental();
            // vai ser sempre o primeiro registro consultado pelo id
            Map<String, Object> row = resultadoConsulta.get(0);
            contingencia.setId((String) row.get(COLUNA_ID));
            contingencia.setChaveNormal((String) row.get(COLUNA_CHAVE_NORMAL));
            contingencia.setChaveOff((String) row.get(COLUNA_CHAVE_OFF));
            contingencia.setNomeArquivo((String) row.get(COLUNA_NOME_ARQUIVO));
            contingencia.setAmbiente((Integer) row.get(COLUNA_AMBIENTE));
            contingencia.setRetorno((String) row.get(COLUNA_RETORNO));
            contingencia.setSerie((Integer) row.get(COLUNA_SERIE));
            contingencia.setEmitente((String) row.get(COLUNA_EMITENTE));
            return contingencia;
        }
        return null;
    }

    /**
     * A failed query is logged and thrown as SqliteExecutionException, so it is not taken for no
     * rows.
     */
    protected List<Map<String, Object>> obterResultadoQuery(String sql) {
        try {
            return SQLiteServer.executeQuery(sql);
        } catch (SQLException ex) {
            LOG.error(new StringBuilder("Falha ao consultar contingencia incremental. SQL: ").append(sql).toString(), ex);
            throw new SqliteExecutionException(ex);
        }
    }

    /**
     * Rows whose nome_arquivo is exactly this name.
     */
    public synchronized List<Map<String, Object>> findByNomeArquivo(String nomeArquivo) {
        String sql = new StringBuilder("SELECT * FROM ").append(TABELA_CONTINGENCIA_INCREMENTAL_CTRL)
                .append(" WHERE ").append(COLUNA_NOME_ARQUIVO)
                .append(" = '").append(escapar(nomeArquivo)).append("'")
                .toString();

        LOG.trace("Buscando registro: {}", sql);

        return obterResultadoQuery(sql);
    }

     /**
     * Verifica se o arquivo já foi processado anteriormente em contingência incremental.
     * @param nomeArquivo Nome do arquivo que estamos processando
     * @return Se se provar que já passamos por esse arquivo ou não.
     */
    public boolean existeProcessamentoAnteriorContingencia(String nomeArquivo) {

        List<Map<String, Object>> resultadoConsulta = findByNomeArquivo(nomeArquivo);
        if (CollectionUtils.isNotEmpty(resultadoConsulta)) {

            // encontrou tuplas com o nome do arquivo; só conta como processado
            // se alguma delas já tiver a chave off preenchida
            for (Map<String, Object> tupla : resultadoConsulta) {
                String chaveOff = (String) tupla.get(COLUNA_CHAVE_OFF);
                // The "null" text check is needed because salvar and
                // atualizarStatusAndChaveAcessoOff store a null chave off as the string 'null'.
                if (chaveOff != null && !chaveOff.equals("null")) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * If no row has this id, nothing is updated and no error is reported.
     */
    public synchronized void atualizarStatus(String id, String statusRetorno) {
        String sql = new StringBuilder("UPDATE ").append(TABELA_CONTINGENCIA_INCREMENTAL_CTRL)
                .append(" set ").append(COLUNA_RETORNO)
                .append(" = '").append(escapar(statusRetorno))
                .append("' WHERE ").append(COLUNA_ID)
                .append(" = '").append(escapar(id)).append("'")
                .toString();

        LOG.debug("Atualizando registro: {}", sql);

        try {
            SQLiteServer.executeUpdate(sql);
        } catch (SQLException e) {
            LOG.error("Falha ao atualizar status do retorno!!", e);
            throw new SqliteExecutionException(e);
        }
    }

    public synchronized void atualizarStatusAndChaveAcessoOff(String id, String statusRetorno, String chaveAcessoOff) {
        String sql = new StringBuilder("UPDATE ").append(TABELA_CONTINGENCIA_INCREMENTAL_CTRL)
                .append(" set ").append(COLUNA_RETORNO)
                .append(" = '").append(escapar(statusRetorno))
                .append("', ").append(COLUNA_CHAVE_OFF)
                .append(" = ").append("'").append(escapar(chaveAcessoOff)).append("'")
                .append(" WHERE ").append(COLUNA_ID)
                .append(" = '").append(escapar(id)).append("'")
                .toString();

        LOG.debug("Atualizando registro: {}", sql);

        try {
            SQLiteServer.executeUpdate(sql);
        } catch (SQLException e) {
            LOG.error("Falha ao atualizar status do retorno!!", e);
            throw new SqliteExecutionException(e);
        }
    }

    /**
     * Data da última limpeza executada com sucesso.
     */
    public Date getLastCleanup() {
        return lastCleanup;
    }

    /**
     * Constrói a tarefa de limpeza de registros antigos que contém a conclusão das operações realizadas.
     * Executa na inicializacao da aplicacao e depois periodicamente. <br/>
     * Verifica por registros obsoletos a cada: 12 horas (variável de constante).
     */
    private void inicialializarTaskDeLimpeza() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                limparRegistrosAntigos();
            }
        };
        // The true flag makes this a daemon thread, so it does not keep the JVM alive. If an
        // unchecked exception escapes run, this Timer is cancelled and no later cleanup runs.
        Timer timer = new Timer(TIME_TASK_NAME, true);
        // Delay 0 runs the first cleanup at once, during construction. After that, each run starts
        // 12 hours after the previous one was scheduled.
        timer.schedule(task, 0, DURACAO_12_HORAS);

        LOG.info("Iniciado task para exclusao dos registros de contingencia incremental antigos, executada a cada 12 horas. "
                + "Excluira mais antigas que: {} dias.", QUANTIDADE_DIAS_EXCLUSAO);
    }

    /**
     * Exclui da base local (SQLite) todos os registros criados há mais de X dias.
     * A quantidade de dias é indicada pela constante QUANTIDADE_DIAS_EXCLUSAO.
     */
    private void limparRegistrosAntigos() {

        Calendar calendar = Calendar.getInstance();
        // The cutoff is now minus QUANTIDADE_DIAS_EXCLUSAO days. A run at 10:00 deletes rows
        // created before 10:00 two days earlier.
        calendar.add(Calendar.DATE, -QUANTIDADE_DIAS_EXCLUSAO); // decrementar X dias da data atual

        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("pt", "BR"));
        String dataFormatada = formatter.format(calendar.getTime());

        // datetime() on both sides compares the values without any time-zone conversion.
        // created_at must be written in the same local time as this formatted cutoff.
        String sql = new StringBuilder("DELETE FROM ").append(TABELA_CONTINGENCIA_INCREMENTAL_CTRL)
                .append(" WHERE datetime(created_at) < datetime('").append(dataFormatada).append("') ")
                .toString();

        LOG.info("Executando task de limpeza: {}", sql);

        try {
            SQLiteServer.executeUpdate(sql);
            // This is set only after the DELETE succeeds, so a failed run leaves the previous
            // value in place.
            lastCleanup = new Date();
        } catch (SQLException e) {
            LOG.error("Falha ao excluir os resultados de operacoes anteriores:", e);
        }
    }
}
