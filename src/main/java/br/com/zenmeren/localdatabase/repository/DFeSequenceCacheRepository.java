/*
 * Keeps a local SQLite cache of sequence numbers, each keyed by orderId, cnpj, modelo, serie and
 * tipoAmbiente, through one shared instance and SQLiteServer. Each method builds SQL text by
 * concatenation and runs it with executeUpdate or executeQuery. Text values are quoted and passed
 * through escapar, while numbers are appended bare. Every method declares SQLException and does
 * not catch it, except createWithRetry, which hands it to RetryUtils. reinicializa, getAll,
 * deleteWhereDataBefore and deleteAll are synchronized on the instance, while create, find and
 * delete are not, so those can run alongside them.
 */
package br.com.zenmeren.localdatabase.repository;

import br.com.zenmeren.localdatabase.SQLiteServer;
import br.com.zenmeren.localdatabase.retry.RetryResponse;
import br.com.zenmeren.localdatabase.retry.RetryUtils;
import br.com.zenmeren.localdatabase.sequence.DFeSequenceCacheModel;
import br.com.zenmeren.util.Data;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;

/**
 * Essa classe tem a função de persistir a sequencia de uma série e modelo em um cache local (SQLITE).
 */
public class DFeSequenceCacheRepository {

    private static final Logger LOG = Logger.getLogger(DFeSequenceCacheRepository.class);

    /**
     * Eagerly built singleton. The empty constructor creates no table and schedules no work, so
     * dfe_sequence_cache must already exist in the database SQLiteServer opens.
     */
    private static final DFeSequenceCacheRepository INSTANCE = new DFeSequenceCacheRepository();

    /**
     * These names are used both in the SQL and as the keys read back from each result row map in
     * getAll and find, so they must match the table's column names exactly.
     */
    private static final String TABELA_DFE_SEQUENCE_CACHE = "dfe_sequence_cache";
    private static final String COLUNA_CNPJ = "cnpj";
    private static final String COLUNA_DATA = "data";
    private static final String COLUNA_MODELO = "modelo";
    private static final String COLUNA_NUMERO_RETORNADO = "numeroRetornado";
    private static final String COLUNA_ORDER_ID = "orderId";
    private static final String COLUNA_SERIE = "serie";
    private static final String COLUNA_TIPO_AMBIENTE = "tipoAmbiente";

    private DFeSequenceCacheRepository() {
    }

    public static DFeSequenceCacheRepository getInstance() {
        return INSTANCE;
    }

    /**
     * Duplica as aspas simples para que o valor possa ser usado dentro de um literal SQL.
     */
    private static String escapar(Object valor) {
        return String.valueOf(valor).replace("'", "''");
    }

    /**
     * When data is null it is set to the current time on the caller's own object, so the caller
     * sees the timestamp that was stored. serie, tipoAmbiente, modelo and numeroRetornado go in as
     * bare numbers, so a null one becomes the SQL keyword NULL. The timestamp is quoted as is.
     */
    public void create(DFeSequenceCacheModel seqCache) throws SQLException {
        if (seqCache.getData() == null) {
            seqCache.setData(new Date());
        }
        String sql = new StringBuilder("INSERT INTO ").append(TABELA_DFE_SEQUENCE_CACHE)
                .append(" (").append(COLUNA_ORDER_ID).append(", ").append(COLUNA_SERIE)
                .append(", ").append(COLUNA_TIPO_AMBIENTE).append(", ").append(COLUNA_CNPJ)
                .append(", ").append(COLUNA_MODELO).append(", ").append(COLUNA_DATA)
                .append(", ").append(COLUNA_NUMERO_RETORNADO).append(")  VALUES (")
                .append("'").append(escapar(seqCache.getOrderId())).append("', ")
                .append(seqCache.getSerie()).append(", ")
                .append(seqCache.getTipoAmbiente()).append(", '")
                .append(escapar(seqCache.getCnpj())).append("', ")
                .append(seqCache.getModelo()).append(", '")
                .append(seqCache.getDataTimestamp()).append("', ")
                .append(seqCache.getNumeroRetornado())
                .append(")")
                .toString();

        LOG.info(new StringBuilder("Inserindo novo registro em 'dfe_sequence': ").append(seqCache).toString());

        // res is the affected-row count and is only logged. A plain single-row insert reports 1.
        int res = SQLiteServer.executeUpdate(sql);
        LOG.debug(new StringBuilder().append(res).append(" linha(s) afetada(s) ").toString());
    }

