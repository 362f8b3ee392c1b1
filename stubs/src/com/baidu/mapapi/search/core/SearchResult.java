/* Stand-in for the Baidu search SDK's result base: the error code of a search. */
package com.baidu.mapapi.search.core;

public class SearchResult {
	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_KEYWORD, NETWORK_ERROR, NETWORK_TIME_OUT, PERMISSION_UNFINISHED
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}
