/*
 * Contract for parsers that turn a JSON string into public fields, reporting 1 for success or 0
 * for failure, all sharing one Gson instance.
 */
package cn.ixtanix.parser;

import com.google.gson.Gson;

/**
 * JSON解析器的接口
 */
public interface BaseJsonParser {

	static Gson gson = new Gson();


	/**
	 * json解析,注意要对所有的异常进行捕获
	 * 
	 * @param json
	 * @return 1代表成功,0代表失败
	 */
	public int parser(String json);
}
