package com.valletia.model;

/**
 * 启动时间实体
 */
public class StartTimeModel {
   /**
    * 类型编号
    */
   String item_value;
   /**
    * 开始时间
    */
   String time_b;
   /**
    * 结束时间
    */
   String time_e;
   
   /**
    * The fields have package access, so code in com.valletia.model can read or change them without
    * these accessors. The no-argument constructor leaves all three null.
    */
   public StartTimeModel(){}

	public StartTimeModel(String item_value, String time_b, String time_e) {
		super();
		this.item_value = item_value;
		this.time_b = time_b;
		this.time_e = time_e;
	}

	public String getItem_value() {
		return item_value;
	}

	public void setItem_value(String item_value) {
		this.item_value = item_value;
	}

	public String getTime_b() {
		return time_b;
	}

	public void setTime_b(String time_b) {
		this.time_b = time_b;
	}

	public String getTime_e() {
		return time_e;
	}

	public void setTime_e(String time_e) {
		this.time_e = time_e;
	}
   
}
