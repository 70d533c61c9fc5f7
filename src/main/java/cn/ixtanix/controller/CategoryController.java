/*
 * Fetches category lists, paged project lists and project descriptions from the ticket API, and
 * turns the JSON replies into model objects. getCategory and getCategoryDetail use the uncached
 * Common.Geturl(String). getProjectListByCategory uses the cached Geturl(Context, String), which
 * reuses a stored reply less than an hour old. Each method reports failure its own way: an empty
 * list, null, or an unchecked exception.
 */
package cn.ixtanix.controller;

import android.content.Context;

import cn.ixtanix.model.Category;
import cn.ixtanix.model.Project;
import cn.ixtanix.util.Common;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryController {
	/**
	 * Pairs one page of projects with "t", the total the server reports across all pages, so a
	 * caller can work out how many pages exist.
	 */
	public static class ProjectListAndSum{
		public int sum; //总数
		public ArrayList<Project> projectList; //项目列表
	}

	//获取分类列表
	public static ArrayList<Category> getCategory(Context c,int cityID){
		try {
			ArrayList<Category> categoryList=new ArrayList<Category>();
			String url=Common.url_category+cityID;
			String strResult = Common.Geturl(url);			
			JSONArray jsonArray=new JSONArray(strResult);
			for(int i=0;i<jsonArray.length();i++){
				Category category=new Category();
				JSONObject jsonObj=jsonArray.getJSONObject(i);
				// A missing or mistyped key throws, and the catch below then returns an empty
				// list, dropping any categories already parsed.
				category.id=jsonObj.getInt("i");
				category.name=jsonObj.getString("n");
				category.sum=jsonObj.getInt("s");
				categoryList.add(category);
			}
			return categoryList;
		} catch (Exception e) {
			// 请求失败时返回空列表，调用方据此提示网络错误
			e.printStackTrace();
			return new ArrayList<Category>();
		}
	}
	
	//分类下的项目
	public static ProjectListAndSum getProjectListByCategory(Context c,int cityID,int categoryID,int currentPage,int pageSize){
		try{
			ProjectListAndSum pListAndSum=new ProjectListAndSum();
			pListAndSum.projectList=new ArrayList<Project>();
			// Example: cityID 852, categoryID 3, page 1, size 10 gives
			// "...ProjLst.aspx?cityid=852&mc=3&cc=0&p=1&ps=10"; cc is always sent as 0.
			String url=Common.url_category_project+cityID+"&mc="+categoryID+"&cc=0&p="+currentPage+"&ps="+pageSize;
			// A reply fetched for this exact address within the last hour is reused; a network
			// error or non-200 reply yields null, parsing fails and the method returns null.
			String strResult = Common.Geturl(c, url);
			JSONObject root_obj=new JSONObject(strResult);
			pListAndSum.sum=root_obj.getInt("t");
			
			JSONArray pListArray=root_obj.getJSONArray("l");
			for (int i = 0,k=pListArray.length(); i < k; i++) {
			
				Project project=new Project();
				JSONObject jsonObj=pListArray.getJSONObject(i);
				project.id=jsonObj.getInt("i");
				project.name=jsonObj.getString("n");
				project.time=jsonObj.getString("t");
				project.d=jsonObj.getString("d");
				
				try {
					// Keeps the part after the first comma, so "x,Hall" gives "Hall"; with no
					// comma, index 1 throws and the whole string is used.
					project.venueName=jsonObj.getString("v").split(",")[1];
				}catch (Exception e) {
					project.venueName=jsonObj.getString("v");
				}
				
				String price="";
				String simplePrice = "";
				try {
					// Example "p" = "180,280,380": price becomes "180  280  380  " with trailing
					// spaces and simplePrice "180-380"; a single "180" gives "180" for
					// simplePrice.
					String[] tempString=jsonObj.getString("p").split(",");
					for (int j = 0; j < tempString.length; j++) {
						price+=tempString[j]+"  ";
					}
					if (tempString.length<2) {
						simplePrice=tempString[0];
					}else {
						simplePrice=tempString[0]+"-"+tempString[tempString.length-1];
					}
				} catch (Exception e) {
					price="";
					simplePrice=price;
				}
				project.price=price;
				project.simplePrice=simplePrice;
				
				pListAndSum.projectList.add(project);
			}
			return pListAndSum;
			
		} catch (Exception e) {
			// Any failure discards the partly built page, so callers must handle null.
			return null;
		}
	}
	
	//项目详情
	public static String getCategoryDetail(Context c,int projectID) {
		String strResult=null;
		
		try {
			String url =Common.url_project_content + projectID;
			// The address contains ".aspx?", so "&source=" plus GUID is appended; the reply is ""
			// for a non-200 status and null on error, both rejected below.
			strResult=Common.Geturl(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 请求失败时Geturl返回null或空串：抛出异常，调用方保留已显示的描述
		if (strResult == null || strResult.length() == 0)
			throw new RuntimeException("no description of project " + projectID);
		return strResult;
	}
}
