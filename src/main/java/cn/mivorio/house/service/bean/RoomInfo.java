/*
 * Holds a room's id and name, its list of TenantListInfo entries and a separate realnames string.
 * getRenderName builds its text from the list, not from realnames.
 */
package cn.mivorio.house.service.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RoomInfo implements Serializable{
	private static final long serialVersionUID = -3639888013372214999L;
	private String id;
	private String name;
	/**
	 * The list starts empty, so getRenderName on a fresh instance returns ""; setRenderList(null)
	 * would make getRenderName throw on size().
	 */
	private List<TenantListInfo> renderList=new ArrayList<TenantListInfo>();
	private String realnames;
	
	
	public RoomInfo() {
		super();
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public List<TenantListInfo> getRenderList() {
		return renderList;
	}
	public void setRenderList(List<TenantListInfo> renderList) {
		this.renderList = renderList;
	}
	public String getRealnames() {
		return realnames;
	}
	public void setRealnames(String realnames) {
		this.realnames = realnames;
	}

	/**
	 * Joins the getRealname() values in list order with two spaces between them. Example: entries
	 * "A" and "B" give "A  B", and an empty list gives "".
	 */
	public String getRenderName(){
		String renderName="";
		int lent=renderList.size();
		if(lent>0){
			TenantListInfo info;
			for (int i = 0; i < lent; i++) {
				info=renderList.get(i);
				if(i!=0){
					renderName+="  ";
				}
				renderName+=info.getRealname();
			}
		}
		return renderName;
	}
}
