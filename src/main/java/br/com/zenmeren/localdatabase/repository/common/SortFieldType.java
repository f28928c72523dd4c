/*
 * Direction for sort fields built by createSortField: ascending or descending.
 */
package br.com.zenmeren.localdatabase.repository.common;

public enum SortFieldType {
	ASC,
	DESC;
}
