/*
 * Service-provider data: name, contact, address, logo, rating, location and distance.
 */
package com.solvolin.t.app.model;

import java.io.Serializable;

public class Provider extends BaseModel implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable as long as the field layout is
	 * compatible.
	 */
	private static final long serialVersionUID = -593272421443732267L;

	public long id;
	public String providerName;
	public long distance;
	public String telephone;
	public String providerAddress;
	public String logo;
	public float commentMarkPoint;
	public float latitude;
	public float longitude;
	
	
}
