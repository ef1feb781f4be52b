/*
 * A simple id and name pair with an optional type and an isChoiced flag. It is built by
 * constructors that take the id as a String or an int, or by fromJson.
 */
package cn.mivorio.house.service.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class TextInfo implements Serializable{
	private static final long serialVersionUID = 7813319637185556604L;
	public String id;
	public String name;
	public String type;
	public int isChoiced;
	
	public TextInfo() {
		super();
	}
	public TextInfo(String id,String name) {
		super();
		this.id=id;
		this.name=name;
	}
	
	public TextInfo(String id,String name,int isChoiced) {
		super();
		this.id=id;
		this.name=name;
		this.isChoiced=isChoiced;
	}

	public TextInfo(int id,String name) {
		super();
		// Concatenating with "" turns the int into its decimal text, so 7 becomes "7".
		this.id=""+id;
		this.name=name;
	}
	
	public TextInfo(int id,String name,String type) {
		super();
		this.id=""+id;
		this.name=name;
		this.type=type;
	}
	
	/**
	 * Only "id" and "name" are read. optString returns "" for a missing key, type stays null and
	 * isChoiced stays 0.
	 */
	public static TextInfo fromJson(JSONObject jsonObj){
		TextInfo text=new TextInfo();
		text.id=jsonObj.optString("id");
		text.name=jsonObj.optString("name");
		return text;
	}
}
