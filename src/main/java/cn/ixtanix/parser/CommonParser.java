/*
 * Parses JSON into one object of the class given at construction or through setClazz and leaves it
 * in t. Callers should read t only after parser returns 1.
 */
package cn.ixtanix.parser;

import cn.ixtanix.net.DamaiNetException;
import cn.ixtanix.utils.UtilsLog;

/**
 * 通用Json解析器
 * 
 * @param <T>
 *            将json转成的Bean的Class
 */
public class CommonParser<T> implements BaseJsonParser {

	/**
	 * 使用此成员变量获取T
	 */
	public T t;
	public Class<T> clazz;

	public CommonParser(Class<T> clazz) {
		this.clazz = clazz;
	}

	public void setClazz(Class<T> clazz) {
		this.clazz = clazz;
	}

	@Override
	public int parser(String json) {
		UtilsLog.i("msg", ""+json);
		try {
			// A null class is turned into an exception, so it ends in the same 0 result as bad
			// JSON.
			if (clazz != null) {
				t = gson.fromJson(json, clazz);
			} else {
				throw new DamaiNetException(
						"clazz is null ,you should init the member clazz of CommonParser  by setClazz method!");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		return 1;
	}

}
