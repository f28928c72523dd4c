/*
 * Generic base for SQLite repositories: subclasses name a table and its columns, and the shared
 * methods build insert, delete and select statements with jOOQ, render them to SQL with bind
 * values, and run them through SQLiteServer. Each operation makes a fresh DSLContext that is used
 * only to render SQL in the SQLite dialect. Selects and deletes pass through hooks that append
 * subclass default conditions and orders before running. Result rows come back as column maps and
 * are turned into models through the model type's public constructor that takes a Map. SQL
 * failures are logged and rethrown as SqliteExecutionException.
 */
package br.com.zenmeren.localdatabase.repository.common;

import br.com.zenmeren.afp.FactoryUtil;
import br.com.zenmeren.localdatabase.SQLiteServer;
import br.com.zenmeren.localdatabase.annotation.Column;
import br.com.zenmeren.localdatabase.exception.InitializationException;
import br.com.zenmeren.localdatabase.exception.SqliteExecutionException;
import br.com.zenmeren.localdatabase.models.AbstractModel;
import br.com.zenmeren.localdatabase.repository.motorcalculo.Repository;
import br.com.zenmeren.localdatabase.utils.ReflectionUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jooq.Condition;
import org.jooq.DSLContext;
import org.jooq.DeleteWhereStep;
import org.jooq.Field;
import org.jooq.InsertValuesStepN;
import org.jooq.Query;
import org.jooq.Record;
import org.jooq.SQLDialect;
import org.jooq.SelectJoinStep;
import org.jooq.SortField;
import org.jooq.Table;
import org.jooq.UpdateSetFirstStep;
import org.jooq.UpdateWhereStep;
import org.jooq.impl.DSL;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractRepository<M extends AbstractModel> implements Repository<M> {

	private static final Logger LOG = LoggerFactory.getLogger(AbstractRepository.class);
	/**
	 * SQLite's default limit on bound parameters in one statement; inserts are split so that rows
	 * × columns stays within it.
	 */
	private static final int MAX_VARIABLES_SQLITE = 999;
	
	/**
	 * Helper fetched from the factory once per repository, used to read getter values and
	 * annotated fields from models.
	 */
	private final ReflectionUtils reflectionUtils = (ReflectionUtils) FactoryUtil.getFactory().get(ReflectionUtils.class);
	
	/**
	 * Table name, used both bare and as the prefix of qualified column names.
	 */
	protected abstract String getTableString();
	/**
	 * Column names in the order they are inserted and selected; the list must not be empty, since
	 * getChunckSize divides by its size and floorDiv throws ArithmeticException on zero.
	 */
	protected abstract List<String> getColumnNames();

	@Override
	public void insert(List<M> models) {
		if (CollectionUtils.isEmpty(models)) {
			return;
		}
		
		// Rows per statement; for example, 7 columns give floorDiv(999, 7) = 142 rows, which is
		// 994 parameters.
		int chunckSize = getChunckSize();
		
		//sqlite support only 999 variables on query
		if (models.size() <= chunckSize) {
			executeInsert(models);
			return;
		}
		
		// With 142 rows per chunk and 300 models, the slices are [0,142), [142,284) and [284,300);
		// Math.min keeps the last slice inside the list, and each slice runs as its own INSERT.
		for (int i = 0; i < models.size(); i += chunckSize) {
			executeInsert(models.subList(i, Math.min(i + chunckSize, models.size())));
		}
	}

	@Override
	public void insert(M model) {
		executeInsert(Collections.singletonList(model));
	}

	@Override
	public void delete(List<String> idList) {
		// The id column is qualified with the table name, and any getDefaultConditionsSql
		// conditions are added alongside this IN condition.
		Condition inCondition = f(getTableString(), "id").in(idList);
		deleteAll(Collections.singletonList(inCondition));
	}

	@Override
	public void delete(String id) {
		delete(Collections.singletonList(id));
	}

	public void deleteAll(Condition...conditions) {
		deleteAll(Arrays.asList(conditions));
	}
	
	public void deleteAll(List<Condition> conditions) {
		executeSqlWithDefaultValues(context -> {
			return context.deleteFrom(getTable());
		}, conditions);
	}

	@Override
	public void deleteAll() {
		executeSqlWithDefaultValues(context -> {
			return context.deleteFrom(getTable());
		});
	}

	@Override
	public M find(String id) {
		// The query goes through findAllWrapper, so default conditions and default orders are
		// appended to the id match.
		List<M> list = findAllWrapper(context -> {
			return context
					.select(getFieldsConcatedTable())
					.from(getTableString())
					.where(f(getTableString(), "id").eq(id));
		});
		
		// Only the first row is returned; null when nothing matches.
		return CollectionUtils.isNotEmpty(list) ? list.get(0) : null;
	}

	@Override
	public List<M> findAll() {
		return findAllWrapper(this::createSelectFromDefault);
	}
	
	public List<M> findAll(Condition...conditions) {
		return findAll(Arrays.asList(conditions));
	}

	public List<M> findAll(List<Condition> conditions) {
		// Passing null orders is allowed, because applyOrder then uses only the defaults.
		return findAllWrapper(this::createSelectFromDefault, conditions, null);
	}
	
	protected List<M> findAllWrapper(Function<DSLContext, Query> query) {
		return findAllWrapper(query, Collections.emptyList(), Collections.emptyList());
	}
	
	protected List<M> findAllWrapper(Function<DSLContext, Query> queryFunction, List<Condition> conditions, List<SortField<Object>> orders) {
		// Order of steps: build the base query, add conditions, then add ORDER BY; the casts in
		// the last two steps require the base query to be a select.
		return executeQuery(context -> {
			Query query = queryFunction.apply(context);
			query = applyConditionsQuery(query, conditions);
			query = applyOrder(query, orders);
			
			return query;
		});
	}
	
	protected SelectJoinStep<Record> createSelectFromDefault(DSLContext context) {
		return context.select(getFieldsConcatedTable()).from(getTable());
	}
	
	protected void executeSql(Function<DSLContext, Query> queryFunction) {
		// The context is closed once the query has been rendered and executed; the SQL uses
		// placeholders, and the bind values travel separately to SQLiteServer.
		try (DSLContext context = create()) {
			
			Query query = queryFunction.apply(context);
			log(query);
			SQLiteServer.executeUpdate(query.getSQL(), query.getBindValues());
			
		} catch (SQLException e) {
			LOG.error("Falha ao executar operação no banco.", e);
			// The checked SQLException becomes unchecked, so callers see failures as runtime
			// exceptions.
			throw new SqliteExecutionException(e);
		}
	}
	
	protected void executeSqlWithDefaultValues(Function<DSLContext, Query> queryFunction, List<Condition> conditions) {
		executeSql(context -> {
			Query query = queryFunction.apply(context);
			query = applyConditionsSql(query, conditions);
			return query;
		});
	}
	
	protected void executeSqlWithDefaultValues(Function<DSLContext, Query> query) {
		executeSqlWithDefaultValues(query, Collections.emptyList());
	}
	
	protected List<M> executeQuery(Function<DSLContext, Query> queryFunction) {
		try (DSLContext context = create()) {
			
			Query query = queryFunction.apply(context);
			log(query);
			List<Map<String, Object>> list = SQLiteServer.executeQuery(query.getSQL(), query.getBindValues());
			// Rows are mapped in parallel, but collecting an ordered stream with toList keeps the
			// row order, so ORDER BY results stay sorted.
			return list.parallelStream()
					.map(this::createInstanceFromGenerics)
					.collect(Collectors.toList());
			
		} catch (SQLException e) {
			LOG.error("Falha ao executar consulta no banco.", e);
			throw new SqliteExecutionException(e);
		}
	}

	protected SortField<Object> createSortField(String table, String field, SortFieldType sortFieldType) {
		return createSortField(f(table, field), sortFieldType);
	}
	
	protected <T> SortField<T> createSortField(Field<T> field, SortFieldType sortFieldType) {
		if (SortFieldType.ASC.equals(sortFieldType)) {
			return field.asc();
		}
		if (SortFieldType.DESC.equals(sortFieldType)) {
			return field.desc();
		}
		// A null sort type yields null.
		return null;
	}
	
	protected Table<Record> t(String tableString) {
		return DSL.table(tableString);
	}
	
	protected Field<Object> f(String field) {
		return DSL.field(field);
	}
	
	protected Field<Object> f(String table, String field) {
		// Builds a plain-SQL field named table.field; for example, f("item", "id") gives item.id.
		return f(p(table, field));
	}

	protected DSLContext create() {
		return DSL.using(SQLDialect.SQLITE);
	}

	protected List<String> concatWithTable(String table, List<String> fields) {
		return fields.stream()
                    .map(field -> p(table, field))
 					.collect(Collectors.toList());
	}
	
	protected List<Field<Object>> createFields(List<String> fieldString) {
		return fieldString.stream()
	        	.map(this::f)
	        	.collect(Collectors.toList());
	}
	
	protected List<Field<Object>> getFieldsConcatedTable() {
        // Qualified names used in selects; getFields below gives the bare names used for the
        // INSERT column list.
        return createFields(concatWithTable(getTableString(), getColumnNames()));
    }
	
	protected List<Field<Object>> getFields() {
		return createFields(getColumnNames());
	}
	
	protected Table<Record> getTable() {
		return t(getTableString());
	}
	
	protected String p(String...names) {
		return StringUtils.join(names, ".");
    }
	
	protected List<SortField<Object>> getDefaultOrders() {
		return Collections.emptyList();
	}
	
	protected List<Condition> getDefaultConditionsQuery() {
		return Collections.emptyList();
	}
	
	protected List<Condition> getDefaultConditionsSql() {
		return Collections.emptyList();
	}

	protected int getChunckSize() {
		return Math.floorDiv(MAX_VARIABLES_SQLITE, getFields().size());
	}
	
	private void executeInsert(List<M> models) {
		executeSql(context -> {
			InsertValuesStepN query = context.insertInto(getTable(), getFields());
			
			// The class of the first model resolves field names for every model in the batch; the
			// list is never empty here, because insert returns early on empty input.
			List<String> classFieldNames = toClassFieldName(models.get(0).getClass(), getColumnNames());
			List<List<Object>> allGetterValues = reflectionUtils.getAllGetterValuesFromClass(classFieldNames, models);
			for(List<Object> values : allGetterValues) {
				// Each inner list becomes one VALUES row of the multi-row INSERT.
				query.values(values);
			}
			
			return query;
		});
	}
	
	private Query applyConditionsSql(Query query, List<Condition> conditions) {
		// Defaults come first, then the caller's conditions, and all of them go into a single
		// where call.
		List<Condition> allConditions = new ArrayList<>(getDefaultConditionsSql());
		if (CollectionUtils.isNotEmpty(conditions)) {
			allConditions.addAll(conditions);
		}
		
		if (query instanceof DeleteWhereStep) {
			return ((DeleteWhereStep<Record>) query).where(allConditions);
		}
		
		if (query instanceof UpdateSetFirstStep<?>) {
			return ((UpdateWhereStep<?>) query).where(allConditions);
		}
		
		// Any other query type is returned unchanged, so its conditions are dropped with only a
		// warning.
		LOG.warn("Nao pude aplicar a query pois o tipo nao é compativel: {}", query.getClass());
		return query;
	}

	private Query applyConditionsQuery(Query query, List<Condition> conditions) {
		List<Condition> allConditions = new ArrayList<>(getDefaultConditionsQuery());
		if (CollectionUtils.isNotEmpty(conditions)) {
			allConditions.addAll(conditions);
		}
		// Assumes a select; a non-select query would fail this cast with ClassCastException.
		return ((SelectJoinStep<Record>) query).where(allConditions);
	}
	
	private Query applyOrder(Query query, List<SortField<Object>> orders) {
		List<SortField<Object>> allOrders = new ArrayList<>(getDefaultOrders());
		if (CollectionUtils.isNotEmpty(orders)) {
			allOrders.addAll(orders);
		}
		
		return ((SelectJoinStep<Record>) query).orderBy(allOrders);
	}
	
	private List<String> toClassFieldName(Class<?> clazz, List<String> columnNames) {
		Map<String, String> classFieldNameByColumnNameMap = new HashMap<>();
		reflectionUtils.getAllFiedsWithAnnotation(clazz, Column.class).forEach(field ->  {
			String columnName = field.getAnnotation(Column.class).name();
			String classFieldName = field.getName();
			
			classFieldNameByColumnNameMap.put(columnName, classFieldName);
		});
		
		// A column without a matching @Column field keeps its own name; for example, with
		// @Column(name = "cpf_dest") on field cpfDest, the columns [id, cpf_dest] become [id,
		// cpfDest].
		return columnNames.stream().map(name -> Optional.ofNullable(classFieldNameByColumnNameMap.get(name)).orElse(name)).collect(Collectors.toList());
	}

	@SuppressWarnings("unchecked")
	private M createInstanceFromGenerics(Map<String, Object> values) {
		try {
			// Reads the model type from the direct superclass's type argument, so the concrete
			// repository must extend AbstractRepository<SomeModel> directly; otherwise this cast
			// fails.
			ParameterizedType parameterizedType = (ParameterizedType) getClass().getGenericSuperclass();
			Type[] types = parameterizedType.getActualTypeArguments();
			if (types.length == 0) {
				throw new InstantiationException();
			}
			
			Class<?> clazz = (Class<?>) types[0];
			// The model must have a public constructor taking the row map, because getConstructor
			// finds only public ones.
			Constructor<?> constructor = clazz.getConstructor(Map.class);
			return (M) constructor.newInstance(values);
		} catch (InvocationTargetException | InstantiationException 
				| IllegalAccessException | NoSuchMethodException e) {
			throw new InitializationException("Falha ao criar instancia", e);
		}
	}
	
	private void log(Query query) {
		// Rendering SQL is skipped unless debug logging is on.
		if (LOG.isDebugEnabled()) {
			LOG.debug("Query: {}", query.getSQL());
			LOG.debug("Values: {}", query.getBindValues());
		}
	}
}
