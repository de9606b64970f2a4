/*
 * MyBatis mapper whose four statements are each built at runtime by the same-named method of
 * SWordMybatisProvider from the passed QueryWrapper; query returns each row as a map of column
 * name to value.
 */
package com.minedex.mpaas.mybatis.mapper;

import com.minedex.mpaas.mybatis.QueryWrapper;
import com.minedex.mpaas.mybatis.SWordMybatisProvider;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.DeleteProvider;
import org.apache.ibatis.annotations.InsertProvider;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Options;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.UpdateProvider;

@Mapper
public interface SWordMybatisMapper {
	
	

	@SelectProvider(type=SWordMybatisProvider.class,method="query")
	List<Map<String,Object>> query(QueryWrapper wrapper);
	
	@DeleteProvider(type=SWordMybatisProvider.class,method="delete")
	int delete(QueryWrapper wrapper);

	@UpdateProvider(type=SWordMybatisProvider.class,method="update")
	int update(QueryWrapper wrapper);

	@InsertProvider(type=SWordMybatisProvider.class,method="insert")
	@Options(useGeneratedKeys = true,keyProperty = "id")
	Long insert(QueryWrapper wrapper);


}