    public void createWithRetry(DFeSequenceCacheModel seqCache) throws SQLException {
        LOG.info("Vou iniciar a criação do DFeSequenceCacheModel - 3 tentativas com o intervalo de 1000 ms entre elas.");

        // The lambda stores an SQLException in the response instead of throwing it, so RetryUtils
        // decides whether to call it again. The first call to create sets data on seqCache, so
        // every later attempt stores the same timestamp.
        RetryUtils.tryWithInterval(() -> {
            RetryResponse<Void, SQLException> response = new RetryResponse<>();
            try {
                create(seqCache);
            } catch (SQLException e) {
                response.setException(e);
            }

            return response;
        });
    }

    /**
     * Exclui todos os registros existentes e insere os registros da lista informada. <br/>
     *
     * @param lista Lista de objetos de {@link DFeSequenceCacheModel} a serem reinicializados.
     * @throws SQLException
     */
    public synchronized void reinicializa(List<DFeSequenceCacheModel> lista) throws SQLException {
        // EXCLUI TODOS
        LOG.info("Excluindo todos os registros de 'dfe_sequence_cache' para atualiza-los");
        // The delete runs before the empty check, so a null or empty list leaves the table empty.
        // The delete and the insert are separate statements, so if the insert throws, the deleted
        // rows stay deleted.
        deleteAll();
        // AGORA INSERE TODOS DE NOVO

        if (CollectionUtils.isEmpty(lista)) {
            LOG.info("Nenhum item a inserir/atualizar");
            return;
        }

        LOG.info(new StringBuilder("Inserindo ").append(lista.size()).append(" novos registros em 'dfe_sequence' (nao incrementa numeros)").toString());

        StringBuilder sql = new StringBuilder("INSERT INTO ").append(TABELA_DFE_SEQUENCE_CACHE)
                .append(" (").append(COLUNA_CNPJ).append(", ").append(COLUNA_DATA)
                .append(", ").append(COLUNA_MODELO).append(", ").append(COLUNA_NUMERO_RETORNADO)
                .append(", ").append(COLUNA_ORDER_ID).append(", ").append(COLUNA_SERIE)
                .append(", ").append(COLUNA_TIPO_AMBIENTE).append(") ");

        // The first SELECT gets no prefix and every later one is preceded by UNION ALL. For two
        // items this gives INSERT INTO dfe_sequence_cache (cnpj, ...) SELECT ... UNION ALL SELECT
        // ..., which inserts both rows in one executeUpdate.
        boolean addUnionAll = false;
        for (DFeSequenceCacheModel d : lista) {
            if (d.getData() == null) {
                d.setData(new Date());
            }
            if (addUnionAll) {
                sql.append(" UNION ALL ");
            } else {
                addUnionAll = true;
            }
            // SQLite matches the SELECT values to the column list by position, not by the AS
            // aliases. The value order here must therefore stay cnpj, data, modelo,
            // numeroRetornado, orderId, serie, tipoAmbiente, which differs from the order create
            // uses.
            sql.append(" SELECT '").append(escapar(d.getCnpj())).append("' AS '").append(COLUNA_CNPJ).append("', '")
                    .append(d.getDataTimestamp()).append("' AS '").append(COLUNA_DATA).append("', ")
                    .append(d.getModelo()).append(" AS '").append(COLUNA_MODELO).append("', ")
                    .append(d.getNumeroRetornado()).append(" AS '").append(COLUNA_NUMERO_RETORNADO).append("', '")
                    .append(escapar(d.getOrderId())).append("' AS '").append(COLUNA_ORDER_ID).append("', ")
                    .append(d.getSerie()).append(" AS '").append(COLUNA_SERIE).append("', ")
                    .append(d.getTipoAmbiente()).append(" AS '").append(COLUNA_TIPO_AMBIENTE).append("' ");
        }

        int res = SQLiteServer.executeUpdate(sql.toString());
        LOG.debug(new StringBuilder().append(res).append(" linha(s) afetada(s) ").toString());
    }

