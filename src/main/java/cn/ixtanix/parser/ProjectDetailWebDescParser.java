/*
 * Keeps the response text unchanged in results without parsing it, and always reports success.
 */
package cn.ixtanix.parser;

/**
 * 项目详情描述数据解析类
 * 
 */
public class ProjectDetailWebDescParser implements BaseJsonParser {
 
	/**
	 * 结果集
	 */
	public String results;

	@Override
	public int parser(String json) {

		try {
			results=json;
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

}
