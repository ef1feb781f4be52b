/*
 * Groups an id, an icon resource number, a name and a target Class, all set once by the
 * constructor and left public and mutable.
 */
package cn.mivorio.house.service.bean;

import java.io.Serializable;

public class IconInfo implements Serializable{
	private static final long serialVersionUID = 1542433047468566142L;
	public String id;
	public int icon_id;
	public String name;
	public Class<?> toclass;
	
	public IconInfo(String id,int icon_id,String name,Class<?> toclass) {
		super();
		this.id=id;
		this.icon_id=icon_id;
		this.name=name;
		this.toclass=toclass;
	}
}