    /**
     * Returns null rather than an empty list when the table has no rows, so callers must check for
     * null. The casts require the result map to hold Integer for modelo, numeroRetornado, serie
     * and tipoAmbiente. data is converted through Data.asDate.
     */
    public synchronized List<DFeSequenceCacheModel> getAll() throws SQLException {
        LOG.info("Obtendo todos os registros de 'dfe_sequence_cache' (nao incrementa numeros)");

        String sql = "SELECT cnpj, data, modelo, numeroRetornado, orderId, serie, tipoAmbiente FROM dfe_sequence_cache";

        List<Map<String, Object>> result = SQLiteServer.executeQuery(sql);

        if (CollectionUtils.isNotEmpty(result)) {
            List<DFeSequenceCacheModel> list = new ArrayList<>();

            for (Map<String, Object> row : result) {
                String cnpj = (String) row.get(COLUNA_CNPJ);
                Date data = Data.asDate(row.get(COLUNA_DATA));
                Integer modelo = (Integer) row.get(COLUNA_MODELO);
                Integer numeroRetornado = (Integer) row.get(COLUNA_NUMERO_RETORNADO);
                String orderId = (String) row.get(COLUNA_ORDER_ID);
                Integer serie = (Integer) row.get(COLUNA_SERIE);
                Integer tipoAmbiente = (Integer) row.get(COLUNA_TIPO_AMBIENTE);

                list.add(new DFeSequenceCacheModel(numeroRetornado, orderId, serie, modelo, cnpj, tipoAmbiente, data));
            }

            LOG.info(new StringBuilder("Retornando ").append(list.size()).append(" registros").toString());

            return list;
        } else {
            LOG.info("Nenhum registro encontrado em 'dfe_sequence_cache'");
            return null;
        }
    }

    /**
     * Not synchronized. orderId must match exactly. With no ORDER BY, which matching row comes
     * first is not defined. Serie is not part of the filter.
     */
    public DFeSequenceCacheModel find(String orderId, String cnpj, Integer modelo, Integer tipoAmbiente) throws SQLException {

        LOG.info(new StringBuilder("Obtendo registro de 'dfe_sequence' por: ")
                .append("orderId '").append(orderId).append("' | ")
                .append("cnpj '").append(cnpj).append("' | ")
                .append("modelo '").append(modelo).append("' | ")
                .append("ambiente '").append(tipoAmbiente).append("'")
                .toString());

        // Only data, numeroRetornado and serie are read from the row; the other fields of the
        // result come straight from the arguments. A null modelo or tipoAmbiente is appended as =
        // null, which SQL never treats as true, so no row is found and null is returned.
        String sql = new StringBuilder("SELECT data, numeroRetornado, serie FROM ").append(TABELA_DFE_SEQUENCE_CACHE)
                .append(" WHERE ").append(COLUNA_ORDER_ID).append(" = '").append(escapar(orderId)).append("' ")
                .append(" and ").append(COLUNA_CNPJ).append(" = '").append(escapar(cnpj)).append("'")
                .append(" and ").append(COLUNA_MODELO).append(" = ").append(modelo)
                .append(" and ").append(COLUNA_TIPO_AMBIENTE).append(" = ").append(tipoAmbiente)
                .toString();

        List<Map<String, Object>> result = SQLiteServer.executeQuery(sql);
        if (CollectionUtils.isNotEmpty(result)) {
            // Only the first matching row is used, and any others are ignored.
            Map<String, Object> row = result.get(0);

            Integer numeroRetornado = (Integer) row.get(COLUNA_NUMERO_RETORNADO);
            Integer serie = (Integer) row.get(COLUNA_SERIE);
            Date data = Data.asDate(row.get(COLUNA_DATA));

            DFeSequenceCacheModel retorno = new DFeSequenceCacheModel(numeroRetornado, orderId, serie, modelo, cnpj, tipoAmbiente, data);

            LOG.info(new StringBuilder("Retornando registro: ").append(retorno).toString());

            return retorno;
        } else {
            LOG.info(new StringBuilder("Registro nao consta em 'dfe_sequence_cache': ").append(orderId).toString());
            return null;
        }
    }

