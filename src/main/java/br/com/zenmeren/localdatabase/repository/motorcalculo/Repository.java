package br.com.zenmeren.localdatabase.repository.motorcalculo;

import java.util.List;

/**
 * Basic insert, delete and lookup contract for models keyed by a String id.
 */
public interface Repository<M> {

	void insert(M extractDto);
	
	void insert(List<M> asList);
	
	void delete(String id);
	
	void delete(List<String> id);
	
	List<M> findAll();

	M find(String id);
	
	void deleteAll();

}
