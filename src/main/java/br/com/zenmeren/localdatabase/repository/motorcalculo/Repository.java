/*
 * Generic contract for storing, fetching and deleting models of type M by string id.
 */
package br.com.zenmeren.localdatabase.repository.motorcalculo;

import java.util.List;

public interface Repository<M> {

	void insert(M model);
	
	void insert(List<M> models);
	
	void delete(String id);
	
	void delete(List<String> idList);
	
	List<M> findAll();

	M find(String id);
	
	void deleteAll();

}