    /**
     * Unlike find, serie is part of the filter, so a row is deleted only when all five values
     * match. A null numeric argument compares as = null and deletes nothing. The method is not
     * synchronized.
     */
    public void delete(String orderId, String cnpj, Integer modelo, Integer serie, Integer tipoAmbiente) throws SQLException {

        LOG.info(new StringBuilder("Excluindo registro de 'dfe_sequence_cache': ")
                .append("orderId '").append(orderId).append("' | ")
                .append("cnpj '").append(cnpj).append("' | ")
                .append("modelo '").append(modelo).append("' | ")
                .append("serie '").append(serie).append("' | ")
                .append("ambiente '").append(tipoAmbiente).append("'")
                .toString());

        String sql = new StringBuilder("DELETE FROM ").append(TABELA_DFE_SEQUENCE_CACHE)
                .append(" WHERE ").append(COLUNA_ORDER_ID).append(" = '").append(escapar(orderId)).append("'")
                .append("     and ").append(COLUNA_CNPJ).append(" = '").append(escapar(cnpj)).append("'")
                .append("     and ").append(COLUNA_SERIE).append(" = ").append(serie)
                .append("     and ").append(COLUNA_MODELO).append(" = ").append(modelo)
                .append("     and ").append(COLUNA_TIPO_AMBIENTE).append(" = ").append(tipoAmbiente)
                .toString();

        int res = SQLiteServer.executeUpdate(sql);
        LOG.debug(new StringBuilder().append(res).append(" linha(s) afetada(s) ").toString());
    }

    /**
     * The comparison is inclusive, so a row whose data equals the cutoff is also deleted. The
     * cutoff is formatted in the JVM default time zone with no zone suffix, and datetime() on both
     * sides makes the comparison chronological. A stored data value that datetime() cannot parse
     * yields NULL, so that row is kept.
     */
    public synchronized void deleteWhereDataBefore(Date data) throws SQLException {

        LOG.info(new StringBuilder("Excluindo registros em 'dfe_sequence_cache' com data anterior ou igual a '").append(data).append("'").toString());

        String dataStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(data);

        String sql = new StringBuilder("DELETE FROM ").append(TABELA_DFE_SEQUENCE_CACHE)
                .append(" WHERE datetime(").append(COLUNA_DATA).append(") <= datetime('").append(dataStr).append("') ")
                .toString();

        int res = SQLiteServer.executeUpdate(sql);
        LOG.debug(new StringBuilder().append(res).append(" linha(s) afetada(s) ").toString());
    }

    /**
     * This is private and, within this class, called only from reinicializa, which already holds
     * the instance lock. The nested synchronized call succeeds because Java monitors are
     * reentrant.
     */
    private synchronized void deleteAll() throws SQLException {
        LOG.info("Excluindo todos os registros 'dfe_sequence_cache'!");

        String sql = "delete from dfe_sequence_cache";

        int res = SQLiteServer.executeUpdate(sql);
        LOG.debug(new StringBuilder().append(res).append(" linha(s) afetada(s) ").toString());
    }
}
