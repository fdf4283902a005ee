/*
 * Holds a car type's title together with its series and brand as nested objects, plus flat brand
 * and series name and logo fields.
 */
package com.solvolin.t.app.model;

public class CarType extends BaseModel {
	/**
	 * Non-static inner classes, so an instance needs an enclosing CarType or series object.
	 */
	public class series {
		public class Brand {
			public long id;
			public String title;
			public String logo;
		}
		public Brand brand;
		
		public long id;
		public String title;
	}
	
	public series series;
	public String title;
	public String brandName;
	public String seriesName;
	public String brandLogo;
	
}
